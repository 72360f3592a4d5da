package com.milatro.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrazo.name.reader.CvrReader;
import com.dorrazo.name.reader.IdCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class HSBlueApiTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final CvrReader reader = new CvrReader("CVR-100");
    private final HSBlueApi api = new HSBlueApi(RuntimeEnvironment.getApplication(),
            RuntimeEnvironment.getApplication().getFilesDir() + "/wltlib");

    static IdCard card() {
        byte[] wlt = new byte[1024];
        for (int i = 0; i < wlt.length; i++) {
            wlt[i] = (byte) (i * 7);
        }
        return new IdCard("张三", "1", "01", "19900102", "北京市东城区安定门大街1号", "110101199001021234",
                "北京市公安局东城分局", "20200304", "长期", wlt, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
    }

    @After
    public void tearDown() throws Exception {
        api.unInit();
        reader.close();
    }

    @Test
    public void readsTheCardAndItsPhotoAsTheMainScreenDoes() throws Exception {
        reader.insert(card());
        reader.attach(device());
        assertEquals(0, api.init());
        assertEquals(0, api.connect(MAC));
        api.Get_SAM(500);
        api.weak();
        assertEquals(1, api.Authenticate(500));
        IDCardInfo ic = new IDCardInfo();
        assertEquals(1, api.Read_Card(ic, 2000));

        assertSame(" ", ic.getcertType());
        assertEquals("张三", ic.getPeopleName());
        assertEquals("男", ic.getSex());
        assertEquals("汉", ic.getPeople());
        assertEquals("1990-01-02", new SimpleDateFormat("yyyy-MM-dd").format(ic.getBirthDay()));
        assertEquals("北京市东城区安定门大街1号", ic.getAddr());
        assertEquals("110101199001021234", ic.getIDCard());
        assertEquals("北京市公安局东城分局", ic.getDepartment());
        String start = ic.getStrartDate();
        assertEquals("2020-03-04", start.substring(0, 4) + "-" + start.substring(5, 7) + "-" + start.substring(8, 10));
        assertEquals("长期", ic.getEndDate());

        byte[] bmp = new byte[38862];
        assertEquals(1, api.unpack(ic.getwltdata(), bmp, ""));
        Bitmap photo = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
    }

    @Test
    public void findsNoCardOnAnEmptyReaderAndRefusesABrokenReply() throws Exception {
        reader.attach(device());
        assertEquals(0, api.connect(MAC));
        assertEquals(0, api.Authenticate(500));

        reader.insert(card());
        reader.corruptCardData();
        assertEquals(1, api.Authenticate(500));
        assertEquals(-3, api.Read_Card(new IDCardInfo(), 2000));
    }

    @Test
    public void timesOutWhenTheReaderDoesNotAnswer() {
        assertEquals(0, api.connect(MAC));
        assertEquals(-2, api.Authenticate(500));
        assertEquals(-2, api.Read_Card(new IDCardInfo(), 500));
    }
}
