/*
 * Gives CommonFrameImpl's shared framing a SerialTransferImpl transport created in the
 * constructor; no framing routine is overridden.
 */
package com.evtator.plsy.reader.sdk.frame.serial;

import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.serial.SerialTransferImpl;

public class SerialFrameImpl extends CommonFrameImpl
{
    private static final String TAG="SerialFrameImpl";

	public SerialFrameImpl(){
        mTrans=new SerialTransferImpl();
    }

}
