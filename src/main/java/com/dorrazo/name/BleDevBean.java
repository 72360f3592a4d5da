package com.dorrazo.name;

/**
 * A card reader found by the Bluetooth search: name, MAC address, and whether it is a BLE device.
 */
public class BleDevBean {
    private String name;
    private String mac;
    /**
     * True for a BLE device, false for a classic Bluetooth one.
     */
    private boolean ble;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isBle() {
        return ble;
    }

    public void setBle(boolean ble) {
        this.ble = ble;
    }
}
