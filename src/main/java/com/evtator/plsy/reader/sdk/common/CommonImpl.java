/*
 * Implements the reader interface by forwarding card, SAM and Type A operations to one
 * CommonReader and returning its int status codes. Port, PSAM, smart lock and most Mifare block
 * operations instead return ErrorCode.ErrCodeCommon_E_NotSupported. The RTN_ read methods allocate
 * a fixed buffer, let the reader fill it, and on success pass the bytes to Common's parsers to
 * fill the caller's info object. A frame is supplied through setFrame, which also hands it to the
 * reader. The debug flag is kept here, pushed to both reader and frame, and gates logging through
 * ReaderLog.
 */
package com.evtator.plsy.reader.sdk.common;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;
import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.intf.IReader;

public class CommonImpl implements IReader{
	private static final String TAG = "CommonImpl";
	/**
	 * Null until setFrame is called; setReadPackInterval and setDebug check for that, the read
	 * methods do not touch it directly.
	 */
	private IFrame mFrame;
	/**
	 * Created in the constructor and never reassigned, so the forwarding methods call it without a
	 * null check.
	 */
	private CommonReader mReader;
	private boolean isDebug = false;
	
	public CommonImpl(){
		mReader = new CommonReader();
	}
	@Override
	public boolean isDebug() {
		return isDebug;
	}

	@Override
	public void setDebug(boolean is_debug) {
		// Stored first so isDebug and writeLog follow the new value even with no frame yet; a
		// frame set later through setFrame does not get this flag, so call setDebug again after
		// setFrame for the frame to receive it.
		this.isDebug = is_debug;
		if(mReader!=null)
			mReader.setIs_debug(is_debug);
		if(mFrame!=null)
			mFrame.setDebug(is_debug);
	}
	
	public IFrame getFrame() {
		return mFrame;
	}
	public void setFrame(IFrame frame) {
		mFrame = frame;
		// Passes the same frame to the reader; the current debug flag is not reapplied here, so
		// the new frame keeps whatever debug state it already had.
		mReader.setFrame(mFrame);
	}
	
	@Override
	public int SDT_ReadBaseMsg(byte[] textMsg){
		return mReader.ReadBaseMsg(textMsg);
	}
	
	@Override
	public int RTN_ReadBaseMsg(Info.IDCardInfo idCardInfo){
		int status = ErrorCode.SUCCESS;
		// The buffer handed to the reader; the debug dump below reads its first 256 bytes, so it
		// must stay at least that long.
		byte []textMsg = new byte[1300];
		status = mReader.ReadBaseMsg(textMsg);
		if(status==ErrorCode.SUCCESS){
			if(isDebug()){
				String debugStr = "";
				// Formats the first 256 bytes as "0x" pairs joined by commas with none after the
				// last, e.g. bytes 0x12 and 0x0a start the string as "0x12,0x0a,"; this only runs
				// while debug is on.
				for(int i=0;i<256;i++){
					debugStr+="0x"+String.format("%02x", textMsg[i]);
					if(i<255)
						debugStr+=",";
				}
				writeLog("baseinfo is:"+debugStr+"\n");
			}
			// The parser's result replaces the read status, so a successful read can still return
			// a parse error.
			status = Common.ParseBaseData(textMsg,idCardInfo);
		}
		return status;
	}
	
	@Override
	public int SDT_ReadBaseFPMsg(byte[] textMsg){
		return mReader.ReadBaseFPMsg(textMsg);
	}
	
	@Override
	public int RTN_ReadBaseFPMsg(Info.IDCardInfo idCardInfo){
		int status = ErrorCode.SUCCESS;
		// A 2400-byte buffer, larger than the 1300 bytes of the base read; otherwise the flow
		// matches RTN_ReadBaseMsg, including the 256-byte debug dump.
		byte []textMsg = new byte[2400];
		status = mReader.ReadBaseFPMsg(textMsg);
		if(status==ErrorCode.SUCCESS){
			if(isDebug()){
				String debugStr = "";
				for(int i=0;i<256;i++){
					debugStr+="0x"+String.format("%02x", textMsg[i]);
					if(i<255)
						debugStr+=",";
				}
				writeLog("baseinfo is:"+debugStr+"\n");
			}
			status = Common.ParseBaseFPData(textMsg,idCardInfo);
		}
		return status;
	}
	
	@Override
	public int RTN_ReadNewAppMsg(Info.MoreAddrInfo moreAddrInfo){
		int status = ErrorCode.SUCCESS;
		// 280 data bytes plus 4 spare; here the reader's return value is treated as a length, not
		// only a status.
		byte []addrMsg = new byte[280+4];
		status = mReader.ReadNewAppMsg(addrMsg);
		// Parses only when the reader reports at least 280; smaller values, including zero and
		// negative error codes, are returned unchanged.
		if(status>=280){
			// The length given to the parser is read big-endian from the first two bytes: 0x01,
			// 0x18 give 1*256+24 = 280.
			status = Common.parseMoreAddrInfo(moreAddrInfo, addrMsg,addrMsg[0]*256+addrMsg[1]);
		}
		return status;
	}
	
	@Override
	public int SDT_ReadNewAppMsg(byte[] textMsg){
		return mReader.ReadNewAppMsg(textMsg);
	}
	
	@Override
	public int SDT_GetSAMID(byte[] samId) {
		return mReader.GetSamId(samId);
	}

	@Override
	public int SDT_GetSAMIDToStr(Info.SAMIDInfo samidInfo) {
		int status = ErrorCode.SUCCESS;
		byte []samId = new byte[16];
		status = mReader.GetSamId(samId);
		// Only a positive return from GetSamId is parsed; SUCCESS (0) and negative codes are
		// returned as is and leave samidInfo untouched.
		if(status>ErrorCode.SUCCESS){
			status = Common.parseSAMID(samidInfo, samId);
		}
		return status;
	}
	
	@Override
	public int SDT_GetSAMStatus() {
		return mReader.GetSamStatus();
	}
	
	@Override
	public int SDT_OpenPort() {
		// Every SDT_OpenPort overload and SDT_ClosePort return the not-supported code (-15)
		// without opening or closing anything.
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int SDT_OpenPort(String portName, int baudRate) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	

	@Override
	public int SDT_OpenPort(BluetoothDevice device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int SDT_ClosePort() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_Authenticate() {
		return mReader.Authenticate();
	}

	@Override
	public int RTN_TypeACpuActive() {
		return mReader.CPUCardActive();
	}

	@Override
	public int RTN_TypeACpuAPDU(byte[] inbuffer, byte[] outbuffer) {
		return mReader.CPUCardAPDU(inbuffer, outbuffer);
	}

	@Override
	public int RTN_TypeAReadBlockEncy(byte byBlock, byte byLen, byte byMode, byte[] uid, byte[] baData) {
		return mReader.ReadBlockEncy(byBlock, byLen, byMode, uid, baData);
	}

	@Override
	public int RTN_TypeAWriteBlockEncy(byte byBlock, byte byLen, byte byMode, byte[] uid, byte[] baData) {
		return mReader.WriteBlockEncy(byBlock, byLen, byMode, uid, baData);
	}

	@Override
	public int RTN_TypeAReadBCardCID(byte[] cid) {
		return mReader.getCIDByACardCMD(cid);
	}

	@Override
	public int RTN_TypeASearch() {
		return mReader.typeAFindCard();
	}

	@Override
	public int RTN_TypeACpuDeactive() {
		return mReader.CPUCardDeactive();
	}
	
	@Override
	public int RTN_TypeAReadCID(byte[] cid){
		return mReader.typeAReadCID(cid);
	}
	
	@Override
	public int RTN_TypeAGetMcuVersion(byte[] version) {
		return mReader.typeAReadVersion(version);
	}
	
	@Override
	public int RTN_TypeACloseFieldStrength() {
		return mReader.closeFieldStrength();
	}
	
	@Override
	public int RTN_TypeAReadUltraLightCard(byte page, byte[] baData) {
		return mReader.readMifareUL(page,baData);
	}
	
	@Override
	public int RTN_TypeAWriteUltraLightCard(byte page, byte[] baData) {
		return mReader.writeMifareUL(page,baData);
	}
	
	@Override
	public int RTN_OpenSAM() {
		
		// SAM and PSAM control is not handled by this implementation; each of these methods
		// returns -15.
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_CloseSAM() {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_SetSAMPower(int status) {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_ResetSAM() {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_ATRS(byte byteVcc, byte byteFreq, byte byteProtocol, byte[] responseAPDU) {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_PowerOff() {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_SendCmd(byte[] inbuffer, int lenin, byte[] outbuffer, int lenout) {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int SDT_FindIDCard(byte[] cardSn) {
		return  mReader.findIDCard(cardSn);
	}
	
	@Override
	public int SDT_SelectIDCard(byte[] cardUid) {
		return mReader.selectIDCard(cardUid);
	}
	
	@Override
	public int SDT_ReadIINSNDN(byte[] cardUid) {
		return mReader.getIDCardCID(cardUid);
	}

	@Override
	public int smartLockGetIMEI(byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int smartLockOpen(int channel, byte timeUnit, byte timeLength) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeABeepLed(boolean onoff, boolean led, int times) {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeASetMcuSleep() {
		
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public Bitmap RTN_DecodeWlt(byte[] wltData){
		// Static decoding that needs neither reader nor frame, so it works before setFrame.
		return DecodePhoto.RTN_DecodeWlt(wltData);
	}

	@Override
	public void RTN_DecodeBaseMsg(byte[] textMsg,Info.IDCardInfo idCardInfo){
		Common.RTN_DecodeBaseMsg(textMsg,idCardInfo);
	}

	@Override
	public Info.IDCardInfo DecodeBaseMsg(byte[] textMsg) {

		return Common.DecodeBaseMsg(textMsg);
	}
	
	@Override
	public Info.IDCardInfo DecodeBaseFPMsg(byte[] textMsg) {

		return Common.DecodeBaseFPMsg(textMsg);
	}
	
	@Override
	public void writeLog(String log){
		// Suppressed unless debug is on; ReaderLog opens its file only on the first write that
		// gets through.
		if(isDebug())
			ReaderLog.getInstance().writeLog(log);
	}
	
	@Override
	public String getSDKVersion() {
		return "V2.5.7";
	}

	@Override
	public String getPortName() {
		// Port settings are not kept here: the getter returns null and the setters below do
		// nothing.
		return null;
	}

	@Override
	public void setPortName(String port) {

	}

	@Override
	public int getBaudrate() {
		// The returned value is the not-supported code -15, not a baud rate.
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public void setBaudrate(int baudrate) {

	}

	@Override
	public void SDT_SetPortParam(String portName, int baudrate) {

	}

	@Override
	public int RTN_TypeAAuth(byte byBlock, byte byLen, byte byMode, byte[] uid) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAReadBlock(byte addr, byte num, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAWriteBlock(byte length, byte block, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAReadValue(byte addr, byte mode, byte[] value) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAWriteValue(byte type, byte addr, byte[] value) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAChangeValue(byte cmd, byte sourceBlock, byte goalBlock, byte[] value) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeATransferResume(byte cmd, byte block, byte data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAWriteControl(byte sector_index, byte authmode, byte[] authKey_Sector, byte[] nfcaccess, byte[] authKey_Sector_write) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int SDT_OpenPort(UsbManager usbManager, UsbDevice device){
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int setReadPackInterval(int ms) {
		int status = 0;
		// Returns 0 without doing anything when no frame is set; otherwise the frame's own result.
		if(mFrame!=null)
			status = mFrame.setReadPackInterval(ms);
		return status;
	}

}
