/*
 * Declares the operations a card-reader wrapper exposes: Type A card search, authentication,
 * block, value and CPU APDU access, ID card reading and decoding, SAM and PSAM control, and port
 * setup and logging. Most calls return an int status. In the serial implementation, negative
 * values report either a port failure or an error code taken from the reader's reply. A port must
 * be opened through one of the SDT_OpenPort overloads before card commands can reach the device,
 * and SDT_ClosePort releases it.
 */
package com.evtator.plsy.reader.sdk.intf;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.common.Info;

public interface IReader {


	/**
	 * 内部类型A卡操作
	 */
	String SDKVersion ="V2.5.7";
	int RTN_TypeASearch();//搜卡
	int RTN_TypeAAuth(byte block, byte key_select, byte key_index, byte[] key);//身份验证
	int RTN_TypeAReadBlock(byte block, byte key_select, byte[] data_buffer);
	int RTN_TypeAWriteBlock(byte block, byte key_select, byte[] data_buffer);

	int RTN_TypeAChangeValue(
			byte cBlockIndex, byte cAuthmode, byte cKeyIndex, byte[] lValue);
	int RTN_TypeABeepLed(boolean beep, boolean led, int interval);
	int RTN_TypeAReadCID(byte[] pDatabuff);

	int RTN_TypeACpuActive( );
	int RTN_TypeACpuDeactive();
	int RTN_TypeACpuAPDU(byte[] inbuffer, byte[] outbuffer);

	int RTN_TypeAGetMcuVersion(byte[] outbuffer);
    int RTN_TypeASetMcuSleep();
    int RTN_TypeACloseFieldStrength();
    Info.IDCardInfo DecodeBaseMsg(byte[] stu);
    Info.IDCardInfo DecodeBaseFPMsg(byte[] stu);
    Bitmap RTN_DecodeWlt(byte[] wlt);

    int RTN_TypeAWriteUltraLightCard(byte address, byte[] data);
    int RTN_TypeAReadUltraLightCard(byte address, byte[] data_buffer);

    int RTN_OpenSAM();
    int RTN_CloseSAM();
    int RTN_ResetSAM();
    /**
     * The serial implementation accepts only 0 and 1 here and returns a parameter error for any
     * other value without contacting the reader.
     */
    int RTN_SetSAMPower(int on);
    void RTN_DecodeBaseMsg(byte[] stu, Info.IDCardInfo idCardInfo);

	int smartLockOpen(int bluetooth_fd,byte cmd,byte EXT_add);
	int smartLockGetIMEI(byte[] out_buffer);

	int RTN_TypeAReadValue(byte cBlockIndex, byte cAuthmode, byte[] databuff);

	int RTN_TypeAWriteValue(byte cBlockIndex, byte cAuthmode, byte[] databuff);

	int RTN_TypeATransferResume(byte cBlockIndex, byte cAuthmode, byte cType);

	int RTN_TypeAWriteControl(byte sector_index, byte authmode, byte[] authKey_Sector, final byte[] nfcaccess, byte[] authKey_Sector_write);

	int RTN_TypeAReadBlockEncy(byte block, byte key_select, byte key_index, byte[] key, byte[] data_buffer);

	int RTN_TypeAWriteBlockEncy(byte block, byte key_select, byte key_index, byte[] key, byte[] data_buffer);

	int RTN_TypeAReadBCardCID(byte[] data_buffer);

	int RTN_Authenticate();
	int RTN_ReadBaseMsg(Info.IDCardInfo idCardInfo);
	int RTN_ReadBaseFPMsg(Info.IDCardInfo idCardInfo);
	int RTN_ReadNewAppMsg(Info.MoreAddrInfo addrInfo);

	int SDT_GetSAMIDToStr(Info.SAMIDInfo samIdInfo);

    String getSDKVersion();
    /**
	 * 端口操作 (开发者自定义接口)
	 */
    int SDT_OpenPort(BluetoothDevice device);
    int SDT_OpenPort();
    /**
     * Although the second parameter is named nPort, the serial implementation stores it as the
     * baud rate before opening the port.
     */
    int SDT_OpenPort(String portName,int nPort);
	int SDT_ClosePort();

	/**
	 * 内部PSAM卡操作  (开发者自定义接口)
	 */
	int RTN_PSAMCard_ATRS(byte p, byte T0, byte TD, byte[] data_buffer);
	int RTN_PSAMCard_SendCmd(byte[] inbuffer, int lenin, byte[] outbuffer, int lenout);
	int RTN_PSAMCard_PowerOff();

	int SDT_ReadNewAppMsg(byte[] stu);
	int SDT_ReadBaseMsg(byte[] stu);
	int SDT_ReadBaseFPMsg(byte[] stu);

	//跟非接触卡操作有关 apdu接口 寻卡 选卡 读取身份证信息
	int SDT_FindIDCard(byte[] pucManaInfo);
	int SDT_SelectIDCard(byte[] pucManaMsg);
	int SDT_ReadIINSNDN(byte []pucMsg);

	// 设置串口参数
	void SDT_SetPortParam(String portName,int baudRate);

	// 设置debug
	void setDebug(boolean debug);
	boolean isDebug();

	// 管理SAM
	int SDT_GetSAMStatus();
	int SDT_GetSAMID(byte[] iSAMID);

	int setReadPackInterval(int ms);
	void writeLog(String line);

	String getPortName();
	int getBaudrate();
	void setPortName(String portname);
	void setBaudrate(int baudrate);

	int SDT_OpenPort(UsbManager usbManager, UsbDevice usbDevice);
}
