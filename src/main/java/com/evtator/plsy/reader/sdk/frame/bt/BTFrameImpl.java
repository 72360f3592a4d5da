/*
 * Gives CommonFrameImpl's shared framing a BTTransferImpl transport; no framing routine is
 * overridden.
 */
package com.evtator.plsy.reader.sdk.frame.bt;

import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.bt.BTTransferImpl;

public class BTFrameImpl extends CommonFrameImpl {
	
	private static final String TAG="BtFrameImpl";

	public BTFrameImpl(){
		mTrans=new BTTransferImpl();
	}
}
