/*
 * Robolectric tests of the integer codes that HSBlueApi returns from connect, Authenticate and
 * Read_Card when it talks to a CvrReader attached to a Bluetooth device with the address MAC. One
 * test covers an empty reader and then a corrupted card; the other covers a reader that was never
 * attached. tearDown releases both the api and the reader after each test.
 */
package com.milatro.bluetooth;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorrazo.name.reader.CvrReader;
import com.dorrazo.name.reader.IdCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HSBlueApiTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final CvrReader reader = new CvrReader("CVR-100");
    /**
     * The second argument is a "wltlib" path under the application's files directory.
     */
    private final HSBlueApi api = new HSBlueApi(RuntimeEnvironment.getApplication(),
            RuntimeEnvironment.getApplication().getFilesDir() + "/wltlib");

    static IdCard card() {
        // The 1024-byte wlt block is filled with i * 7 cut to a byte, so its contents are fixed.
        // For example, i = 37 gives 259, which is stored as 3.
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
    public void findsNoCardOnAnEmptyReaderAndRefusesABrokenReply() throws Exception {
        reader.attach(device());
        // With the reader attached but empty, connect and Authenticate both return 0.
        assertEquals(0, api.connect(MAC));
        assertEquals(0, api.Authenticate(500));

        reader.insert(card());
        reader.corruptCardData();
        // With a card inserted and its data corrupted, Authenticate returns 1 and Read_Card
        // returns -3.
        assertEquals(1, api.Authenticate(500));
        assertEquals(-3, api.Read_Card(new IDCardInfo(), 2000));
    }

    @Test
    public void timesOutWhenTheReaderDoesNotAnswer() {
        assertEquals(0, api.connect(MAC));
        // Without attach, connect still returns 0, but Authenticate and Read_Card time out with
        // -2.
        assertEquals(-2, api.Authenticate(500));
        assertEquals(-2, api.Read_Card(new IDCardInfo(), 500));
    }
}
