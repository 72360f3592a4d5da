package com.evtator.plsy.reader.sdk.ccid;

import com.evtator.plsy.reader.sdk.common.ErrorCode;

/**
 * Static wrappers over the native reader calls. Most wrappers turn a native status whose low byte
 * matches the success value into 0 and anything else into -7. Wrappers that return the raw native
 * value are noted where that happens.
 */
public class CCIDReader {
	
	static {
		// Loads the JNI library when the class is first used. If the library is missing, the first
		// use of the class fails.
		System.loadLibrary("ccid-reader-jni");
	}
	
	// open and initialize the reader, returns 0 for success
	// name: reader name
	private static native int FindAndOpenReader(String name);

    // open and initialize the SAM reader
	// name: SAM name
	private static native int OpenSamReader(String name);
	
	// close the reader
	private static native int CloseReader();
	
	// close the reader and free handle
	private static native int PureCloseReader();

	// close the SAM reader
	private static native int CloseSAMReader();

	// reset the SAM reader
	private static native int ResetSAMReader();

	// TYPE B, set SAMV power on/off, low byte 0x90 for success
	// powerOn: 1 for power on, 0 for power off
	private static native int TypeBSetSAMPower(int powerOn);

	// TYPE B, get SAMV status, low byte 0x90 for success
	// in case of success, you can get SAMV ID with SDT_GetSAMID
	private static native int TypeBGetSAMStatus();
	
	// TYPE B, get SAM ID
	// samID: the returned SAM ID
	private static native int TypeBGetSAMID(byte[] samID);
	
	// TYPE B, find ID card, low byte 0x9F for success, 0x80 for no card
	// pRBuffer: card data, 4 bytes
	private static native int TypeBFindCard(byte[] pRBuffer);
	
	// TYPE B, select ID card, low byte 0x90 for success
	// pCHMsg: card data, 8 bytes
	private static native int TypeBSelectCard(byte[] pCHMsg);
	
	// TYPE B, read IINSNDN
	// pCardNo: card number
	private static native int TypeBReadCardNo(byte[] pCardNo);
	
	// TYPE B, read base message, low byte 0x90 for success
	// pCHMsg: card data, 1300 bytes
	private static native int TypeBReadBaseMsg(byte[] pCHMsg);
	
	// TYPE B, read base fp message, low byte 0x90 for success
	// pCHMsg: card data, 2400 bytes
	private static native int TypeBReadBaseFPMsg(byte[] pCHMsg);
	
	// TYPE B, read new address message, low byte 0x90 or 0x91 for success
	// pBuffer: card data, 284 bytes
	private static native int TypeBReadNewAppMsg(byte[] pBuffer);
	
	// TYPE A, read MCU version, returns the version (greater than 0) for success
	// McuVer: MCU version
	private static native int TypeAGetMcuVersion(byte[] McuVer);
	
	// TYPE A, search a card, low byte 0x90 for success
	// tag: card tag, 1 bytes
	private static native int TypeASearch(byte[] tag);
	
	// TYPE A, read CID
	// cid: card cid
	private static native int TypeAReadCID(byte[] cid);
	
	// TYPE A, activate the card, low byte 0x90 for success
	// atr: the returned atr, 34 bytes
	private static native int TypeACpuActive(byte[] atr);
	
	// TYPE A, deactivate the card, low byte 0x90 for success
	private static native int TypeACpuDeactive();
	
	// TYPE A, transmit CPU data
	// InData: data to be transmitted
	// InLen: the length of data to be transmitted
	// OutData: returned data
	// OutLen: the length of returned data
	private static native int TypeACpuAPDU(byte[] InData, int InLen, byte[] OutData, int OutLen);
	
	// transmit data via usb, low byte 0x90 for success
	// sendBuf: data to be transmitted
	// sendLen: the length of data to be transmitted
	// recvBuf: returned data
	// recvLen: the length of returned data	
	private static native int USBTransmit(byte[] sendBuf, int sendLen, byte[] recvBuf, int recvLen);	
	
	// transmit SAM data, low byte 0x90 for success
	// sendBuf: data to be transmitted
	// sendLen: the length of data to be transmitted
	// recvBuf: returned data
	// recvLen: the length of returned data
 	private static native int SamTransmit(byte[] sendBuf, int sendLen, byte[] recvBuf, int recvLen);
 	
    // TYPE A, read the specified block encryption
 	// btAddr: the sector num to read, start from 0
 	// btSectorNum: the block num to read, which sector
 	// btKeyType: auth key
 	// pPassword: 6 bytes
 	// pBuffer: read data, 16 bytes
	private static native int TypeAReadBlockEncy(byte btAddr, byte btSectorNum, byte btKeyType, byte[] pPassword, byte[] pBuffer);
	
    // TYPE A, write the specified block encryption, low byte 0x90 for success
 	// btAddr: the sector num to write, start from 0
 	// btSectorNum: the block num to write, which sector
 	// btKeyType: auth key
 	// pPassword: 6 bytes
 	// pBuffer: data to be written in, 16 bytes
	private static native int TypeAWriteBlockEncy(byte btAddr, byte btSectorNum, byte btKeyType, byte[] pPassword, byte[] pBuffer);	
   
    // TYPE A, auth the specified block encryption, low byte 0x90 for success
 	// btAddr: the sector num to write, start from 0
 	// btSectorNum: the block num to write, which sector
 	// btKeyType: auth key
 	// pPassword: 6 bytes
	private static native int TypeAAuth(byte btAddr, byte btSectorNum, byte btKeyType, byte[] pPassword);
 	
    // TYPE A, read the specified block non-encryption
 	// btAddr: the sector num to read, start from 0
 	// btSectorNum: the block num to read, which sector
 	// pBuffer: read data, 16 bytes
	private static native int TypeAReadBlock(byte btAddr, byte btSectorNum, byte[] pBuffer);
	
    // TYPE A, write the specified block non-encryption, low byte 0x90 for success
 	// btAddr: the sector num to write, start from 0
 	// btSectorNum: the block num to write, which sector
 	// pBuffer: data to be written in, 16 bytes
	private static native int TypeAWriteBlock(byte btAddr, byte btSectorNum, byte[] pBuffer);
	
    // TYPE A, read the specified block value operation
 	// btAddr: the sector num to read, start from 0
 	// btSectorNum: the block num to read, which sector
 	// pValue: the returned value, 4 bytes
	private static native int TypeAReadValue(byte btAddr, byte btSectorNum, byte[] pValue);
    
    // TYPE A, write the specified block value operation, low byte 0x90 for success
 	// btAddr: the sector num to write, start from 0
 	// btSectorNum: the block num to write, which sector
 	// pValue: the value to be written, 4 bytes
	private static native int TypeAWriteValue(byte btAddr, byte btSectorNum, byte[] pValue);
    
    // TYPE A, increment or decrement the specified block value operation, low byte 0x90 for success
 	// btAddr: the sector num to operate, start from 0
 	// btSectorNum: the block num to operate, which sector
 	// btCommand: operate type
 	// pValue: 4 bytes
	private static native int TypeAChangeValue(byte btAddr, byte btSectorNum, byte btCommand, byte[] pValue);
    
    // TYPE A, transfer or restore the specified block value operation, low byte 0x90 for success
 	// btAddr: the sector num to operate, start from 0
 	// btSectorNum: the block num to operate, which sector
 	// btCommand: operate type
	private static native int TypeATransferResume(byte btAddr, byte btSectorNum, byte btCommand);
    
    // TYPE A, set the read and write permissions, low byte 0x90 for success
 	// btAddr: the sector num to operate, start from 0
 	// btSectorNum: the block num to operate, which sector
 	// pBuffer: 16 bytes
	private static native int TypeAWriteControl(byte btAddr, byte btSectorNum, byte[] pBuffer);
    
    // TYPE A, turn off the magnetic field intensity, low byte 0x90 for success
	private static native int TypeAOffFieldStrength();
    
    // TYPE A, set MCU to sleep, low byte 0x90 for success
	private static native int TypeASetMcuSleep();
	
	public static int typeASetMcuSleep() {
		int ret = TypeASetMcuSleep();
		// Only the low byte is compared. For example, 0x190 and 0x90 both count as success because
		// (byte) drops the higher bits.
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeAOffFieldStrength() {
		int ret = TypeAOffFieldStrength();
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;		
	}
	
	public static int typeAChangeValue(byte btAddr, byte btSectorNum, byte btCommand, byte[] pValue){
		int ret = TypeAChangeValue(btAddr, btSectorNum, btCommand, pValue);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeATransferResume(byte btAddr, byte btSectorNum, byte btCommand){
		int ret = TypeATransferResume(btAddr, btSectorNum, btCommand);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;		
	}
	
	public static int typeAWriteControl(byte btAddr, byte btSectorNum, byte[] pBuffer){
		int ret = TypeAWriteControl(btAddr, btSectorNum, pBuffer);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeAReadBlockEncy(byte btAddr, byte btSectorNum, byte btKeyType, byte[] pPassword, byte[] pBuffer){
		// Returns the raw native status without mapping it to 0 or -7.
		return TypeAReadBlockEncy(btAddr, btSectorNum, btKeyType, pPassword, pBuffer);
	}
	
	public static int typeAWriteBlockEncy(byte btAddr, byte btSectorNum, byte btKeyType, byte[] pPassword, byte[] pBuffer){
		int ret = TypeAWriteBlockEncy(btAddr, btSectorNum, btKeyType, pPassword, pBuffer);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeAAuth(byte btAddr, byte btSectorNum, byte btKeyType, byte[] pPassword){
		int ret = TypeAAuth(btAddr, btSectorNum, btKeyType, pPassword);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeAReadBlock(byte btAddr, byte btSectorNum, byte[] pBuffer){
		// Returns the raw native status without mapping it to 0 or -7.
		return TypeAReadBlock(btAddr, btSectorNum, pBuffer);
	}
	
	public static int typeAWriteBlock(byte btAddr, byte btSectorNum, byte[] pBuffer){
		int ret = TypeAWriteBlock(btAddr, btSectorNum, pBuffer);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeAReadValue(byte btAddr, byte btSectorNum, byte[] pValue){
		// Returns the raw native status without mapping it to 0 or -7.
		return TypeAReadValue(btAddr, btSectorNum, pValue);
	}
	
	public static int typeAWriteValue(byte btAddr, byte btSectorNum, byte[] pValue){
		int ret = TypeAWriteValue(btAddr, btSectorNum, pValue);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int usbTransmit(byte[] sendBuf, int sendLen, byte[] recvBuf, int recvLen) {
		int ret = USBTransmit(sendBuf, sendLen, recvBuf, recvLen);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}	
	
	public static int samTransmit(byte[] sendBuf, int sendLen, byte[] recvBuf, int recvLen) {
		int ret = SamTransmit(sendBuf, sendLen, recvBuf, recvLen);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeACpuAPDU(byte[] InData, int InLen, byte[] OutData, int OutLen){
		// Returns the raw native status, with its meaning left to the caller.
		return TypeACpuAPDU(InData, InLen, OutData, OutLen);
	}
		
	public static int typeACpuDeactive(){
		int ret = TypeACpuDeactive();
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeACpuActive(byte[] atr){
		int ret = TypeACpuActive(atr);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeAReadCID(byte[] cid){
		// Returns the raw native status, with its meaning left to the caller.
		return TypeAReadCID(cid);
	}
	
	public static int typeAGetMcuVersion(byte[] McuVer){
		// Returns the raw native value. A positive result is the version, which SDT_OpenPort
		// relies on.
		return TypeAGetMcuVersion(McuVer);
	}
	
	public static int typeASearch(){
		// One-byte buffer that the native search fills with a tag byte.
		byte[] tag = new byte[1];
		int ret = TypeASearch(tag);
		if ((byte) ret != (byte) 0x90){
		    return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		// Tag 0 maps to 4, 8 to 1 and 24 to 3. Any other tag with bit 0x20 set maps to 2, and the
		// rest map to 0. The exact matches are checked first, so 24 maps to 3 even though its bit
		// 0x20 is clear.
		if (tag[0] == 0){
		    return 4;
		}
		if (tag[0] == 8){
		    return 1;
		}else if (tag[0] == 24){
		    return 3;
		}else if ((tag[0] & 0X20) == 32){
		    return 2;
		}else {
		    return 0;
		}
	} 
	
	public static int typeBReadNewAppMsg(byte[] pBuffer){
		int ret = TypeBReadNewAppMsg(pBuffer);
		// This read also accepts 0x91 in the low byte as success, unlike the other Type B reads.
		if (((byte) ret != (byte) 0x90) && ((byte)ret != (byte)0x91)) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeBReadBaseFPMsg(byte[] pCHMsg){
		int ret = TypeBReadBaseFPMsg(pCHMsg);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeBReadBaseMsg(byte[] pCHMsg){
		int ret = TypeBReadBaseMsg(pCHMsg);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeBReadCardNo(byte[] pCardNo){
		return TypeBReadCardNo(pCardNo);
	}
	
	public static int typeBSelectCard(byte[] pCHMsg){
		int ret = TypeBSelectCard(pCHMsg);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeBFindCard(byte[] pRBuffer){
		int ret = TypeBFindCard(pRBuffer);
		// Find has its own success byte, 0x9F, and a distinct no-card result. 0x80 maps to -19,
		// which the caller can treat separately from the -7 communication error.
		switch ((byte) ret) {
		  case (byte) 0x9F:{
			      return 0;//找卡成功
		      }
		  case (byte) 0x80:{
			      return ErrorCode.ErrCodeCommon_E_FindBCardFail;//无卡
		      }
		  default:{
			      return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		      } 
		}
	}
	
	public static int typeBGetSAMID(byte[] samID){
		// Returns the raw native value. SDT_GetSAMIDToStr parses only a positive result.
		return TypeBGetSAMID(samID);
	}
	
	public static int typeBGetSAMStatus(){
		int ret = TypeBGetSAMStatus();
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int typeBSetSAMPower(int powerOn){
		int ret = TypeBSetSAMPower(powerOn);
		if ((byte) ret != (byte) 0x90) {
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//通信错误
		}
		return 0;
	}
	
	public static int closeSAMReader()
	{
		// The open and close wrappers pass the native result through unchanged.
		return CloseSAMReader();
	}
	
	public static int resetSAMReader()
	{
		return ResetSAMReader();
	}
	
	public static int openSamReader(String name)
	{
		return OpenSamReader(name);
	}
	
	public static int pureCloseReader()
	{
		return PureCloseReader();
	}
	
	public static int closeReader()
	{
		return CloseReader();
	}
    
	public static int findAndOpenReader(String name)
	{
		return FindAndOpenReader(name);
	}

	public static int typeAReadUltraLightCard(byte btPageNum, byte[] pBuffer)
	{
		int ret = 0;
		
		// The caller's buffer must hold at least 16 bytes, because 16 bytes are copied out on
		// success.
		if (pBuffer.length < 16)
		{
		    return ErrorCode.ErrCodeCommon_E_InBufferTooShort;//数据错误
		}
	 
		int iResp;
		// The 7-byte command carries the page number at index 5 and ends with 0x00.
		byte[] pCmd = new byte[7];
		pCmd[0] = (byte)0xFF;
	    pCmd[1] = (byte)0x97;
	    pCmd[2] = (byte)0x10;
	    pCmd[3] = (byte)0x13;
	    pCmd[4] = (byte)0x01;
	    pCmd[5] = btPageNum;
	    pCmd[6] = (byte)0x00;
	    // The response buffer is 32 bytes, and 32 is passed as the receive length.
	    byte[] pResp = new byte[32];
	    iResp = usbTransmit(pCmd, pCmd.length, pResp, 32);
	    if ((iResp == 2) && (pResp[0] == (byte)0xED))
	    {
	        return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
	    }
	 
	    if ((pResp[16] != (byte)0x90) || (iResp != 0))
	    {
	        return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
	    }
	 
		// Only the first 16 response bytes are copied, and any bytes past index 15 are not copied.
		System.arraycopy(pResp, 0, pBuffer, 0, 16);
		
		return ret;
	}

	public static int typeAWriteUltraLightCard(byte btPageNum, byte[] pValue)
	{
		int ret = 0;
		
		// At least 4 data bytes are required. Only pValue[0..3] are sent and any extra bytes are
		// ignored.
		if (pValue.length < 4)
		{
		    return ErrorCode.ErrCodeCommon_E_InBufferTooShort;//数据错误
		}
		
		int iResp;
		// The 11-byte command carries the page at index 5 and the four data bytes at indexes 6 to
		// 9, and ends with 0x00.
		byte[] pCmd = new byte[11];
		pCmd[0] = (byte)0xFF;
		pCmd[1] = (byte)0x97;
		pCmd[2] = (byte)0x10;
		pCmd[3] = (byte)0x14;
		pCmd[4] = (byte)0x05;
		pCmd[5] = btPageNum;
		pCmd[6] = pValue[0];
		pCmd[7] = pValue[1];
		pCmd[8] = pValue[2];
		pCmd[9] = pValue[3];
		pCmd[10] = (byte)0x00;
		byte[] pResp = new byte[32];
		iResp = usbTransmit(pCmd, pCmd.length, pResp, 32);
		if ((iResp == 2) && (pResp[0] == (byte)0xEC))
		{
		    return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		}
		if ((iResp != 0) || (pResp[0] != (byte)0x90))
		{
		    return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		}
		
		return ret;
	}

}
