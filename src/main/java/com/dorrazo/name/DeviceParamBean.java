package com.dorrazo.name;

/**
 * What ReaderTask reads with: the kind of reader, the device (user_obj, a BluetoothDevice), and
 * which data to read (fingerprint, A cards, the ID card's cid).
 */
public class DeviceParamBean {
    /**
     * ReaderTask opens BleImpl for DEV_TYPE_BLE and BTImpl for any other value, including the
     * default 0.
     */
    public static final int DEV_TYPE_BT = 1;
    public static final int DEV_TYPE_BLE = 2;

    private int device_type;
    private boolean read_fp;
    private boolean read_ab;
    private boolean read_b_cid;
    /**
     * ReaderTask casts this to BluetoothDevice when it opens the reader; any other type throws
     * ClassCastException.
     */
    private Object user_obj;

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public boolean isRead_fp() {
        return read_fp;
    }

    public void setRead_fp(boolean read_fp) {
        this.read_fp = read_fp;
    }

    public boolean isRead_ab() {
        return read_ab;
    }

    public void setRead_ab(boolean read_ab) {
        this.read_ab = read_ab;
    }

    public boolean isRead_b_cid() {
        return read_b_cid;
    }

    public void setRead_b_cid(boolean read_b_cid) {
        this.read_b_cid = read_b_cid;
    }

    public Object getUser_obj() {
        return user_obj;
    }

    public void setUser_obj(Object user_obj) {
        this.user_obj = user_obj;
    }
}
