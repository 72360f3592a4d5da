/*
 * Adapts the IReader interface to a USB card reader by forwarding each call to the static wrappers
 * in CCIDReader, which turn raw status words into 0 or an ErrorCode. ID card reads (type B) fill
 * fixed-size buffers that Common then parses, while type A block and value operations check
 * address, sector and key or command ranges before any reader access. SDT_OpenPort opens the main
 * reader by name and the SAM is opened separately under a second name. The only state held here is
 * the debug flag; the serial, Bluetooth and UsbManager variants report NotSupported or do nothing.
 */
package com.evtator.plsy.reader.sdk.ccid;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;
import com.evtator.plsy.reader.sdk.intf.IReader;

public class CCIDImpl implements IReader {
	
	private static final String TAG = "CCIDImpl";
	
	/**
	 * Read only through isDebug() and written only through setDebug(); nothing else in this class
	 * consults it.
	 */
	private boolean isDebug = false;
	
	private static final String mStrReaderName = "Evtator Card Reader 00 00";//读卡器名称
	private static final String mStrSamReaderName = "Evtator Card Reader 00 01";//读卡器名称1
	
	public static final byte[] A20_CMD_CLOSE_FIELD = { (byte)0xFF, (byte)0x97, (byte)0x10, (byte)0x12, (byte)0x00 };
	public static final byte[] A20_CMD_MCU_SLEEP   = { (byte)0xFF, (byte)0x97, (byte)0x10, (byte)0x15, (byte)0x00 };

	@SuppressWarnings("unused")
	@Override
	public int SDT_OpenPort() {
		
		// When authorization depends on the device model and the model is UNKNOWN, the method
		// returns -103 without touching the reader.
		if(Common.authWay.equals(AuthWay.BY_DEVMODEL) && DeviceInfo.getDeviceModel().equals(DeviceModel.UNKNOWN)){
			return -103;
		}
		
		// A nonzero result means the open failed; it skips the MCU check and is returned
		// unchanged.
		int ret = CCIDReader.findAndOpenReader(mStrReaderName);
		if(ret ==0 && Common.authWay.equals(AuthWay.BY_MCUVERSION)){
			//mcu版本做为验证依据时，读取不一定一次成功，重试三次
			for(int i=0; i<3; i++){
				// A positive result is the version itself and any value of 0 or below is a
				// failure. The loop makes up to three reads with 100 ms between them, and after
				// three failures the method closes the reader and returns -104.
				ret = CCIDReader.typeAGetMcuVersion(null);//ret为版本号     		
		   		if (ret <= 0) {
		   			ret = -104;
		   		} else {
		            return 0;
		   		}
		   		
		   		SystemClock.sleep(100);
			}
			// Reached only after three failed version reads, so the reader is not left open; ret
			// is -104 at this point.
			CCIDReader.closeReader();
		}
		
		return ret;
	}

	@SuppressWarnings("unused")
	@Override
	public int SDT_ClosePort() {
		int ret = CCIDReader.closeReader();
		
		return ret;
	}

	@Override
	public int SDT_GetSAMStatus() {
		
		// The wrapper maps a low status byte of 0x90 to 0 and anything else to
		// ResponseStateWordErr.
		int ret = CCIDReader.typeBGetSAMStatus();
		
		return ret;
	}

	@Override
	public int SDT_GetSAMID(byte[] samID) {
		// The native result is returned raw, with no status-word mapping.
		int ret = CCIDReader.typeBGetSAMID(samID);
		
		return ret;
	}

	@Override
	public int SDT_GetSAMIDToStr(Info.SAMIDInfo SAMIDInfo) {
		int errCode = 0;
		// Common.parseSAMID runs only when the native call returns a positive value; 0 or a
		// negative value is returned as is, without parsing.
		byte[] samid = new byte[16];
		errCode = CCIDReader.typeBGetSAMID(samid);
        
        if(errCode > 0)
        {
            errCode = Common.parseSAMID(SAMIDInfo, samid);
        }

        return errCode;
	}

	@Override
	public int SDT_FindIDCard(byte[] pRBuffer) {
		return CCIDReader.typeBFindCard(pRBuffer);
	}

	@Override
	public int SDT_SelectIDCard(byte[] pCHMsg) {
		return CCIDReader.typeBSelectCard(pCHMsg);
	}

	@Override
	public int SDT_ReadIINSNDN(byte[] pCardNo) {
		return CCIDReader.typeBReadCardNo(pCardNo);
	}

	@Override
	public int SDT_ReadBaseMsg(byte[] pCHMsg) {
		return CCIDReader.typeBReadBaseMsg(pCHMsg);
	}

	@Override
	public int SDT_ReadBaseFPMsg(byte[] pCHMsg) {
		return CCIDReader.typeBReadBaseFPMsg(pCHMsg);
	}

	@Override
	public int SDT_ReadNewAppMsg(byte[] pBuffer) {
		return CCIDReader.typeBReadNewAppMsg(pBuffer);
	}

	@Override
	public int RTN_SetSAMPower(int iOnOff) {
		return CCIDReader.typeBSetSAMPower(iOnOff);
	}

	@Override
	public int RTN_Authenticate() {
		int ret = 0;
		// Sizes follow the native contract of 4 bytes for find and 8 bytes for select; their
		// contents are discarded and only the outcome matters.
		byte[] pRBuffer = new byte[4];
		byte[] pCHMsg = new byte[8];
		
		// Finding must come before selecting. typeBFindCard gives 0 for status 0x9F, FindBCardFail
		// for 0x80 (no card) and ResponseStateWordErr otherwise; any negative result is reported
		// as FindBCardFail.
		ret = CCIDReader.typeBFindCard(pRBuffer);
		if (ret <0) {
			return ErrorCode.ErrCodeCommon_E_FindBCardFail;
		}
		ret = CCIDReader.typeBSelectCard(pCHMsg);
		if (ret <0) {
			return ErrorCode.ErrCodeCommon_E_SelectBCardFail;
		}
	    
		return 0;		
	}

	@Override
	public int RTN_ReadBaseMsg(Info.IDCardInfo pIDInfo) {
		int ret = 0;
		// 1300 bytes matches what the native base-message read fills.
		byte[] pCHMsg = new byte[1300];
		
		ret = CCIDReader.typeBReadBaseMsg(pCHMsg);
		// A nonzero result means the status word was not 0x90, so the buffer is not parsed.
		if (ret != 0) {
			return ret;
		}
		ret = Common.ParseBaseData(pCHMsg, pIDInfo);
		return ret;
	}

	@Override
	public int RTN_ReadBaseFPMsg(Info.IDCardInfo pIDInfo) {
		int ret = 0;
		// 2400 bytes matches what the native base-plus-fingerprint read fills.
		byte[] pCHMsg = new byte[2400];
		
		ret = CCIDReader.typeBReadBaseFPMsg(pCHMsg);
		if (ret != 0) {
			return ret;
		}
		ret = Common.ParseBaseFPData(pCHMsg, pIDInfo);
		return ret;
	}

	@Override
	public int RTN_ReadNewAppMsg(Info.MoreAddrInfo pNewAppInfo) {
		int ret = 0;
		// 284 bytes is the native buffer size; the wrapper accepts status 0x90 or 0x91 as success.
		byte[] pCHMsg = new byte[256+28];
		
		ret = CCIDReader.typeBReadNewAppMsg(pCHMsg);
		if (ret != 0) {
			return ret;
		}
		
		// length is stored little-endian in the first two bytes
		int DataLen = (pCHMsg[0] & 0xFF) + (pCHMsg[1] & 0xFF) * 256;
		// Example: leading bytes 0x2C, 0x01 give 44 + 1*256 = 300, which is passed with the whole
		// buffer for parsing.
		ret = Common.parseMoreAddrInfo(pNewAppInfo, pCHMsg, DataLen);
		return ret;
	}

	@Override
	public int RTN_TypeASearch() {
		int ret = 0;
		
		// Returns a card class taken from the one-byte tag: 0 gives 4, 8 gives 1, 24 gives 3, any
		// other tag with bit 0x20 set gives 2, and everything else gives 0; a non-0x90 status
		// gives ResponseStateWordErr.
		ret = CCIDReader.typeASearch();
		return ret;
	}

	@Override
	public int RTN_TypeAReadCID(byte[] CardSN) {
		int ret = 0;
		
		ret = CCIDReader.typeAReadCID(CardSN);
		return ret;
	}

	@Override
	public int RTN_TypeACpuActive() {
		int ret = 0;
        int errCode = 0;
		// 34 bytes is the ATR size the native call fills; the ATR is discarded here.
		byte[] ATR = new byte[34];
		    
		errCode = CCIDReader.typeACpuActive(ATR);
        // Only a negative code is passed on; 0 and any positive code both become 0.
        if (errCode < 0)
        {    
            ret = errCode;
        }  

        return ret;	
	}

	@Override
	public int RTN_TypeACpuDeactive() {
		int ret = 0;
        int errCode = 0;
        
        errCode = CCIDReader.typeACpuDeactive();
        if (errCode != 0)
        {
            ret = errCode;
        }

        return ret;	
	}

	@Override
	public int RTN_TypeAGetMcuVersion(byte[] McuVer) {
		int ret = 0;
        int errCode = 0;
  
		// Raw native result: a positive value is the version, which is the same test SDT_OpenPort
		// applies.
		errCode = CCIDReader.typeAGetMcuVersion(McuVer);
        
        ret = errCode;
        
        return ret;	
	}

	@Override
	public int RTN_TypeACloseFieldStrength() {
		int ret = 0;
		int errCode = 0;
        
		errCode = CCIDReader.typeAOffFieldStrength();
        if (errCode != 0)
        {
            ret = errCode;
        }

        return ret;
	}

	@Override
	public int RTN_TypeASetMcuSleep() {
		int ret = 0;
		int errCode = 0;
	        
		errCode = CCIDReader.typeASetMcuSleep();
	    if (errCode !=0)
	    {
	        ret = errCode;
	    }

	    return ret;
	}

	@Override
	public int RTN_TypeACpuAPDU(byte[] InData, byte[] OutData) {
		int ret = 0;
		
		// Lengths are taken from the arrays, so all of InData is sent and the full capacity of
		// OutData is offered; a null array throws NullPointerException before the native call.
		ret = CCIDReader.typeACpuAPDU(InData, InData.length, OutData, OutData.length);
		
		return ret;
	}

	@Override
	public int RTN_TypeAReadBlockEncy(byte btAddr, byte btSectorNum,
			byte btKeyType, byte[] pPassword, byte[] pBuffer) {
		int ret = 0;
		
		// A block address above 0x3F (63) or a sector number above 3 is rejected before reaching
		// the card; for example, btAddr 0x40 returns BlockNoErr.
		if ((btAddr > 0x3F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		// Only the key-type bytes 0x60 and 0x61 are accepted.
		if ((btKeyType != 0x60) && (btKeyType != 0x61))
		{
		    return ErrorCode.ErrCodeCommon_E_EncyTypeErr;//密钥类型错误
		}
		
		// The read wrapper returns the native code raw, unlike the write wrapper, which maps
		// status 0x90 to 0.
		ret = CCIDReader.typeAReadBlockEncy(btAddr, btSectorNum, btKeyType, pPassword, pBuffer);
		
		return ret;
	}

	@Override
	public int RTN_TypeAWriteBlockEncy(byte btAddr, byte btSectorNum,
			byte btKeyType, byte[] pPassword, byte[] pBuffer) {
		int ret = 0;
		
		if ((btAddr > 0x3F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		if ((btKeyType != 0x60) && (btKeyType != 0x61))
		{
		    return ErrorCode.ErrCodeCommon_E_EncyTypeErr;//密钥类型错误
		}
		
		ret = CCIDReader.typeAWriteBlockEncy(btAddr, btSectorNum, btKeyType, pPassword, pBuffer);
		
		return ret;
	}

	@Override
	public int RTN_TypeAAuth(byte btAddr, byte btSectorNum, byte btKeyType,
			byte[] pPassword) {
		int ret = 0;
		
		if ((btAddr > 0x3F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		if ((btKeyType != 0x60) && (btKeyType != 0x61))
		{
		    return ErrorCode.ErrCodeCommon_E_EncyTypeErr;//密钥类型错误
		}
		
		ret = CCIDReader.typeAAuth(btAddr, btSectorNum, btKeyType, pPassword);
		
		return ret;
	}

	@Override
	public int RTN_TypeAReadBlock(byte btAddr, byte btSectorNum, byte[] pBuffer) {
		int ret = 0;
		
		// This path needs no key type; only the address and sector are checked.
		if ((btAddr > 0x3F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		
		ret = CCIDReader.typeAReadBlock(btAddr, btSectorNum, pBuffer);
		
		return ret;
	}

	@Override
	public int RTN_TypeAWriteBlock(byte btAddr, byte btSectorNum, byte[] pBuffer) {
		int ret = 0;
		
		if ((btAddr > 0x3F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		
		ret = CCIDReader.typeAWriteBlock(btAddr, btSectorNum, pBuffer);
		
		return ret;
	}

	@Override
	public int RTN_TypeAReadValue(byte btAddr, byte btSectorNum, byte[] pValue) {
		int ret = 0;
		
		// Value operations allow a smaller address range, up to 0x0F (15); for example, btAddr
		// 0x10 is rejected here even though block reads accept it.
		if ((btAddr > 0x0F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		
		ret = CCIDReader.typeAReadValue(btAddr, btSectorNum, pValue);
		
		return ret;
	}

	@Override
	public int RTN_TypeAWriteValue(byte btAddr, byte btSectorNum, byte[] pValue) {
		int ret = 0;
		
		if ((btAddr > 0x0F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		
		ret = CCIDReader.typeAWriteValue(btAddr, btSectorNum, pValue);
		
		return ret;
	}

	@Override
	public int RTN_TypeAChangeValue(byte btAddr, byte btSectorNum,
			byte btCommand, byte[] pValue) {
		int ret = 0;
		
		if ((btAddr > 0x0F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		// Only command bytes 0xC0 and 0xC1 are accepted; any other value returns -102.
		if ((btCommand != (byte)0xC0) && (btCommand != (byte)0xC1))
		{
		    return -102;//命令类型错误
		}
		
		ret = CCIDReader.typeAChangeValue(btAddr, btSectorNum, btCommand, pValue);
		
		return ret;
	}

	@Override
	public int RTN_TypeATransferResume(byte btAddr, byte btSectorNum,
			byte btCommand) {
		int ret = 0;
		
		if ((btAddr > 0x0F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		if ((btCommand != (byte)0xC0) && (btCommand != (byte)0xC1))
		{
		    return -102;//命令类型错误
		}
		
		ret = CCIDReader.typeATransferResume(btAddr, btSectorNum, btCommand);
		
		return ret;
	}

	@Override
	public int RTN_TypeAWriteControl(byte btAddr, byte btSectorNum,
			byte[] pNewKeyA, byte[] pNewKeyB, byte[] pAccessBuffer) {
		int ret = 0;
		
		if ((btAddr > 0x0F) || (btSectorNum >3))
		{
		    return ErrorCode.ErrCodeCommon_E_BlockNoErr;//地址错误
		}
		
		// Builds a 16-byte block with key A in bytes 0–5, key B in bytes 6–11 and the access bytes
		// in 12–15; shorter source arrays make arraycopy throw.
		byte[] pBuffer = new byte[16];
		System.arraycopy(pNewKeyA, 0, pBuffer, 0, 6);
		System.arraycopy(pNewKeyB, 0, pBuffer, 6, 6);
		System.arraycopy(pAccessBuffer, 0, pBuffer, 12, 4);
		
		ret = CCIDReader.typeAWriteControl(btAddr, btSectorNum, pBuffer);
		
		return ret;
	}

	@Override
	public int RTN_OpenSAM() {
		int ret = 0;
		
		// The SAM is reached under the second reader name, separate from the one used in
		// SDT_OpenPort.
		ret = CCIDReader.openSamReader(mStrSamReaderName);
		return ret;
	}

	@Override
	public int RTN_CloseSAM() {
		int ret = 0;
		
		ret = CCIDReader.closeSAMReader();
		return ret;	
	}

	@Override
	public int RTN_ResetSAM() {
		
		int ret = 0;
		
		ret = CCIDReader.resetSAMReader();
		return ret;
	}

	@Override
	public int RTN_PSAMCard_ATRS(byte btvol, byte btPtl,
			byte btFIndex, byte[] pATCbuf) {
		int ret = 0;
		
		// Opens the SAM reader the same way RTN_OpenSAM does; none of the four parameters is
		// passed on, so pATCbuf is left untouched.
		ret = CCIDReader.openSamReader(mStrSamReaderName);
		return ret;
	}

	@Override
	public int RTN_PSAMCard_SendCmd(byte[] pCommand, int iCmdLen,
			byte[] pRespond, int iRespLen) {
		int ret = 0;
		
		// The caller supplies the lengths, and the wrapper maps status 0x90 to 0.
		ret = CCIDReader.samTransmit(pCommand, iCmdLen, pRespond, iRespLen);
		return ret;		
	}

	@Override
	public int RTN_PSAMCard_PowerOff() {
		int ret = 0;
		
		// Powering off uses the same native close as RTN_CloseSAM.
		ret = CCIDReader.closeSAMReader();
		return ret;
	}

	@Override
	public int RTN_TypeAReadUltraLightCard(byte btPageNum, byte[] pBuffer) {
		// The wrapper needs pBuffer to hold at least 16 bytes, sends one read command and copies
		// 16 response bytes when the status byte at offset 16 is 0x90.
		return CCIDReader.typeAReadUltraLightCard(btPageNum, pBuffer);
	}

	@Override
	public int RTN_TypeAWriteUltraLightCard(byte btPageNum, byte[] pValue) {
		// The wrapper needs at least 4 bytes in pValue and writes exactly the first four.
		return CCIDReader.typeAWriteUltraLightCard(btPageNum, pValue);
	}

	@Override
	public void RTN_DecodeBaseMsg(byte[] szBuffer, Info.IDCardInfo pIDInfo) {
		// Decoding is handled entirely by Common and makes no reader access.
		Common.RTN_DecodeBaseMsg(szBuffer, pIDInfo);
	}

	@Override
	public Bitmap RTN_DecodeWlt(byte[] pWltmsg) {
		return DecodePhoto.RTN_DecodeWlt(pWltmsg);
	}

	@Override
	public Info.IDCardInfo DecodeBaseMsg(byte[] pCHMsg) {
		return Common.DecodeBaseMsg(pCHMsg);
	}

	@Override
	public Info.IDCardInfo DecodeBaseFPMsg(byte[] pCHMsg) {
		return Common.DecodeBaseFPMsg(pCHMsg);
	}

	@Override
	public void writeLog(String message) {
	}

	@Override
	public boolean isDebug() {
		return isDebug;
	}

	@Override
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * Serial-port opening is not supported by this USB implementation; the related setters below
	 * do nothing.
	 */
	@SuppressWarnings("unused")
	@Override
	public int SDT_OpenPort(String comPort, int baudrate) {
		//不支持蓝牙或者串口相关的方法
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@SuppressWarnings("unused")
	@Override
	public int SDT_OpenPort(BluetoothDevice Device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@SuppressWarnings("unused")
	@Override
	public void SDT_SetPortParam(String comPort, int baudrate) {
		
	}

	@Override
	public int getBaudrate() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public String getPortName() {
		return null;
	}

	@Override
	public void setBaudrate(int baudrate) {
		
	}

	@Override
	public void setPortName(String portName) {
		
	}

	@Override
	public String getSDKVersion() {
		return "V2.5.7";
	}

	@SuppressWarnings("unused")
	@Override
	public int RTN_TypeABeepLed(boolean isLedBlue, boolean isLedYellow,
			int groupCount) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@SuppressWarnings("unused")
	@Override
	public int smartLockGetIMEI(byte[] result) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@SuppressWarnings("unused")
	@Override
	public int smartLockOpen(int lockType, byte ChargeYear, byte ChargeMonth) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@SuppressWarnings("unused")
	@Override
	public int SDT_OpenPort(UsbManager usbManager, UsbDevice device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@SuppressWarnings("unused")
	@Override
	public int RTN_TypeAReadBCardCID(byte[] CardSN) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@SuppressWarnings("unused")
	@Override
	public int setReadPackInterval(int interval) {
		// Reports success without storing or applying the interval.
		return 0;
	}
}
