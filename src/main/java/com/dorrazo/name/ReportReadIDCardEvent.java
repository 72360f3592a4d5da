package com.dorrazo.name;

import com.evtator.plsy.reader.sdk.common.Info;

/**
 * Posted by ReaderTask after an ID card read: whether it succeeded, the card's data and its cid.
 */
public class ReportReadIDCardEvent {
    private boolean success;
    /**
     * Null when success is false; cid is also null unless read_b_cid was set and a serial came
     * back.
     */
    private Info.IDCardInfo iDCardInfo;
    private String cid;

    public ReportReadIDCardEvent(boolean success, Info.IDCardInfo iDCardInfo, String cid) {
        this.success = success;
        this.iDCardInfo = iDCardInfo;
        this.cid = cid;
    }

    public boolean isSuccess() {
        return success;
    }

    public Info.IDCardInfo getiDCardInfo() {
        return iDCardInfo;
    }

    public String getCid() {
        return cid;
    }
}
