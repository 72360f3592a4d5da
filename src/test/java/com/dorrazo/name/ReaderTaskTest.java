/*
 * Checks the card-reading task and the reader SDK classes against IdrReader instances attached to
 * Bluetooth addresses. The test registers itself on the default EventBus so read results land in a
 * blocking queue it can wait on; tearDown stops and releases any task, closes the reader and
 * unregisters. One test checks that loop reading stays quiet with no card and then reports a card
 * with corrupted data as a failed read. The other sends PSAM and CPU card commands over the
 * classic and BLE implementations and checks their return codes.
 */
package com.dorrazo.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorrazo.name.reader.IdCard;
import com.dorrazo.name.reader.IdrReader;
import com.evtator.plsy.reader.sdk.ble.BleImpl;
import com.evtator.plsy.reader.sdk.bt.BTImpl;
import com.evtator.plsy.reader.sdk.intf.IReader;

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
    /**
     * The reader attaches to this address and the task's device is built from it, so the task
     * connects to that reader.
     */
    private static final String MAC = "00:11:22:33:44:66";
    private final IdrReader reader = new IdrReader("iDR-210");
    private final BlockingQueue<ReportReadIDCardEvent> events = new LinkedBlockingQueue<>();
    private ReaderTask readerTask;

    /**
     * EventBus calls this for each ReportReadIDCardEvent posted while the test is registered; the
     * queue lets the test wait with a timeout.
     */
    @Subscribe
    public void onEvent(ReportReadIDCardEvent event) {
        events.add(event);
    }

    static IdCard card() {
        // Each byte is i*7 cut to its low eight bits, so the array holds a repeating pattern
        // rather than zeros.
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
        if (readerTask != null) {
            readerTask.stopReadcard();
            readerTask.release();
        }
        reader.close();
        EventBus.getDefault().unregister(this);
    }

    /** As WebMainActivity.startBleReadCard starts it. */
    private void startReading() {
        // Loop mode keeps polling for cards; init() runs before startReadcard, as it does in the
        // activity.
        readerTask = ReaderTask.create(RuntimeEnvironment.getApplication(), ReaderTask.ReadIDCardMode.loop);
        readerTask.init();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        DeviceParamBean bean = new DeviceParamBean();
        bean.setDevice_type(DeviceParamBean.DEV_TYPE_BT);
        bean.setRead_fp(false);
        bean.setRead_ab(true);
        bean.setRead_b_cid(true);
        // The Bluetooth device reaches the task through the bean's user object.
        bean.setUser_obj(device);
        readerTask.startReadcard(bean);
    }

    @Test
    public void waitsForACardAndReportsAReadWithAWrongChecksumAsFailed() throws Exception {
        reader.attach(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        startReading();
        // Three quiet seconds show that nothing is posted while the reader holds no card.
        assertNull(events.poll(3, TimeUnit.SECONDS));

        // The corruption is set before the card goes in, so the first read already sees bad data.
        reader.corruptCardData();
        reader.insert(card());
        // Allows up to 20 s for the task to notice the card and post a result.
        ReportReadIDCardEvent event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull(event);
        assertFalse(event.isSuccess());
        assertNull(event.getiDCardInfo());
    }

    /**
     * A PSAM command goes out with the length given, not the whole buffer; a CPU card command
     * longer than one report, in one frame or two, reaches the reader (which holds no A card).
     */
    @Test
    public void sendsPsamAndCpuCardCommandsOverBtAndBle() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        IdrReader bleReader = new IdrReader("iDR-310");
        String[] macs = {MAC, "00:11:22:33:44:77"};
        reader.attach(adapter.getRemoteDevice(macs[0]));
        bleReader.attachGatt(adapter.getRemoteDevice(macs[1]));
        // Both transports take the same calls; index i pairs each one with its address in macs.
        IReader[] readers = {new BTImpl(), new BleImpl(RuntimeEnvironment.getApplication())};
        for (int i = 0; i < readers.length; i++) {
            // 0 means the port opened.
            assertEquals(0, readers[i].SDT_OpenPort(adapter.getRemoteDevice(macs[i])));
            byte[] answer = new byte[16];
            // GET CHALLENGE (00 84 00 00 08) at the start of a longer buffer
            assertEquals(2, readers[i].RTN_PSAMCard_SendCmd(new byte[]{0, (byte) 0x84, 0, 0, 8, 0, 0, 0}, 5, answer, answer.length));
            // A two-byte reply starting with 0x90 comes back for the five command bytes.
            assertEquals((byte) 0x90, answer[0]);
            // Both 130 and 261 bytes exceed one report; each must give -9 over both transports.
            assertEquals(-9, readers[i].RTN_TypeACpuAPDU(new byte[130], new byte[64]));
            assertEquals(-9, readers[i].RTN_TypeACpuAPDU(new byte[261], new byte[64]));
            readers[i].SDT_ClosePort();
        }
        // The BLE reader belongs to this test alone, so it is closed here rather than in tearDown.
        bleReader.close();
    }
}
