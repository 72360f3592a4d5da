package com.dorrazo.name;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorrazo.name.reader.IdCard;
import com.dorrazo.name.reader.IdrReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderTaskTest {
    private static final String MAC = "00:11:22:33:44:66";
    private final IdrReader reader = new IdrReader("iDR-210");
    private final BlockingQueue<ReportReadIDCardEvent> events = new LinkedBlockingQueue<>();
    private ReaderTask readerTask;

    @Subscribe
    public void onEvent(ReportReadIDCardEvent event) {
        events.add(event);
    }

    static IdCard card() {
        byte[] wlt = new byte[1024];
        for (int i = 0; i < wlt.length; i++) {
            wlt[i] = (byte) (i * 7);
        }
        return new IdCard("李四", "2", "01", "19850607", "上海市黄浦区南京东路2号", "310101198506072345",
                "上海市公安局黄浦分局", "20190810", "20390810", wlt, new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88});
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        readerTask.stopReadcard();
        readerTask.release();
        reader.close();
        EventBus.getDefault().unregister(this);
    }

    /** As WebMainActivity.startBleReadCard starts it. */
    private void startReading() {
        readerTask = ReaderTask.create(RuntimeEnvironment.getApplication(), ReaderTask.ReadIDCardMode.loop);
        readerTask.init();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        DeviceParamBean bean = new DeviceParamBean();
        bean.setDevice_type(DeviceParamBean.DEV_TYPE_BT);
        bean.setRead_fp(false);
        bean.setRead_ab(true);
        bean.setRead_b_cid(true);
        bean.setUser_obj(device);
        readerTask.startReadcard(bean);
    }

    @Test
    public void waitsForACardAndReportsAReadWithAWrongChecksumAsFailed() throws Exception {
        reader.attach(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        startReading();
        assertNull(events.poll(3, TimeUnit.SECONDS));

        reader.corruptCardData();
        reader.insert(card());
        ReportReadIDCardEvent event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull(event);
        assertFalse(event.isSuccess());
        assertNull(event.getiDCardInfo());
    }
}
