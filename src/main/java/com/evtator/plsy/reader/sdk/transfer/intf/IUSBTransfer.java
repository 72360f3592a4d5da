/*
 * Extends the generic transfer contract with a USB reader-type query and temporary overrides of
 * reader type and receive timeout.
 */
package com.evtator.plsy.reader.sdk.transfer.intf;

import com.evtator.plsy.reader.sdk.transfer.usb.ReaderType;

public interface IUSBTransfer extends ITransfer {
	
	/**
	 * 设置临时读卡器类型
	 * @param readerType
	 */
	void setTempReaderType(ReaderType readerType);
	
	ReaderType getReaderType();
	
	void setTempRecvTimeout(int timeout);
}
