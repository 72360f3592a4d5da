// Stand-in for a CVR ID card reader (the device HSBlueApi talks to), over RFCOMM.
package com.dorrazo.name.reader;

/**
 * The frames of HsCmd: SAM id, find, select, read, and its own sleep (00) and wake (01) commands.
 */
public class CvrReader extends CardReader {

    public CvrReader(String name) {
        super(name);
    }

    @Override
    byte[] answerB(int cmd, int para) {
        if (cmd == 0x00 || cmd == 0x01) {
            return frameB(0x90, NONE, false);
        }
        return super.answerB(cmd, para);
    }

    @Override
    byte[] answerOther(byte[] payload) {
        return null;
    }
}
