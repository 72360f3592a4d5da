/*
 * Sends reader commands through the shared IFrame and turns each reply into a result code. Each
 * public method builds a small command buffer, sends it with typeASendFrame or typeBSendFrame, and
 * reads one or more replies into a local buffer. It then checks a status byte and returns 0, a
 * positive length or a negative ErrorCode value. Type B replies hold their status at offset 2 and
 * their payload from offset 3. Most type A replies hold their status in byte 0 and their payload
 * from offset 2. mFrame must be set through setFrame before any command, because every command
 * uses it without a null check.
 */
package com.evtator.plsy.reader.sdk.common;

import android.os.SystemClock;
import android.util.Log;

import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;
import com.evtator.plsy.reader.sdk.transfer.intf.IUSBTransfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Every method shares mFrame and none is synchronized, so each one assumes its send and receive
 * pair is not interleaved with another command on the same frame.
 */
public class CommonReader {
	private static final String TAG = "CommonReader";
	/**
	 * Stays null until setFrame is called, so any command issued before that throws
	 * NullPointerException.
	 */
	protected IFrame mFrame = null;

	/**
	 * These are type A reply status bytes, compared against byte 0 of the reply; most methods map
	 * A_ACK_FAIL to a method-specific ErrorCode.
	 */
	protected static final byte A_ACK_SUCCESS = 0x56;// 通讯成功
	protected static final byte A_ACK_FAIL = 0x71;// 通讯失败
	/**
	 * CPUCardAPDU checks this limit before any framing and returns
	 * ErrCodeCommon_E_APDULengthTooLong for longer commands.
	 */
	private static final int MaxAPDULength = 261;// APDU指令的最大长度
	protected static final int REPORT_SIZE = 64;        //包传送大小

	/**
	 * CPUCardAPDU uses the length of TypeAHeader (2) in its payload-size arithmetic.
	 */
	protected static final byte[] TypeAHeader = new byte[] { (byte) 0x55, (byte) 0xAA };
	protected static final byte[] TypeBHeader = new byte[] {};

	/**
	 * Controls Log output and ReaderLog writes. Several methods save this flag, force it to true
	 * around printBytesArr, and then restore it.
	 */
	private boolean is_debug = false;


	public boolean isIs_debug() {
		return is_debug;
	}

	public void setIs_debug(boolean is_debug) {
		this.is_debug = is_debug;
	}

	public IFrame getFrame() {
		return mFrame;
	}

	public void setFrame(IFrame mFrame) {
		this.mFrame = mFrame;
	}

	/**
	 * 记录日志
	 * @param logStr
	 * Return: none
	 */
	private void writeLog(String logStr)
	{
		if ( isIs_debug() )
		{
			ReaderLog.getInstance().writeLog(logStr);
		}
	}


	/**
	 * 得到SAM卡状态
	 * Return: 0 成功，<0 失败
	 */
	public int GetSamStatus() {
		// Sends two zero bytes. The status at reply offset 2 decides the result: 0x90 gives 0, and
		// anything else gives ErrCodeCommon_E_ResponseStateWordErr.
		if ( is_debug)
			Log.d(TAG, "GetSamStaus()");

		int samResult;// 返回值
		byte sbuf[] = new byte[2];
		byte rbuf[] = new byte[64];

		// A negative result from the send or the receive is returned unchanged, so the caller sees
		// the framing layer's own error code.
		samResult = mFrame.typeBSendFrame(sbuf);
		if(samResult<0){
			return samResult;
		}

		samResult = mFrame.typeBRecvFrame(rbuf, true);
		if(samResult<0){
			return samResult;
		}

		ByteBuffer buf = ByteBuffer.wrap(rbuf);

		buf.get();
		buf.get();
		byte Status = buf.get();
		if(Status == (byte)0x90){
			samResult = 0;
		}else{
			samResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
		writeLog("GetSamStatus return " + samResult + "\r\n");
		if ( is_debug )
		{
			Log.d(TAG, "" + samResult + " result=" + Status);
		}
		return samResult;
	}

	/**
	 * Name: GetSamId
	 * Func: 得到SAM卡ID
	 * @param outSamId(SAMID)		返回SAM ID号						格式是字节数组
	 * @return Error code ：if > 0 success else  failed
	 */
	public int GetSamId(byte[] outSamId) {
		if ( is_debug)
			Log.d(TAG, "");

		byte sbuf[] = new byte[2];
		byte rbuf[] = new byte[64];

		int samResult;// 返回值
		samResult = mFrame.typeBSendFrame(sbuf);
		if(samResult<0){
			return samResult;
		}

		samResult = mFrame.typeBRecvFrame(rbuf,true);
		if(samResult<0){
			return samResult;
		}

		// The receive result is the reply length. At least 19 bytes are needed: 3 for the leading
		// bytes and status, plus 16 for the ID that the overload below reads as two shorts and
		// three ints (2+2+12 = 16).
		int nRecLen = samResult;
		if ( nRecLen < 19)
		{
			return ErrorCode.ErrCodeCommon_E_DataLen;
		}

		ByteBuffer buf = ByteBuffer.wrap(rbuf);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		buf.get();
		buf.get();
		byte Status = buf.get();

		if(Status == (byte)0x90 ){
			if ( outSamId!= null )
			{
				// The ID is copied only if outSamId is non-null and holds nRecLen - 3 bytes. The
				// length is returned either way, so a 19-byte reply yields 16 even when nothing
				// was copied.
				if ( outSamId.length >= nRecLen -3 )
				{
					buf.get(outSamId, 0, nRecLen-3);
				}
			}

			samResult = nRecLen -3 ;
		}else{
			return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

		writeLog("GetSamId return " + samResult + "\r\n");
		return  samResult;

	}

	/**
	 * Reads the raw ID into a 64-byte scratch buffer and decodes it little-endian: two 16-bit
	 * version fields, then three 32-bit values widened to unsigned longs.
	 */
	public int GetSamId(Info.SAMIDInfo stuSAMID)
	{
		byte tmpSamId[] = new byte[64];
		short CRNVersion[] = new short[2];
		int SAMID[] = new int[3];				//SAMID
		long SAMLongId[] = new long[3];

		int nret = GetSamId(tmpSamId);

		if ( nret > 0 )
		{
			ByteBuffer buf = ByteBuffer.wrap(tmpSamId);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			CRNVersion[0] = buf.getShort();
			CRNVersion[1] = buf.getShort();

			SAMID[0] = buf.getInt();
			SAMID[1] = buf.getInt();
			SAMID[2] = buf.getInt();

			SAMLongId[0] = SAMID[0];
			if ( SAMLongId[0] < 0 )
			{
				// Turns a negative int into its unsigned value. For example, -1 becomes 0xFFFFFFFF
				// + (-1) + 1 = 4294967295, the same as masking with 0xFFFFFFFFL.
				SAMLongId[0] = 0xFFFFFFFFL + SAMLongId[0] + 1;
			}

			SAMLongId[1] = SAMID[1];
			if ( SAMLongId[1] < 0 )
			{
				SAMLongId[1] = 0xFFFFFFFFL + SAMLongId[1] + 1;
			}

			SAMLongId[2] = SAMID[2];
			if ( SAMLongId[2] < 0 )
			{
				SAMLongId[2] = 0xFFFFFFFFL + SAMLongId[2] + 1;
			}

			// stuSAMID may be null, in which case the ID is decoded but not stored.
			if ( stuSAMID != null )
			{
				stuSAMID.SAMID = String.format("", CRNVersion[0], CRNVersion[1], SAMLongId[0], SAMLongId[1], SAMLongId[2]);
			}
		}

		// A result of 0 or less leaves stuSAMID untouched and passes GetSamId's code through.
		return nret;
	}


	/**
	 * Logs only while is_debug is set, which is why callers force the flag on. len must not exceed
	 * tmpArr.length.
	 */
	private void printBytesArr(String preStr, byte[] tmpArr, int len)
	{
		if(is_debug){
			String tmpStr = preStr + " : ";
			for(int i=  0; i< len; ++i)
			{
				String nh = String.format("", tmpArr[i]);
				tmpStr = tmpStr + nh;
			}
			Log.e(TAG, tmpStr);
		}
	}
	
	/**
	 * 自动寻身份证卡下的所有卡
	 * @param outData(CardId):卡号    	格式是字节数组
	 * @return
	 */
	public int findIDCard(byte[] outData){
		byte rbuf[] = new byte[2400];
		int findIDResult = 0;
		byte sbuf[] = {0x00, 0x03, 0x20, 0x01, 0x22};
		// The find command is sent once. Replies are then polled until 3000 ms of uptimeMillis
		// have passed.
		findIDResult = mFrame.typeBSendFrame(sbuf);
		if(findIDResult<0){
			return findIDResult;
		}

		long findCard_t = SystemClock.uptimeMillis();
		do{
			findIDResult = mFrame.typeBRecvFrame(rbuf, true);

			// A header check failure counts as "no reply yet". In a do-while, continue still
			// evaluates the time condition, so these retries stop at the deadline.
			if(findIDResult<0 && findIDResult == ErrorCode.ErrCodeCommon_E_CheckHeaderFail)
			{
				continue;
			}
			else if ( findIDResult < 0)
			{
				return findIDResult;
			}

			ByteBuffer buf = ByteBuffer.wrap(rbuf);

			buf.get();
			buf.get();
			byte rspState = buf.get();

			// Status 0x9F means a card was found: 4 bytes from offset 3 are copied, so outData
			// must hold at least 4. Status 0x80 stops polling with ErrCodeCommon_E_FindBCardFail.
			if(rspState == (byte)0x9F){
				findIDResult = 0;
				buf.get(outData, 0, 4);
				break;
			}else if(rspState == (byte)0x80){//未找到卡
				findIDResult = ErrorCode.ErrCodeCommon_E_FindBCardFail;
				break;
			}else{
				// Any other status dumps both buffers and keeps polling. If the deadline passes
				// right after this branch, ErrCodeCommon_E_ResponseStateWordErr is returned.
				boolean debug = is_debug;
				setIs_debug(true);
				printBytesArr("findIDCard send", sbuf, sbuf.length);
				printBytesArr("findIDCard recv", rbuf, findIDResult);
				setIs_debug(debug);
				findIDResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
			}
		}while(SystemClock.uptimeMillis() - findCard_t < 3000);

		// When the loop ends by timeout after header failures, findIDResult still holds
		// ErrCodeCommon_E_CheckHeaderFail, and that value is returned.
		return findIDResult;
	}

	/**
	 * 选卡
	 * @param outData(CardId):卡号 		格式是字节数组
	 * @return
	 */
	public int selectIDCard(byte[] outData){
		if(is_debug)
			Log.d(TAG, "To selectIDCard");
		int selectIDResult;
		byte rbuf[] = new byte[64];
		byte sbuf[] = {0x00, 0x03, 0x20, 0x02, 0x21};

		selectIDResult = mFrame.typeBSendFrame(sbuf);
		if(selectIDResult<0){
			return selectIDResult;
		}

		// This receive loop has no deadline, unlike the one in findIDCard. It ends only on a
		// receive error, on 0x90 (8 bytes from offset 3 are copied, so outData needs 8), or on
		// 0x81.
		while(true){
			selectIDResult = mFrame.typeBRecvFrame(rbuf, true);
			if(selectIDResult<0){
				return selectIDResult;
			}

			ByteBuffer buf = ByteBuffer.wrap(rbuf);

			buf.get();
			buf.get();
			byte rspState = buf.get();
			if(rspState == (byte)0x90){
				selectIDResult =  0;
				buf.get(outData, 0, 8);
				break;
			}else if(rspState==(byte)0x81){	//选卡错误
				selectIDResult = ErrorCode.ErrCodeCommon_E_SelectBCardFail;
				break;
			}else{
				// An unexpected status dumps both buffers and reads the next reply.
				boolean debug = is_debug;
				setIs_debug(true);
				printBytesArr("selectIDCard send", sbuf, sbuf.length);
				printBytesArr("selectIDCard recv", rbuf, selectIDResult);
				setIs_debug(debug);
			}
		}
		return selectIDResult;
	}

	/**
	 * 验证身份证卡（：先找卡再选卡）
	 */
	public int Authenticate()
	{
		// Runs findIDCard and then selectIDCard with local buffers. Both card IDs are discarded;
		// the method returns 0 on success or the first negative code.
		int nret;
		byte cardId[] = new byte[4];
		byte selId[] = new byte[8];

		nret = findIDCard(cardId);
		if ( nret < 0 )
		{
			return nret;
		}

		nret = selectIDCard(selId);

		if ( nret < 0 )
		{
			return nret;
		}

		return nret;
	}


	/**
	 * 身份信息读取
	 * @param outData
	 * @return
	 */
	public int ReadBaseMsg(byte[] outData) {
		if ( is_debug)
		{
			Log.d(TAG, "ReadBaseMsg()");
		}

		byte sbuf[] = new byte[7];

		// On success the method copies the reply length minus 3 into outData, so with this buffer
		// outData must hold up to 1341 bytes.
		byte rbuf[] = new byte[1344];
		int ReadResult;
		long findCard_t = 0;
		sbuf[0] = 55;
		sbuf[1] = 122;	//身份证读取指令为7A00 还有3A00  ；说明:7A：读身份证信息;3A：读身份证卡号
		//只需读个人基本信息固定为7A00  只读卡号则为3A00
		sbuf[2] = 0;
		sbuf[3] = 0;
		sbuf[4] = 0;
		sbuf[5] = 0;
		sbuf[6] = 0;

		ReadResult = mFrame.typeBSendFrame(sbuf);
		if(ReadResult<0)
		{
			return ReadResult;
		}

		findCard_t = SystemClock.uptimeMillis();
		// Waits up to 3000 ms for a first reply while the frame layer reports header read or check
		// failures, sleeping 10 ms between polls.
		long tt_diff = 3000;
		while(true)
		{
			ReadResult = mFrame.typeBRecvFrame(rbuf, true);
			if (ReadResult == ErrorCode.ErrCodeCommon_E_CheckHeaderFail	|| ReadResult == ErrorCode.ErrCodeCommon_E_ReadHeaderFail)
			{
				//尚未收到数据，未超时则继续等待
				if ( SystemClock.uptimeMillis() - findCard_t >= tt_diff )
				{
					return ReadResult;
				}
				SystemClock.sleep(10);
				continue;
			}
			else if ( ReadResult < 0 )
			{
				return ReadResult;
			}

			ByteBuffer buf = ByteBuffer.wrap(rbuf);
			buf.order(ByteOrder.BIG_ENDIAN);
			buf.get();
			buf.get();
			byte rsp_state = buf.get();
			if(rsp_state == (byte)0x90){
				// The payload excludes the two leading bytes and the status. For example, a
				// 1300-byte reply copies 1297 bytes into outData.
				ReadResult = ReadResult - 3;
				buf.get(outData, 0, ReadResult);
				return 0;
			}else if(rsp_state == (byte)0x41 || rsp_state == (byte)0x31 || rsp_state == (byte)0x32)
			{
				//读空剩余数据后返回失败
				ITransfer trans = mFrame.getTrans();
				IUSBTransfer usbTrans = null;
				if ( trans instanceof IUSBTransfer )
				{
					usbTrans = (IUSBTransfer)trans;
				}

				// Only a USB transfer gets the shortened 200 receive timeout for the draining
				// reads, and it is reset to 0 before returning. Other transfers drain with their
				// normal timeout.
				if ( null != usbTrans )
				{
					usbTrans.setTempRecvTimeout(200);
				}

				int reCnt = 0;
				while ( true )
				{
					int reReadResult = mFrame.typeBRecvFrame(rbuf, true);
					if ( isIs_debug() )
					{
						Log.d(TAG, reCnt + " reread is " + reReadResult);
					}

					if ( reReadResult <= 0 )
					{
						if ( null != usbTrans )
						{
							usbTrans.setTempRecvTimeout(0);
						}
						return ErrorCode.ErrCodeCommon_E_ReadBCardFail;
					}
					++ reCnt;
				}
			}else{
				// An unknown status dumps the first 5 command bytes and the reply. The method
				// fails once 2000 ms have passed since the send, and later header waits also use a
				// 2000 ms limit.
				boolean debug = is_debug;
				setIs_debug(true);
				printBytesArr("ReadBaseMsg send", sbuf, 5);
				printBytesArr("ReadBaseMsg recv", rbuf, ReadResult);
				setIs_debug(debug);
				if ( SystemClock.uptimeMillis() - findCard_t >= 2000 )
				{
					return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
				}
				tt_diff = 2000;
			}
		}
	}


	/**
	 * 身份信息（包含指纹信息）读取
	 * @param outData
	 * @return
	 */
	public int ReadBaseFPMsg(byte[] outData) {

		// Follows the same sequence as ReadBaseMsg, but with command byte 123 and a 2368-byte
		// buffer. One 6000 ms limit covers both header waits and unknown statuses, and draining
		// changes no transfer timeout.
		byte sbuf[] = new byte[7];
		byte rbuf[] = new byte[2368];
		int ReadResult;
		long findCard_t = 0;
		sbuf[0] = 55;
		sbuf[1] = 123;	//0x7B读身份证指纹信息
		sbuf[2] = 0;
		sbuf[3] = 0;
		sbuf[4] = 0;
		sbuf[5] = 0;
		sbuf[6] = 0;

		ReadResult = mFrame.typeBSendFrame(sbuf);
		if(ReadResult<0)
		{
			return ReadResult;
		}

		findCard_t = SystemClock.uptimeMillis();
		long tt_diff = 6000;
		while(true)
		{
			ReadResult = mFrame.typeBRecvFrame(rbuf, true);

			if ( ReadResult == ErrorCode.ErrCodeCommon_E_CheckHeaderFail	|| ReadResult == ErrorCode.ErrCodeCommon_E_ReadHeaderFail)
			{
				//尚未收到数据，未超时则继续等待
				if ( SystemClock.uptimeMillis() - findCard_t >= tt_diff )
				{
					return ReadResult;
				}
				SystemClock.sleep(10);
				continue;
			}
			else if ( ReadResult < 0 )
			{
				return ReadResult;
			}

			ByteBuffer buf = ByteBuffer.wrap(rbuf);
			buf.order(ByteOrder.BIG_ENDIAN);

			buf.get();
			buf.get();
			byte rsp_state = buf.get();
			if(rsp_state == (byte)0x90)
			{
				ReadResult = ReadResult - 3;
				buf.get(outData, 0, ReadResult);
				return 0;

			}else if(rsp_state == (byte)0x41 || rsp_state == (byte)0x31 || rsp_state == (byte)0x32)
			{
				//读空剩余数据后返回失败
				int reCnt = 0;
				while ( true )
				{
					int reReadResult = mFrame.typeBRecvFrame(rbuf, true);
					if ( isIs_debug() )
					{
						Log.d(TAG, reCnt + " reread is " + reReadResult);
					}

					if ( reReadResult <= 0 )
					{
						return ErrorCode.ErrCodeCommon_E_ReadBCardFail;
					}
					++ reCnt;
				}
			}
			else
			{
				boolean debug = is_debug;
				setIs_debug(true);
				printBytesArr("ReadBaseFPMsg send", sbuf, 5);
				printBytesArr("ReadBaseFPMsg recv", rbuf, ReadResult);
				setIs_debug(debug);
				if ( SystemClock.uptimeMillis() - findCard_t >= tt_diff )
				{
					return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
				}
			}
		}
	}

	/**
	 * 读取身份证新版应用信息
	 * @param outData(RcvData):应用信息
	 * @return
	 */
	public int ReadNewAppMsg(byte[] outData){
		if ( is_debug)
			Log.d(TAG, "ReadNewAppMsg()");

		// Performs a single send and receive with no retry.
		byte sbuf[] = new byte[7];
		byte rbuf[] = new byte[320];
		int readIDNewResult = 0;
		sbuf[0] = 55;
		sbuf[1] = 105;	//读取新版应用信息
		sbuf[2] = 0;
		sbuf[3] = 0;
		sbuf[4] = 0;
		sbuf[5] = 0;
		sbuf[6] = 0;
		readIDNewResult = mFrame.typeBSendFrame(sbuf);
		if(readIDNewResult<0){
			return readIDNewResult;
		}

		readIDNewResult = mFrame.typeBRecvFrame(rbuf, true);
		// Any receive result below 3 is returned as is, including a non-negative short length.
		if(readIDNewResult<3){
			return readIDNewResult;
		}

		// Status 0x90 copies the payload, capped at 280 bytes. For example, a 300-byte reply gives
		// 297, which is clipped to 280, so outData must hold 280. Status 0x91 returns 0 and 0x41
		// returns ErrCodeCommon_E_ReadBCardFail.
		if(rbuf[2] == (byte)0x90){
			readIDNewResult = readIDNewResult - 3;
			if(readIDNewResult>0){
				if(readIDNewResult>280){
					readIDNewResult = 280;
				}
				// The payload is copied through a temporary ByteBuffer, and the copied length
				// becomes the result.
				ByteBuffer buf = ByteBuffer.allocate(readIDNewResult);
				buf.put(rbuf, 3, readIDNewResult);
				byte data[] = buf.array();
				System.arraycopy(data, 0, outData, 0, data.length);
				readIDNewResult = data.length;
			}else{
				readIDNewResult = ErrorCode.ErrCodeCommon_E_DataLen;
			}
		}else if(rbuf[2] == (byte)0x91){
			readIDNewResult = 0;
		}else if(rbuf[2] == (byte)0x41){
			readIDNewResult = ErrorCode.ErrCodeCommon_E_ReadBCardFail;
		}else{
			boolean debug = is_debug;
			setIs_debug(true);
			printBytesArr("ReadNewAppMsg send", sbuf, 5);
			printBytesArr("ReadNewAppMsg recv", rbuf, readIDNewResult);
			setIs_debug(debug);
			readIDNewResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

		if ( is_debug )
			Log.d(TAG, "" + readIDNewResult);
		return readIDNewResult;
	}

	/**
	 * 蜂鸣、灯闪烁
	 * @param bBeep					是否蜂鸣
	 * @param bLed					是否闪灯
	 * @param eSleep					蜂鸣及闪灯延迟
	 * @return
	 */
	public int BeepLed(boolean bBeep, boolean bLed, int eSleep) {

		int BeepLedResult = 0;
		int i_delay = eSleep;
		// The third byte is a bit mask: 0x02 for beep and 0x01 for LED, so both together give
		// 0x03. No reply is read for either send.
		byte sbuf[] = new byte[3];
		sbuf[0] = 0x34;
		sbuf[1] = 0x00;

		if(bBeep)
			sbuf[2] += 0x02;
		if(bLed)
			sbuf[2] += 0x01;

		BeepLedResult = mFrame.typeBSendFrame(sbuf);
		if(BeepLedResult<0){
			return BeepLedResult;
		}
		// Blocks the calling thread for eSleep ms. The same command is then resent with 0x00,
		// which ends the beep and LED.
		SystemClock.sleep(i_delay);
		sbuf[2] = 0x00;
		BeepLedResult = mFrame.typeBSendFrame(sbuf);
		if(BeepLedResult<0){
			return BeepLedResult;
		}

		return 0;
	}

	/**
	 *读取模块固件版本
	 * @param outData
	 *            （RcvData）：版本信息
	 * @return
	 */
	public int typeAReadVersion(byte[] outData) {
		int readTypeAVersionResult = 0;
		byte rbuf[] = new byte[64];
		byte sbuf[] = new byte[2];
		readTypeAVersionResult = mFrame.typeASendFrame(sbuf);
		if(readTypeAVersionResult<0)
			return readTypeAVersionResult;

		readTypeAVersionResult = mFrame.typeARecvFrame(rbuf);
		if(readTypeAVersionResult<0)
			return readTypeAVersionResult;

		// On status 0x30 the bytes after the first two are copied only if outData is non-null and
		// large enough. The length readTypeAVersionResult - 2 is returned regardless.
		if (rbuf[0] == (byte)0x30) {	//通讯成功
			if(outData!=null){
				if(outData.length>=(readTypeAVersionResult-2)){
					System.arraycopy(rbuf, 2, outData, 0, readTypeAVersionResult-2);
				}
			}
			readTypeAVersionResult = readTypeAVersionResult-2;
		} else {
			readTypeAVersionResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

		return readTypeAVersionResult;
	}


	/**
	 * 寻 M1 卡
	 * Return: 卡类型  error :if<0
	 * */
	public int typeAFindCard() {
		if ( is_debug)
			Log.d(TAG, "typeAFindCard");

		// The initial 4 is always overwritten by the send or receive result before the card type
		// is decided.
		int findCardResult = 4;
		byte rbuf[] = new byte[64];
		byte sbuf[] = new byte[2];
		findCardResult = mFrame.typeASendFrame(sbuf);
		if(findCardResult<0)
			return findCardResult;

		findCardResult = mFrame.typeARecvFrame(rbuf);
		if(findCardResult<0)
			return findCardResult;

		if (rbuf[0] == A_ACK_SUCCESS) {	//通讯成功
			// Maps reply byte 2 to a card type: 0 gives 4, 8 gives 1, 24 gives 3, a value with bit
			// 0x20 set gives 2, and anything else gives 0. For example, 0x28 has bit 0x20 set, so
			// it gives 2.
			if (rbuf[2] == 0) {
				findCardResult = 4;		//判断卡类型
			} else if (rbuf[2] == 8)	{	//1-S50
				findCardResult = 1;
			} else if (rbuf[2] == 24)	{	//1-S70
				findCardResult = 3;
			} else if ((rbuf[2]&0X20) == 32) {	// CPU卡
				findCardResult = 2;
			} else {
				findCardResult = 0;
			}
		} else if (rbuf[0] == A_ACK_FAIL) {  //通讯失败
			findCardResult = ErrorCode.ErrCodeCommon_E_NotFindCard;
		} else {
			findCardResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

		if ( is_debug )
			Log.d(TAG, "" + findCardResult);

		return findCardResult;
	}

	/**
	 * 得到CID、UID或DESFIREID
	 * param cId:		卡ID 
	 * Return: 数据实际长度 if error <0
	 */
	public int typeAReadCID(byte[] outData) {
		int readMCIDResult = 0;
		byte rbuf[] = new byte[64];
		byte sbuf[] = new byte[16];
		sbuf[0] = (byte) 0x04;
		sbuf[1] = (byte) 0x02;
		sbuf[2] = (byte) 0xFF;
		sbuf[3] = (byte) 0xFF;

		readMCIDResult = mFrame.typeASendFrame(sbuf);
		if(readMCIDResult<0)
			return readMCIDResult;

		readMCIDResult = mFrame.typeARecvFrame(rbuf);
		if(readMCIDResult<0)
			return readMCIDResult;

		// Status 0x02 means success. The payload starts at offset 2, and if outData is too small,
		// nothing is copied and ErrCodeCommon_E_InBufferTooShort is returned.
		if (rbuf[0] == (byte)0x02){  //获取卡ID成功
			readMCIDResult = readMCIDResult - 2;
			if(outData.length >= readMCIDResult){
				System.arraycopy(rbuf, 2, outData, 0, readMCIDResult);
			}else{
				readMCIDResult = ErrorCode.ErrCodeCommon_E_InBufferTooShort;
			}
		} else if (rbuf[0] == A_ACK_FAIL) {//得到卡ID失败
			readMCIDResult = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		} else {
			readMCIDResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

		if ( is_debug )
			Log.d(TAG, "" + readMCIDResult);

		return readMCIDResult;
	}

	/**
	 * 通过二代证读卡命令直接得到CID、UID或DESFIREID
	 * param cId:		卡ID
	 * Return: 数据实际长度 if error <0
	 */
	public int getIDCardCID(byte[] outData) {
		if ( is_debug)
			Log.d(TAG, "");

		int nRetVal;
		byte rbuf[] = new byte[64];
		byte sbuf[] = new byte[2];

		sbuf[0] = 0x34;
		sbuf[1] = 0x38;
		nRetVal = mFrame.typeBSendFrame(sbuf);
		if(nRetVal<0){
			return nRetVal;
		}

		// Passes false as the second receive argument, unlike the other type B reads. On 0x90
		// exactly 8 bytes from offset 3 are copied, so outData needs 8.
		nRetVal = mFrame.typeBRecvFrame(rbuf, false);
		if(nRetVal<0){
			return nRetVal;
		}

		ByteBuffer buf = ByteBuffer.wrap(rbuf);

		buf.get();
		buf.get();
		byte Status = buf.get();

		if(Status == (byte)0x90){
			nRetVal = 8;	//00-07
			buf.get(outData, 0, nRetVal);

		}else{
			nRetVal = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

		if ( is_debug )
			Log.d(TAG, "" + nRetVal);

		return nRetVal;
	}
	/**
	 * 认证A类卡----->得到CID、UID或者DESFIREID
	 * param cId:	卡ID   
	 * Return: 数据实际长度 error :if<0
	 */
	public int getCIDByACardCMD(byte[] outData) {
		int getCIDByACardResult = 0;
		byte[] reBuff = new byte[64];
		byte[] sBuf = new byte[2];
		sBuf[0] = 0x02;
		sBuf[1] = 0x36;

		getCIDByACardResult = mFrame.typeASendFrame(sBuf);
		if(getCIDByACardResult<0)
			return getCIDByACardResult;

		getCIDByACardResult = mFrame.typeARecvFrame(reBuff);
		if(getCIDByACardResult<0)
			return getCIDByACardResult;

		// Status 0x36 copies result - 2 bytes starting at offset 1 rather than 2. outData must be
		// at least that long, or System.arraycopy throws IndexOutOfBoundsException.
		if (reBuff[0] == 0x36) {
			getCIDByACardResult = getCIDByACardResult - 2;
			System.arraycopy(reBuff, 1, outData, 0, getCIDByACardResult);
		} else if (reBuff[0] == A_ACK_FAIL) {
			getCIDByACardResult = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		} else {
			getCIDByACardResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

		return getCIDByACardResult;
	}

	//==========================M1卡和CPU卡（T=CL）操作=========================================================
	/**
	 * 读一块 
	 * param block_32_47: 		块号 
	 * @param mode:	 		密码类型
	 * @param pwdBuf:		密码
	 * param readData:        返回读数据
	 * Return: 数据实际长度 error :if<0
	 */
	public int ReadBlockEncy(byte block_32_47, byte block, byte mode, byte[] pwdBuf, byte[] readData) {
		int readBlockResult;
		byte[] rBuf = new byte[64];
		byte[] sBuf = new byte[12];
		// Sector 0 to 15, block 0 to 3 and key type 0x60 or 0x61 are all checked before anything
		// is sent.
		if(block_32_47<0x00 || block_32_47>0x0F){//块号
			return ErrorCode.ErrCodeCommon_E_SectorNoErr;
		}	
		if(block<0x00 || block>0x03){//块号
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}
		if(mode<0X60 || mode>0X61){//密码类型
			return ErrorCode.ErrCodeCommon_E_EncyTypeErr;
		}
		
		// Command layout: length 12, command 0x03, 0xFF, sector, block and key type, followed by 6
		// key bytes at offsets 6 to 11. pwdBuf must have at least 6 bytes.
		sBuf[0] = 0X0C;
		sBuf[1] = 0X03;
		sBuf[2] = (byte)0XFF;
		sBuf[3] = block_32_47;
		sBuf[4] = block;
		sBuf[5] = mode;
		System.arraycopy(pwdBuf, 0, sBuf, 6, 6);
		
		readBlockResult = mFrame.typeASendFrame(sBuf);
		if(readBlockResult<0)
			return readBlockResult;
		
		readBlockResult = mFrame.typeARecvFrame(rBuf);
		if(readBlockResult<0){
			return readBlockResult;
		}
				
		// Reply status 0x03 copies result - 2 bytes from offset 2; readData must hold them, or
		// arraycopy throws.
		if(rBuf[0]==(byte)0x03){
			readBlockResult = readBlockResult-2;
			System.arraycopy(rBuf, 2, readData, 0, readBlockResult);
		}else if(rBuf[0]==A_ACK_FAIL){
			readBlockResult = ErrorCode.ErrCodeCommon_E_ReadASectorFail;
		}else{
			readBlockResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
		
		return readBlockResult;		
	}
	/**
	 * 写一块 
	 * param block_32_47: 		块号 
	 * @param mode:	 		密码类型
	 * @param pwdBuf:		密码
	 * @param data:			写入数据
	 * Return: 0:success  !0: fialure	
	 */
	public int WriteBlockEncy(byte block_32_47, byte block, byte mode, byte[] pwdBuf, byte[] data) {	
		int writeBlockResult;
		byte[] rBuf = new byte[64];
		byte[] sBuf = new byte[28];
		if(block_32_47<0x00 || block_32_47>0x0F){//块号
			return ErrorCode.ErrCodeCommon_E_SectorNoErr;
		}	
		if(block<0x00 || block>0x03){//块号
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}
		if(mode<0X60 || mode>0X61){//密码类型
			return ErrorCode.ErrCodeCommon_E_EncyTypeErr;
		}
		
		// Uses the same 12-byte prefix as ReadBlockEncy, with length 28 and command 0x04. The 16
		// data bytes follow at offsets 12 to 27, so data needs at least 16.
		sBuf[0] = 0X1C;
		sBuf[1] = 0X04;
		sBuf[2] = (byte)0XFF;
		sBuf[3] = block_32_47;
		sBuf[4] = block;
		sBuf[5] = mode;
		System.arraycopy(pwdBuf, 0, sBuf, 6, 6);
		System.arraycopy(data, 0, sBuf, 12, 16);
		
		writeBlockResult = mFrame.typeASendFrame(sBuf);
		if(writeBlockResult<0){
			return writeBlockResult;
		}
		
		writeBlockResult = mFrame.typeARecvFrame(rBuf);
		if(writeBlockResult<0){
			return writeBlockResult;
		}
		
		if(rBuf[0]==(byte)0x04){
			writeBlockResult = 0;
		}else if(rBuf[0]==A_ACK_FAIL){
			// A_ACK_FAIL returns the literal -8 instead of an ErrorCode constant.
			writeBlockResult = -8;
		}else{
			writeBlockResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
			
		return writeBlockResult;		
	}	
	/**
	 * 读UL
	 * Return: 数据实际长度 error :if<0
	 */
	public int readMifareUL(byte address, byte[] outData_Dt) {
		int readUL_result = 0;
		byte[] rBuf = new byte[64];
		byte[] sBuf = new byte[4];
		
		if(address<0x00 || address>0xfe){	//块号
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}			

		// Command layout is 0x04, 0x1B, 0xFF, then the address. On A_ACK_SUCCESS the reply is
		// checked against outData_Dt's length before it is copied from offset 2.
		sBuf[0] = 0X04;
		sBuf[1] = 0X1B;// UL命令
		sBuf[2] = (byte) 0XFF;
		sBuf[3] = address;

		readUL_result = mFrame.typeASendFrame(sBuf);
		if(readUL_result<0)
			return readUL_result;
		
		readUL_result = mFrame.typeARecvFrame(rBuf);
		if(readUL_result<0)
			return readUL_result;

		if(rBuf[0]==A_ACK_SUCCESS){	//卡的回应为86，读取成功
			readUL_result = readUL_result-2;
			if(outData_Dt.length<readUL_result){
				return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
			}
			System.arraycopy(rBuf, 2, outData_Dt, 0, readUL_result);			
		}else if(rBuf[0]==(byte)0x81){  
			outData_Dt[0] = rBuf[2];
			readUL_result = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		}else{
			readUL_result = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
	
		return readUL_result;

	}
	/**
	 * 写UL 
	 * Return: 0:success  !0: fialure
	 */
	public int writeMifareUL(byte address, byte[] data) {
		int writeUL_result = 0;	
		byte[] rBuf = new byte[64];
		byte[] sBuf = new byte[8];
		// Address 0 is rejected.
		if(address<=0x00 || address>=0xff){
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}
		
		sBuf[0x00] = 0X08;
		sBuf[0x01] = 0X1C;// UL写命令
		sBuf[0x02] = (byte) 0XFF;
		sBuf[0x03] = address;
		// data must have at least 4 bytes; they are sent at offsets 4 to 7.
		sBuf[0x04] = data[0x00];
		sBuf[0x05] = data[0x01];
		sBuf[0x06] = data[0x02];
		sBuf[0x07] = data[0x03];
		
		writeUL_result = mFrame.typeASendFrame(sBuf);
		if(writeUL_result<0){
			return writeUL_result;
		}
		writeUL_result = mFrame.typeARecvFrame(rBuf);
		if(writeUL_result<0){
			return writeUL_result;
		}
		if(rBuf[0]==A_ACK_SUCCESS){			//卡的回应为86则写入成功
			writeUL_result = 0;			
		}else if(rBuf[0]==(byte)0x81){
			// On status 0x81 the caller's data[0] is overwritten with reply byte 2.
			data[0] = rBuf[2];//鉴别结果
			writeUL_result = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		}else{
			writeUL_result = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
						
		return writeUL_result;
	}
	/**
	 * 关闭天线信号
	 * Return: 0:success  !0: fialure
	 */
	public int closeFieldStrength() {	
		int ResetResult = 0;
		byte rbuf[] = new byte[64];
		byte sbuf[] = new byte[2];
		// Sends two zero bytes as a type A frame and maps only A_ACK_SUCCESS to 0.
		ResetResult = mFrame.typeASendFrame(sbuf);
		if(ResetResult<0)
			return ResetResult;
		
		ResetResult = mFrame.typeARecvFrame(rbuf);
		if(ResetResult<0)
			return ResetResult;
		
		if(rbuf[0] == A_ACK_SUCCESS){	//操作成功
			ResetResult = 0;
		}else if(rbuf[0] == A_ACK_FAIL){  //操作失败
			ResetResult = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		}else{
			ResetResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
			
		return ResetResult;
	}
		
	//==============================cpu卡操作===============================
	/**
	 *cpu卡  APDU
	 * Return: 数据实际长度 error :if<0
	 */
	public int CPUCardAPDU(byte[] SendBuf, byte[] outData_Dt) {	
	      int cpuResult = 0;
	      if(SendBuf.length>MaxAPDULength){
				return ErrorCode.ErrCodeCommon_E_APDULengthTooLong;
		  }
	      // Every frame is built in this 255-byte buffer, and the whole buffer is passed to
	      // typeASendFrame; the first byte carries the real length.
	      byte sendbuf[]=new byte[255];	
	      // The receive buffer is sized like outData_Dt.
	      byte[] recData=new byte[outData_Dt.length];
	      // Commands longer than 255 - 2 - 2 = 251 bytes are split into chunks of 255 - 2 - 6 =
	      // 247 bytes. Each chunk frame holds the chunk length + 5, 0x51, a frame number starting
	      // at 1, and the big-endian total length. For example, 261 bytes go as a 247-byte frame
	      // (length 252) and a 14-byte frame (length 19), both carrying the total 0x0105.
	      if(SendBuf.length > 255 - TypeAHeader.length - 2){
	    	  int nSendAMax  = 255 - TypeAHeader.length - 6;  
	    	  int nSendNum = 1;
	    	  while(SendBuf.length - (nSendNum - 1) * nSendAMax > 0){
	    		  int nSendALen = 0; 
	    		  if(SendBuf.length - (nSendNum - 1) * nSendAMax >= nSendAMax){  		  
	    			  nSendALen = nSendAMax;
	    		  }else{
	    			  nSendALen = SendBuf.length - (nSendNum - 1) * nSendAMax;
	    		  }
	    		  
	    		  ByteBuffer len_buf = ByteBuffer.allocate(2);
	    		  len_buf.order(ByteOrder.BIG_ENDIAN);
	    		  len_buf.putShort((short)SendBuf.length);
	    		  
	    		 sendbuf[0] = (byte)(nSendALen + 5);
	    		 sendbuf[1] = (byte)0x51;
	    		 sendbuf[2] = (byte)nSendNum;	//帧号
	    		 sendbuf[3] = len_buf.array()[0];
	    		 sendbuf[4] = len_buf.array()[1];	    		 	    		 
	    		 System.arraycopy(SendBuf, (nSendNum - 1) * nSendAMax, sendbuf, 5, nSendALen);
	    		 nSendNum++;
	    		 // Because MaxAPDULength is 261, at most two chunks are sent, so this byte cast
	    		 // never wraps.
	    		 nSendNum = (byte)nSendNum;

	    		 cpuResult = mFrame.typeASendFrame(sendbuf);
	    		 if(cpuResult<0){
	    		    return cpuResult;
	    		 }	    		   		
	    		 // Waits 3 ms between chunk frames. Only one reply is read, after the last chunk.
	    		 SystemClock.sleep(3);	    			    		
	    	  }	    	         	 		
	      }else{
	    	    // A single frame holds the length + 3, 0x51 and 0xFF, then the APDU. For example,
	    	    // a 10-byte APDU gives a first byte of 13.
	    	    sendbuf[0] = (byte)(SendBuf.length + 3);
		        sendbuf[1] = (byte)0x51;
		        sendbuf[2] = (byte)0xFF;	//fixed it to 0xFF
				System.arraycopy(SendBuf, 0, sendbuf, 3, SendBuf.length);
				
				cpuResult = mFrame.typeASendFrame(sendbuf);
				if(cpuResult<0){
					 return cpuResult;
				}
	      }      	      
		  
			cpuResult = mFrame.typeARecvFrame(recData);
			if(cpuResult<0){
				 return cpuResult;
			}
	
		  // A reply status of 0x51 copies result - 2 bytes from offset 2. Only 0x81 maps to
		  // ErrCodeCommon_E_TypeAResponseAbnormal.
		  if(recData[0]== (byte)0x51){     //卡的回应为51，数据操作成功		
			 cpuResult = cpuResult-2;
			 if(outData_Dt.length<cpuResult){
				 return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
			 }else{
				 System.arraycopy(recData, 2, outData_Dt, 0, cpuResult);
			 }			 
	      }else if(recData[0]==(byte)0x81){  //操作失败
			 cpuResult = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
	      }else{
			 cpuResult = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
	      }
	      
	      return cpuResult;
	}

	/**
	 * 去除运行cpu卡激活 
	 * Return: 0:success  !0: fialure	
	 */
	public int CPUCardDeactive() {
		int result = 0;
		byte[] sendbuf=new byte[32];		
        byte[] rspBuf=new byte[64];
		
		// The 32-byte buffer starts 0x04, 0x52, 0xFF, 0xFF. A_ACK_SUCCESS gives 0, and A_ACK_FAIL
		// gives ErrCodeCommon_E_TypeAResponseAbnormal.
		sendbuf[0] = (byte)0x04;
		sendbuf[1] = (byte)0x52;
		sendbuf[2] = (byte) 0xFF;
		sendbuf[3] = (byte) 0xFF; 
		
		result = mFrame.typeASendFrame(sendbuf);
		if(result<0){
			return result;
		}
		 
		result = mFrame.typeARecvFrame(rspBuf);
		if(result<0){
			return result;
		}
		
		if(rspBuf[0]==A_ACK_SUCCESS){
			result = 0;
		}else if(rspBuf[0]==A_ACK_FAIL){  //操作失败
			result = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		}else{
			result = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
            	    	   	
		return result;

	}

	/**
	 * 运行cpu卡激活 
	 * Return: 0:success  !0: fialure
	 */
	public int CPUCardActive() {	
		int nResultVal;
		byte[] sendBuf=new byte[32];		
        byte[] rspBuf=new byte[64];
		
		// Same as CPUCardDeactive except for command byte 0x53, with the same status mapping.
		sendBuf[0] = (byte)0x04;
		sendBuf[1] = (byte)0x53;
		sendBuf[2] = (byte) 0xFF;
		sendBuf[3] = (byte) 0xFF; 
		
		nResultVal = mFrame.typeASendFrame(sendBuf);
		if(nResultVal<0){
			return nResultVal;
		}
		nResultVal = mFrame.typeARecvFrame(rspBuf);
		if(nResultVal<0){
			return nResultVal;
		}
	
		if(rspBuf[0]==A_ACK_SUCCESS){
			nResultVal = 0;
		}else if(rspBuf[0]==A_ACK_FAIL){  //操作失败
			nResultVal = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		}else{
			nResultVal = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
            	    	   	
		return nResultVal;
	}
}
