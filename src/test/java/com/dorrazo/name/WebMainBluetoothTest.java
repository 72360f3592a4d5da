/*
 * Drives the page's Bluetooth bridge under Robolectric, from discovery to the person the page
 * receives. Each test first prepares a card reader bound to one remote device address. pickAndRead
 * then grants permissions, calls initBlue and getBluList, feeds discovery broadcasts into the
 * device dialog, clicks the listed reader and waits for the person JSON loaded into the page.
 * assertPerson checks the mapped fields, and socket() fetches the RFCOMM socket so a test can see
 * whether bluExit disconnects it. Every test must set reader, because tearDown closes it after
 * releasing Bluetooth and destroying the screen.
 */
package com.dorrazo.name;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrazo.name.reader.CardReader;
import com.dorrazo.name.reader.CvrReader;
import com.dorrazo.name.reader.IdCard;
import com.dorrazo.name.reader.IdrReader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.FutureTask;

/**
 * Job 4: the page's initBlue and getBluList, the user picks a reader in the device dialog, the
 * card on it is read and handed to the page; getMac, bluExit. Against the stand-in readers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebMainBluetoothTest {
    /**
     * Address the reader is attached at; the dialog shows it under the device name, and the page
     * sees it as name(address).
     */
    private static final String MAC = "00:11:22:33:44:88";
    /**
     * App-ops name for all-files access; the file-access test sets its mode for the app's uid and
     * package, first denied and then allowed.
     */
    private static final String ALL_FILES = "android:manage_external_storage";
    /**
     * Prefix of the URL the page loads with the person; pickAndRead strips it and the closing
     * character to get the JSON argument.
     */
    private static final String PERSON_CALL = "javascript:current.getPersonInfoByBluetooth(";
    /**
     * Default adapter whose shadow the tests toggle, and whose remote devices they hand to the
     * reader and to discovery broadcasts.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final MainScreen screen = new MainScreen();
    /**
     * Set at the start of each test; tearDown calls close on it, so a test that left it null would
     * fail there.
     */
    private CardReader reader;

    @After
    public void tearDown() throws Exception {
        // Bluetooth is released through the page before the screen is destroyed, and the reader is
        // closed last.
        screen.jsCall.bluExit();
        screen.destroy();
        reader.close();
    }

    /**
     * Builds a card with birth date 19900102, issue date 20200304 and nation code "01", which
     * assertPerson expects as 1990-01-02, 2020-03-04 and 汉; only name, sex, id and end date vary
     * per test.
     */
    private static IdCard card(String name, String sex, String id, String end) {
        // Photo bytes follow a fixed pattern: byte i is (i * 7) cast to byte, so index 37 gives
        // 259, stored as 3.
        byte[] wlt = new byte[1024];
        for (int i = 0; i < wlt.length; i++) {
            wlt[i] = (byte) (i * 7);
        }
        // The last array holds 1 to 8; the iDR-over-BT test expects it back as the hex string
        // 0102030405060708.
        return new IdCard(name, sex, "01", "19900102", "北京市东城区安定门大街1号", id,
                "北京市公安局东城分局", "20200304", end, wlt, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
    }

    /** As discovery reports a device. */
    private static void found(BluetoothDevice device) {
        // Sends ACTION_FOUND with the device as EXTRA_DEVICE, then idles the main looper so the
        // app's receiver has run before the caller checks the list.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page's initBlue and getBluList with the adapter off; discovery finds the reader (whose
     * stand-in has named the device) and a headset; the user picks the one listed. Returns the
     * person the page then gets.
     */
    private JsonObject pickAndRead(String listed) throws Exception {
        // Location, Bluetooth and storage are granted up front so initBlue and getBluList go ahead
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, screen.jsCall.initBlue());
        // With the adapter off, the assert after getBluList shows it gets switched on and
        // discovery starts once the looper has run.
        shadowOf(adapter).setEnabled(false);
        screen.jsCall.getBluList();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled() && adapter.isDiscovering());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The device list is the first child of the dialog's lv_dialog container.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.lv_dialog)).getChildAt(0);

        // A named headset at another address, then the reader's address twice: the list still
        // holds one entry, so the headset is left out and the repeat is not added.
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:99");
        shadowOf(headset).setName("Headset");
        found(headset);
        found(adapter.getRemoteDevice(MAC));
        found(adapter.getRemoteDevice(MAC));
        assertEquals(1, list.getCount());
        // Entry text is the reader's name, a newline, then its address, e.g.
        // "CVR-100\n00:11:22:33:44:88".
        assertEquals(listed + "\n" + MAC, list.getItemAtPosition(0));

        // Picking position 0 must close the dialog, stop discovery and tell the page the
        // connection name listed(MAC).
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(adapter.isDiscovering());
        String conName = listed + "(" + MAC + ")";
        assertEquals("current.onBluetoothConnected(\"" + conName + "\")", screen.lastEvaluated());
        // getMac returns the same string, e.g. CVR-100(00:11:22:33:44:88).
        assertEquals(conName, screen.jsCall.getMac());
        // A device found after the pick does not reach the list, which stays at one entry.
        found(headset);
        assertEquals(1, list.getCount());

        // The read finishes later than the pick, so the test waits until the last loaded URL is
        // the person call.
        MainScreen.await(() -> screen.lastLoaded().startsWith(PERSON_CALL));
        String call = screen.lastLoaded();
        // For prefix + {...} + closing character, dropping the prefix and the last character
        // leaves the JSON object.
        JsonObject person = JsonParser.parseString(call.substring(PERSON_CALL.length(), call.length() - 1)).getAsJsonObject();
        // headImg is Base64 of an image that must decode to a 102 by 126 pixel Bitmap.
        byte[] png = Base64.decode(person.get("headImg").getAsString(), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
        return person;
    }

    /**
     * Nation, birthday, address, police and start date are fixed as card() sets them; sex and end
     * date are passed in because the page's values can differ from the card's, as the iDR tests
     * show with sex 2 arriving as 0.
     */
    private static void assertPerson(JsonObject person, String name, String sex, String id, String end) {
        assertEquals(name, person.get("name").getAsString());
        assertEquals(sex, person.get("sex").getAsString());
        assertEquals("汉", person.get("nation").getAsString());
        assertEquals("1990-01-02", person.get("birthday").getAsString());
        assertEquals("北京市东城区安定门大街1号", person.get("address").getAsString());
        assertEquals(id, person.get("idCard").getAsString());
        assertEquals("北京市公安局东城分局", person.get("police").getAsString());
        assertEquals("2020-03-04", person.get("startDate").getAsString());
        assertEquals(end, person.get("endDate").getAsString());
    }

    /** The reader's RFCOMM socket, as the app holds it (Robolectric hands out one). */
    private BluetoothSocket socket() throws Exception {
        // Asks for a socket to the reader's address using the standard Serial Port Profile UUID,
        // so the tests can check whether the link is connected.
        return adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void readsACardFromACvrReader() throws Exception {
        // The name given here is the one the dialog lists and the connection name uses.
        reader = new CvrReader("CVR-100");
        reader.insert(card("张三", "1", "110101199001021234", "长期"));
        reader.attach(adapter.getRemoteDevice(MAC));
        JsonObject person = pickAndRead("CVR-100");
        assertPerson(person, "张三", "1", "110101199001021234", "长期");

        BluetoothSocket socket = socket();
        assertTrue(socket.isConnected());
        // The activity's CVRthread is read before bluExit, so the test can check that bluExit also
        // ends the polling thread.
        Thread polling = ReflectionHelpers.getField(screen.activity, "CVRthread");
        screen.jsCall.bluExit();
        assertFalse(socket.isConnected());
        // join waits at most 5000 ms; the next assert fails if the thread is still running by
        // then.
        polling.join(5000);
        assertFalse(polling.isAlive());
    }

    @Test
    public void initBlueAnswersAfterItsInitAndAsksForFileAccessBeforeBluetooth() throws Exception {
        reader = new CvrReader("CVR-100");
        // No card is inserted: this test ends at the initialisation steps and never reads.
        reader.attach(adapter.getRemoteDevice(MAC));
        // no all-files access yet (Environment reads it for its first external dir)
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowAppOpsManager appOps = shadowOf(screen.activity.getSystemService(AppOpsManager.class));
        String pkg = screen.activity.getPackageName();
        int uid = screen.activity.getApplicationInfo().uid;
        // MODE_ERRORED denies all-files access, so initBlue opens the settings screen instead of
        // asking for Bluetooth.
        appOps.setMode(ALL_FILES, uid, pkg, AppOpsManager.MODE_ERRORED);
        // the page calls from its own thread, and gets the state once the main thread has handled it
        FutureTask<Integer> initBlue = new FutureTask<>(screen.jsCall::initBlue);
        new Thread(initBlue).start();
        MainScreen.await(initBlue::isDone);
        // get is called only after isDone, so it returns at once with initBlue's 1.
        assertEquals(1, (int) initBlue.get());
        // The settings start is captured with its intent so receiveResult can answer it further
        // down.
        ShadowActivity.IntentForResult settings = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());

        // a reader picked while the user is still in the settings is not read
        screen.jsCall.getBluList();
        shadowOf(Looper.getMainLooper()).idle();
        found(adapter.getRemoteDevice(MAC));
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pick ends in the 初始化失败 toast rather than a read.
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());

        // back from the settings with access granted, the app asks for Bluetooth and location
        appOps.setMode(ALL_FILES, uid, pkg, AppOpsManager.MODE_ALLOWED);
        // RESULT_OK with access now allowed leads to a permission request whose first entry is
        // BLUETOOTH.
        shadowOf(screen.activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.BLUETOOTH, shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void readsACardFromAnIdrReaderOverBt() throws Exception {
        reader = new IdrReader("iDR-210");
        reader.insert(card("李四", "2", "310101199001022345", "20400304"));
        reader.attach(adapter.getRemoteDevice(MAC));
        JsonObject person = pickAndRead("iDR-210");
        // The card's sex 2 reaches the page as 0, and its end date 20400304 as 2040-03-04.
        assertPerson(person, "李四", "0", "310101199001022345", "2040-03-04");
        assertEquals("0102030405060708", person.get("idCardCode").getAsString());

        BluetoothSocket socket = socket();
        assertTrue(socket.isConnected());
        screen.jsCall.bluExit();
        // Here the socket is polled until it disconnects, rather than checked right after bluExit
        // as in the CVR test.
        MainScreen.await(() -> !socket.isConnected());
    }

    @Test
    public void readsACardFromAnIdrReaderOverBle() throws Exception {
        reader = new IdrReader("iDR-310");
        reader.insert(card("李四", "2", "310101199001022345", "20400304"));
        ((IdrReader) reader).attachGatt(adapter.getRemoteDevice(MAC));
        assertPerson(pickAndRead("iDR-310"), "李四", "0", "310101199001022345", "2040-03-04");
    }
}
