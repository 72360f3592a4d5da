package com.dorrazo.name;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceFinderTest {

    @Test
    public void handsEachDeviceTheSearchFindsToTheListenerOnceTheAdapterIsOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BTDeviceFinder finder = BTDeviceFinder.getFinder(RuntimeEnvironment.getApplication());
        List<BluetoothDevice> found = new ArrayList<>();
        finder.setClientListener(found::add);
        assertEquals(-2, finder.searchtBTDevice());

        finder.openBTAdapter();
        assertEquals(0, finder.searchtBTDevice());
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:77");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(device), found);

        BTDeviceFinder.getFinder().cancleSearchDev();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
    }
}
