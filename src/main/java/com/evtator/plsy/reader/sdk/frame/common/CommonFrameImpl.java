/*
 * Wraps payloads into two frame formats and unwraps replies over the ITransfer that a subclass
 * constructor stores in mTrans. Type B frames are a five-byte header, a big-endian two-byte length
 * and a body whose last byte the receiver treats as a checksum; type A frames are a two-byte
 * header, a one-byte length and a body ending in an XOR checksum. Receiving first collects the
 * fixed prefix through recvSomeLengthData and checks the header. It then reads chunks until the
 * announced length has arrived and verifies that the XOR over the checked span is zero. The debug
 * flag and the read interval are shared state that the caller sets.
 */
package com.evtator.plsy.reader.sdk.frame.common;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommonFrameImpl implements IFrame {
        
	private static final String TAG="CommonFrameImpl";
	
	/**
	 * Set by each subclass constructor; every open, close, send and receive goes through it.
	 */
	protected ITransfer mTrans;
	/**
	 * Milliseconds allowed to collect a prefix or a type A body; type B bodies get three times
	 * this, 6000 ms.
	 */
	protected final long TimeoutToRead=2000;
	protected boolean isDebug=false;
	/**
	 * Milliseconds to sleep before each follow-up body read; 0 skips the pause.
	 */
	protected int mReadPackInterval=0;

	/**
	 * Size of the scratch buffer that each follow-up recv fills.
	 */
	protected static final int REPORT_SIZE=64;
	protected static final byte[] TypeAHeader={0x55,(byte) 0xaa};
	protected static final byte[] TypeBHeader={ (byte) 0xaa, (byte) 0xaa, (byte) 0xaa,(byte) 0x96, 0x69};
	/**
	 * The length field is read as a signed short, so lengths above 32767 come out negative and are
	 * rejected.
	 */
	protected static final int TypeBDataLenSize=2;

	@Override
	public int open(String spath,int baudrate)
	{
		if (isDebug)
		    Log.d(TAG, "To openDevice("+spath +","+baudrate+")");

		int iret=this.mTrans.open(spath,baudrate);
		if (isDebug)
		    Log.d(TAG, "openDevice ret="+iret);
		return iret;
	}	
	@Override
	public int open(UsbManager usbMgr,UsbDevice udev){
	    return this.mTrans.open(usbMgr,udev);
	}
	@Override
	public int open(BluetoothDevice  btDev){
	    return this.mTrans.open(btDev);
	}
	@Override
	public int close()
		{
		return this.mTrans.close();
	}
	
	public void writeLog(String msg){
		if (isDebug()) {
			ReaderLog.getInstance().writeLog(msg);
		}
	}
	
   	/**
   	 * XOR of size bytes starting at dataoff; a span that already ends with its own XOR checksum
   	 * yields 0, which is how the receivers validate a frame.
   	 */
   	protected byte CalcCheckSum(byte[] data,int dataoff,int size)
   	{
		int i=0;
		byte crcvalue=0x00;
		for (i=0;i<size;i++)
			crcvalue ^= data[i+dataoff];
		return crcvalue;
 	}	
	
    /**
     * Prepends the type B header to SendData as given, with no checksum added here, and returns
     * the bytes sent, or WriteDataFail when the transport sends less than the whole frame.
     */
    @Override
	public int typeBSendFrame(byte [] SendData)
	{
		ByteBuffer sendbuffer=ByteBuffer.allocate(TypeBHeader.length+SendData.length);

		sendbuffer.put(TypeBHeader, 0, TypeBHeader.length);
		sendbuffer.put(SendData, 0, SendData.length);
		
		int iret = this.mTrans.send(sendbuffer.array());
		if(iret<sendbuffer.array().length){
			return ErrorCode.ErrCodeCommon_E_WriteDataFail;
		}
		return iret;
	}
	
    @Override
	public int typeBRecvFrame(byte [] OutData)
	{
		return typeBRecvFrame(OutData,true);
	}
    /**
     * Example: a length field of 4 means 11 bytes in all; with vflag set, the XOR over offsets 5
     * to 10 must be 0, then bytes 7 to 9 are copied and 3 is returned. A length of 0 returns -1
     * and copies nothing.
     */
    @Override
	public int typeBRecvFrame(byte [] OutData,boolean vflag)
	{
		// Sized by OutData, so the whole frame, prefix included, must fit in OutData.
		ByteBuffer recvbuffer=ByteBuffer.allocate(OutData.length);
		byte[] recvbuff=new byte[REPORT_SIZE];
		
		int iret=0;
		
		int prefixLen=TypeBHeader.length+TypeBDataLenSize;
		iret = recvSomeLengthData(recvbuff,prefixLen);
		// Fewer than the 7 prefix bytes within the time limit fails the call.
		if(iret<prefixLen){
			return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
		}
		System.arraycopy(recvbuff, 0, recvbuffer.array(), 0, iret);
		int recvlen=iret;
	
		int headlen=TypeBHeader.length;
		byte [] rhead=new byte [headlen];
		recvbuffer.order(ByteOrder.BIG_ENDIAN);

		recvbuffer.get(rhead, 0, headlen);
		int ihead= ByteBuffer.wrap(rhead).compareTo(ByteBuffer.wrap(TypeBHeader));

		if(ihead!=0)
			return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
		
		// The position is now 5, so this reads bytes 5 and 6 as the count of bytes after the
		// prefix.
		int leftlen=recvbuffer.getShort();
		if(leftlen<0){
			return ErrorCode.ErrCodeCommon_E_DataLen;
		}
		long startTime=SystemClock.uptimeMillis();
		while (recvlen < leftlen+prefixLen)
		{
			if (SystemClock.uptimeMillis() - startTime > 3 * TimeoutToRead)
				return ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
			if(mReadPackInterval>0)
            	SystemClock.sleep(mReadPackInterval);
			
			iret = this.mTrans.recv(recvbuff);
			if (iret <= 0)
				return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
			// Clamps a chunk to the room left in OutData; any extra bytes are dropped.
			if(OutData.length-recvlen<iret){
				iret=OutData.length-recvlen;
			}
			if(iret>0){
				System.arraycopy(recvbuff, 0, recvbuffer.array(), recvlen, iret);
				recvlen+=iret;
			}
		}

		if (vflag)
		{
	        // Covers the two length bytes plus the body, starting right after the header.
	        int ichk=CalcCheckSum(recvbuffer.array(),TypeBHeader.length,leftlen+2);
		    if(ichk!=0){
			    return ErrorCode.ErrCodeCommon_E_ChecksumErr;
		    }
		}
		// After getShort the position is 7, so the copy skips the prefix and leaves out the final
		// checksum byte.
		leftlen = leftlen - 1;
		if(leftlen>=0)
			recvbuffer.get(OutData, 0, leftlen);
		
		return leftlen;
	}
	
	/**
	 * Collects at least size bytes into data, reading into a fresh size-byte array on each pass.
	 * It stops early with the bytes gathered so far when recv returns -1, and returns
	 * ErrCodeCommon_E_WaitResponseTimeOut once TimeoutToRead ms have passed; zero-byte reads just
	 * loop again.
	 */
	private int recvSomeLengthData(byte [] data,int size){
		byte[] mData;
		int totalLen = 0;
		long t0 = SystemClock.elapsedRealtime();
		int iret=0;
		do {
			mData = new byte[size];
			iret = this.mTrans.recv(mData);
			if (iret > 0) {
				System.arraycopy(mData, 0, data, totalLen, iret);
				totalLen += iret;
			}
			if (totalLen >= size || iret == -1) {
				break;
			}
			if (SystemClock.elapsedRealtime() - t0 > TimeoutToRead) {
				totalLen = ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
				break;
			}

		} while (true);
		iret = totalLen;
		return iret;
	}


    /**
     * Sends the header, then the first sendbuff[0] bytes of sendbuff with the length byte itself
     * included, then the XOR of everything before it. Example: sendbuff[0]=3 sends 2+3+1 = 6
     * bytes. Returns the bytes sent, or WriteDataFail on a short send.
     */
    @Override
	public int typeASendFrame(byte [] sendbuff)
	{
		ByteBuffer sendbuffer=ByteBuffer.allocate(1+TypeAHeader.length+(sendbuff[0]&0xff));
        sendbuffer.put(TypeAHeader);
        sendbuffer.put(sendbuff,0,sendbuff[0]&0xff);

        byte bCheckSum=CalcCheckSum(sendbuffer.array(),0,TypeAHeader.length+(sendbuff[0]&0xff));

        sendbuffer.put(bCheckSum);

		int iret = this.mTrans.send(sendbuffer.array());
		if(iret<sendbuffer.array().length){
			return ErrorCode.ErrCodeCommon_E_WriteDataFail;
		}
        
		return iret;
	}
    /**
     * The length byte counts the bytes after it, checksum included. Example: a length of 5 gives 8
     * bytes whose XOR must be 0; the 4 bytes after the length byte are copied and 4 is returned.
     */
    @Override
	public int typeARecvFrame(byte [] OutData)
	{
		ByteBuffer recvbuffer=ByteBuffer.allocate(OutData.length);
		int prefixLen=TypeAHeader.length+1;
		// The prefix goes straight into the frame buffer, and a negative result is passed back
		// unchanged.
		int iret=recvSomeLengthData(recvbuffer.array(),prefixLen);
    	if(iret<0)
    		return iret;
		byte [] rhead=new byte [TypeAHeader.length];

        recvbuffer.get(rhead,0,rhead.length);
        int ihead= ByteBuffer.wrap(rhead).compareTo(ByteBuffer.wrap(TypeAHeader));


		if(ihead!=0)
			return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
    	int leftlen=recvbuffer.get()&0xff;
    	
    	
    	int recvlen =iret;
    	long startTime=SystemClock.uptimeMillis();
    	byte[] recvbuff=new byte[REPORT_SIZE];
    	// Follow-up chunks arrive through the 64-byte scratch buffer and are clamped to OutData's
    	// room, as in type B.
    	while(recvlen<leftlen+prefixLen){
			
		    if(SystemClock.uptimeMillis()-startTime>TimeoutToRead)
			    return ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
		    
		    if(mReadPackInterval>0)
		    	SystemClock.sleep(mReadPackInterval);
	    	
	    	
        	int readSize=0;
        	if((readSize=this.mTrans.recv(recvbuff))<=0){
        		return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
        	}
        	
        	if(OutData.length-recvlen<readSize){
        		readSize=OutData.length-recvlen;
        	}
        	if(readSize>0){
	        	System.arraycopy(recvbuff, 0, recvbuffer.array(), recvlen, readSize);
	        	recvlen+=readSize;
        	}
    	}
		// Unlike type B, this span starts at the header itself.
		int ichk=CalcCheckSum(recvbuffer.array(),0,leftlen+prefixLen);
		if(ichk!=0)
			return ErrorCode.ErrCodeCommon_E_ChecksumErr;
		
		leftlen = leftlen - 1;
		recvbuffer.get(OutData, 0, leftlen);
		
		return leftlen;
	}
	@Override
	public boolean isDebug() {
		return isDebug;
	}
	@Override
	public void setDebug(boolean isDebug) {
	    Log.d(TAG, "setDebug "+isDebug);
		this.isDebug = isDebug;
		// The transport gets the same flag whenever one is set.
		if (this.mTrans != null) {
			this.mTrans.setDebug(isDebug);
		}
	}
	@Override
	public ITransfer getTrans(){
	    return mTrans;
	}
	/**
	 * Sets the pre-read sleep in milliseconds and returns the same value.
	 */
	@Override
	public int  setReadPackInterval(int packDelay){
		this.mReadPackInterval=packDelay;
		return packDelay;
	}
}
