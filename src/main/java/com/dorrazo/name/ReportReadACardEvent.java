package com.dorrazo.name;

/**
 * Posted by ReaderTask after an A card read: whether it succeeded and the card's serial number.
 */
public class ReportReadACardEvent {
    private boolean success;
    /**
     * Holds exactly the bytes read; ReaderTask never posts an empty one.
     */
    private byte[] card_sn;

    public ReportReadACardEvent(boolean success, byte[] card_sn) {
        this.success = success;
        this.card_sn = card_sn;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getCard_sn() {
        return card_sn;
    }
}
