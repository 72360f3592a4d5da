/*
 * Holds the one-byte status codes a reader reports for card search, selection, SAM mutual
 * authentication and reading.
 */
package com.evtator.plsy.reader.sdk.common;

public class BCardResult {
    //未知错误
    public static final byte resultUnknownErr = 0x24;
    public static final byte resultOk = (byte)0x90;//寻卡，选卡，读取基本信息全部成功
    public static final byte resultFindBCardFail = (byte)0x80;//寻卡失败
    public static final byte resultFindBCardSuccess = (byte)0x9f;//寻卡成功
    public static final byte resultSelectBCardFail = (byte)0x81;//选卡失败
    public static final byte resultBCardAuthSAM_AFail = (byte)0x31;

    /**
     * Below 0x80, so it fits a signed byte without the cast the 0x80-and-up codes need.
     */
    public static final byte resultSAM_AAuthBCardFail = 0x32;

    //无信息
    public static final byte resultNoInfo = (byte)0x91;
    public static final byte resultReadBCardFail = (byte)0x41;//读卡失败
}
