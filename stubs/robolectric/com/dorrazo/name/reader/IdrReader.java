// Stand-in for an iDR ID card reader (the device of the com.evtator SDK), over RFCOMM or GATT.
package com.dorrazo.name.reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

/**
 * Over RFCOMM (attach) or GATT (attachGatt). Besides the type B commands it answers the SDK's own
 * type B reads (37 7A base message, 37 7B with fingerprint) and its type A frames (55 AA, length,
 * command, data, XOR): 36 the ID card's serial; 33 a PSAM command (FF, slot, APDU), which the SAM
 * answers 90 00 when the APDU's length fits its Lc and 67 00 when not; 51 a CPU card command,
 * which fails with 81 (it holds no A card); any other, such as 02 for an A card's serial, is
 * refused with 71.
 */
public class IdrReader extends CardReader {
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int NOTIFY_SIZE = 20;

    public IdrReader(String name) {
        super(name);
    }

    /**
     * Serves the app over GATT: a service with a write and a notify characteristic; what the app
     * writes comes in through its callback, answers go out as notifications of NOTIFY_SIZE bytes.
     */
    public void attachGatt(BluetoothDevice device) {
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name());
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt gatt) {
                ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
                BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(write);
                service.addCharacteristic(notify);
                shadowGatt.addDiscoverableService(service);
                shadowGatt.allowCharacteristicNotification(notify);
                final BluetoothGattCallback app = shadowGatt.getGattCallback();
                shadowGatt.setGattCallback(new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                        app.onConnectionStateChange(g, status, newState);
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt g, int status) {
                        app.onServicesDiscovered(g, status);
                    }

                    @Override
                    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                        app.onDescriptorWrite(g, descriptor, status);
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                        received(characteristic.getValue());
                        app.onCharacteristicWrite(g, characteristic, status);
                    }
                });
                serve(new Link() {
                    @Override
                    public void send(byte[] bytes) {
                        for (int off = 0; off < bytes.length; off += NOTIFY_SIZE) {
                            app.onCharacteristicChanged(gatt, notify,
                                    Arrays.copyOfRange(bytes, off, Math.min(off + NOTIFY_SIZE, bytes.length)));
                        }
                    }
                });
                // the reader takes the connection
                gatt.connect();
            }
        });
    }

    @Override
    byte[] answer(byte[] frame) {
        if (frame.length >= 3 && frame[0] == 0x55 && frame[1] == (byte) 0xaa) {
            if (xor(frame, frame.length) != 0 || frame.length < 5) {
                return frameA(0x71);
            }
            IdCard card = card();
            int cmd = frame[3] & 0xff;
            if (cmd == 0x36 && card != null) {
                byte[] data = new byte[card.serial.length + 2];
                data[0] = 0x36;
                System.arraycopy(card.serial, 0, data, 1, card.serial.length);
                return frameA(data);
            }
            if (cmd == 0x33 && frame.length > 6) {
                byte[] apdu = Arrays.copyOfRange(frame, 6, frame.length - 1);
                int lc = apdu.length > 4 ? apdu[4] & 0xff : 0;
                boolean fits = apdu.length == 4 || apdu.length == 5 || apdu.length == 5 + lc || apdu.length == 6 + lc;
                return frameA(0x33, 0xff, fits ? 0x90 : 0x67, 0x00, 0x00);
            }
            return frameA(cmd == 0x51 ? 0x81 : 0x71);
        }
        return super.answer(frame);
    }

    @Override
    byte[] answerOther(byte[] payload) {
        if (payload.length >= 2 && payload[0] == 0x37 && (payload[1] == 0x7a || payload[1] == 0x7b)) {
            return cardData(payload[1] == 0x7b);
        }
        return frameB(0x24, NONE, false);
    }

    /** 55 AA, the length of what follows it, the data, XOR of all before. */
    private static byte[] frameA(int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return frameA(bytes);
    }

    private static byte[] frameA(byte[] data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = 0x55;
        frame[1] = (byte) 0xaa;
        frame[2] = (byte) (data.length + 1);
        System.arraycopy(data, 0, frame, 3, data.length);
        frame[frame.length - 1] = (byte) xor(frame, frame.length - 1);
        return frame;
    }
}
