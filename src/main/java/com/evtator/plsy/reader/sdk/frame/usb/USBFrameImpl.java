/*
 * Overrides CommonFrameImpl's framing for the USB transport, which reads through the two-argument
 * recv into a 64-byte report buffer. The type A and type B layouts stay the same. Here only a
 * negative send counts as a write failure, and type B replies skip the checksum check by default.
 * Announced lengths are checked against OutData before the body is read, and the body loops have
 * no time limit. Type A replies whose length byte is 255 are read beyond that length until the
 * transport stops delivering.
 */
package com.evtator.plsy.reader.sdk.frame.usb;

import android.os.SystemClock;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.usb.USBTransferImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class USBFrameImpl extends CommonFrameImpl {
	private static final String TAG="USBFrameImpl";
    private final int USB_REPORT_SIZE = 64;

	public USBFrameImpl(){
		mTrans=new USBTransferImpl();
	}
	/**
	 * Unlike the base class, a short send is not an error; only a negative result is, and a null
	 * SendData returns ObjIsNull.
	 */
	@Override
	public int typeBSendFrame(byte [] SendData)
	{
		if(SendData == null){
	    	return ErrorCode.ErrCodeCommon_E_ObjIsNull;
	    }
		ByteBuffer sendbuffer=ByteBuffer.allocate(TypeBHeader.length+SendData.length);
		
		sendbuffer.put(TypeBHeader, 0, TypeBHeader.length);
	    sendbuffer.put(SendData, 0, SendData.length);
	    
		int iret = this.mTrans.send(sendbuffer.array());
		if(iret<0){
			return ErrorCode.ErrCodeCommon_E_WriteDataFail;
		}
	    
		return iret;
	}
	/**
	 * Checksum checking is off by default here, while the base class turns it on.
	 */
	@Override
	public int typeBRecvFrame(byte [] OutData)
	{
		return typeBRecvFrame(OutData,false);
	}

	@Override
	public int typeBRecvFrame(byte [] OutData,boolean vflag)
	{
		ByteBuffer recvbuffer=ByteBuffer.allocate(OutData.length);
		int iret=0;
		
		int prefixLen=TypeBHeader.length+TypeBDataLenSize;
		byte [] recvbuff=new byte[USB_REPORT_SIZE];
		
		// A negative read gives ReadDataFail and a short one gives ReadHeaderFail, so the two
		// cases stay apart.
		iret = this.mTrans.recv(recvbuff,prefixLen);
		if(iret<0){
			return ErrorCode.ErrCodeCommon_E_ReadDataFail;
		}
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
		if(ihead!=0){
			return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
		}
		int leftlen=recvbuffer.getShort();
		if(leftlen<0){
			return ErrorCode.ErrCodeCommon_E_DataLen;
		}
		// Rejects a frame that would not fit in OutData before reading the body, so the later
		// clamping never cuts off announced bytes.
		if(leftlen+prefixLen>OutData.length){
			return ErrorCode.ErrCodeCommon_E_DataLen;
		}
		
        // There is no time limit: the loop ends only when the frame is complete or a read returns
        // a negative value, and zero-byte reads simply repeat.
        while (recvlen < (leftlen + prefixLen)) {
        	
        	if(mReadPackInterval>0){
            	SystemClock.sleep(mReadPackInterval);
            }
        	
            iret = this.mTrans.recv(recvbuff,0);
            if (iret < 0){
            	return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
            }
            
            if(recvlen+iret>OutData.length){
            	iret=OutData.length-recvlen;
            }
            System.arraycopy(recvbuff, 0, recvbuffer.array(), recvlen,iret);
            recvlen += iret;
        }
       
        if(vflag){
		    if(recvlen<leftlen+prefixLen)
			    return ErrorCode.ErrCodeCommon_E_DataLen;
		    
		    // Same span as in the base class: the two length bytes plus the body, which must XOR
		    // to 0.
		    int ichk=CalcCheckSum(recvbuffer.array(),TypeBHeader.length,leftlen+2);
		    if(ichk!=0){
			    return ErrorCode.ErrCodeCommon_E_ChecksumErr;
		    }
        }
		leftlen = leftlen - 1;
		if(leftlen>=0)
			recvbuffer.get(OutData, 0, leftlen);
		
		return leftlen;
	}
	
	/**
	 * Builds the same frame as the base typeASendFrame but returns 0 on success instead of the
	 * byte count.
	 */
	@Override
	public int typeASendFrame(byte [] SendData)
	{
		ByteBuffer sendbuffer=ByteBuffer.allocate(TypeAHeader.length+(SendData[0]&0xff)+1);
        sendbuffer.put(TypeAHeader);
        sendbuffer.put(SendData,0,SendData[0]&0xff);

        byte bCheckSum=CalcCheckSum(sendbuffer.array(),0,TypeAHeader.length+(SendData[0]&0xff));

        sendbuffer.put(bCheckSum);
        
        int iret = mTrans.send(sendbuffer.array());
        if(iret<0)
        	return ErrorCode.ErrCodeCommon_E_WriteDataFail;
        
		return 0;
	}

	/**
	 * Reads a type A frame as the base class does, but the first body loop has no time limit and
	 * no pre-read sleep, and long frames take the extra path below.
	 */
	@Override
	public int typeARecvFrame(byte [] OutData)
	{
		ByteBuffer recvbuffer=ByteBuffer.allocate(OutData.length);
		int prefixLen=TypeAHeader.length+1;
		byte [] recvbuff=new byte[USB_REPORT_SIZE];
		
		int iret=mTrans.recv(recvbuff,prefixLen);
		if(iret<0)
			return ErrorCode.ErrCodeCommon_E_ReadDataFail;
		if(iret<prefixLen)
			return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
		System.arraycopy(recvbuff, 0, recvbuffer.array(), 0, iret);
		int headlen=TypeAHeader.length;
		byte [] rhead=new byte [headlen];
		recvbuffer.get(rhead,0,rhead.length);
        int ihead= ByteBuffer.wrap(rhead).compareTo(ByteBuffer.wrap(TypeAHeader));  
		if(ihead!=0){
			return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
		}
    	int leftlen=recvbuffer.get()&0xff;
    	// Example: with a 64-byte OutData, any length byte above 61 is rejected, so a 255 length
    	// needs an OutData of at least 258 bytes.
    	if(leftlen+prefixLen>OutData.length)
    		return ErrorCode.ErrCodeCommon_E_DataLen;
    	 
    	int recvlen =iret;
    while(recvlen<leftlen+prefixLen){
    	iret=this.mTrans.recv(recvbuff,0);
    	if(iret<0)
    		return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
    	
    	iret=Math.min(iret, OutData.length-recvlen);
    	System.arraycopy(recvbuff, 0, recvbuffer.array(), recvlen, iret);
    	recvlen+=iret;
    }

    	// A length byte of 0xff marks a long frame: keep reading until two reads in a row fail,
    	// then drop the zero padding behind the first 255 bytes to get the real length
    	if(leftlen==255){
    		// Counts back-to-back reads that failed or found OutData full, and the second in a row
    		// ends the loop; a zero-byte read counts as a success and resets the count.
    		int failCount=0;
    		while(true){
    			if(mReadPackInterval>0)
    				SystemClock.sleep(mReadPackInterval);
    			iret=this.mTrans.recv(recvbuff,0);
    			if(iret>=0 && recvlen<OutData.length){
    				iret=Math.min(iret, OutData.length-recvlen);
    				System.arraycopy(recvbuff, 0, recvbuffer.array(), recvlen, iret);
    				recvlen+=iret;
    				failCount=0;
    				continue;
    			}
    			if(failCount>=1){
    				int padding=0;
    				// Zeros are stripped only from index 258 onward, just past the header, length
    				// byte and first 255 bytes, so those bytes are never trimmed.
    				for(int pos=recvlen-1; pos>=TypeAHeader.length+255+1 && recvbuffer.array()[pos]==0; pos--){
    					padding++;
    				}
    				// Example: 400 bytes received with 20 trailing zeros gives 400-2-1-20 = 377,
    				// so the checksum spans 380 bytes and 376 bytes are returned.
    				leftlen=recvlen-TypeAHeader.length-1-padding;
    				break;
    			}
    			failCount++;
    		}
    	}

		// The span runs from the header to the last counted byte, checksum included.
		int ichk=CalcCheckSum(recvbuffer.array(),0,leftlen+prefixLen);
		if(ichk!=0)
			return ErrorCode.ErrCodeCommon_E_ChecksumErr;
		
		leftlen = leftlen - 1;
		if(leftlen>=0)
			recvbuffer.get(OutData, 0, leftlen);
		
		return leftlen;
	}
	
}
