/*
 * Adapts the reader interface to a serial port by holding the port name, baud rate and current
 * PSAM card id, and forwarding each call to a SerialReader. The constructor hands that reader's
 * frame to the base class, so both work through the same frame object. Port settings are plain
 * fields that are read only when a port is opened. RTN_PSAMCard_ATRS records the card id that the
 * later send and power-off calls reuse.
 */
package com.evtator.plsy.reader.sdk.serial;

import com.evtator.plsy.reader.sdk.common.CommonImpl;

import java.util.Arrays;

public class SerialImpl extends CommonImpl {
    private static final String TAG = "SerialImpl";

    private String DEF_SERIAL_PORT_NAME_iDR420 = "/dev/ttyS4";
    private String DEF_SERIAL_PORT_NAME_iDR500_1 = "/dev/ttyMT1";
    private String DEF_SERIAL_PORT_NAME_CI_SERIAL = "/dev/ttyS4";
    private String DEF_SERIAL_PORT_NAME_iDR420_1 = "/dev/ttyMT1";
    private int DEF_SERIAL_BAUDRATE = 115200;

    private final static int SAM_POWER_ON	= 1;
    private final static int SAM_POWER_OFF	= 0;

    /**
     * Card id used by RTN_PSAMCard_SendCmd and RTN_PSAMCard_PowerOff; it stays 1 until
     * RTN_PSAMCard_ATRS stores another.
     */
    private byte mPsamCardId = 1;

    private String mPortname = DEF_SERIAL_PORT_NAME_iDR500_1;
    private int mBaudrate = DEF_SERIAL_BAUDRATE;

    private SerialReader mReader;

    public SerialImpl() {
        super();
        mReader = new SerialReader();

        setFrame(mReader.getFrame());
    }

    @Override
    public void SDT_SetPortParam(String portName, int baudRate) {
        // A null portName throws here, since isEmpty is called on it before any check.
        if (!portName.isEmpty()) {
            mPortname = portName;
        }
        mBaudrate = baudRate;
    }

    @Override
    public void setPortName(String s) {
        mPortname = s;
    }

    @Override
    public int getBaudrate() {
        return mBaudrate;
    }

    @Override
    public void setBaudrate(int baudrate) {
        mBaudrate = baudrate;
    }

    @Override
    public String getPortName() {
        return mPortname;
    }

    @Override
    public int SDT_OpenPort(String portName, int baudRate) {
        setPortName(portName);
        setBaudrate(baudRate);
        return mReader.openDevice(getPortName(), getBaudrate());
    }

    @Override
    public int SDT_OpenPort() {
        return mReader.openDevice(getPortName(), getBaudrate());
    }

    @Override
    public int SDT_ClosePort() {
        return mReader.closeDevice();
    }

    @Override
    public int RTN_PSAMCard_ATRS(byte p, byte T0, byte TD, byte[] data_buffer) {
        mPsamCardId = p;
        return mReader.PSAMReadATR(p, T0, TD, data_buffer);
    }

    @Override
    public int RTN_PSAMCard_SendCmd(byte[] inbuffer, int lenin, byte[] outbuffer, int lenout) {
        // lenout is not used; the reply's size comes from outbuffer's length.
        return mReader.PSAMSendCMD(mPsamCardId, Arrays.copyOf(inbuffer, lenin), outbuffer);
    }

    @Override
    public int RTN_PSAMCard_PowerOff() {
        return mReader.PSAMPowerOff(mPsamCardId);
    }

    @Override
    public int RTN_SetSAMPower(int on) {
        return mReader.setSAMPower(on);
    }
}
