/*
 * Gives CommonFrameImpl's shared framing a BleTransferImpl transport built from the given Android
 * Context; no framing routine is overridden.
 */
package com.evtator.plsy.reader.sdk.frame.ble;

import android.content.Context;

import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.ble.BleTransferImpl;

public class BleFrameImpl extends CommonFrameImpl {
	
	private static final String TAG="BtFrameImpl";

	public BleFrameImpl(Context ctx){
		mTrans=new BleTransferImpl(ctx);
	}
}
