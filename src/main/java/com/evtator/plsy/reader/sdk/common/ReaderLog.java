/*
 * Appends timestamped debug text to one log file on external storage, shared process-wide through
 * static fields and a lazily created instance. The file opens on the first writeLog call and stays
 * open, each write flushed at once, until closeFile releases it. The next write after that opens a
 * new file with a fresh timestamp suffix. toHexString is a separate helper that formats byte
 * arrays.
 */
package com.evtator.plsy.reader.sdk.common;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ReaderLog {
	private static String TAG = "ReaderLog";
	private static FileWriter mLogWriter;
	private static ReaderLog mRdrLog;
	
	public static ReaderLog getInstance(){
		if(mRdrLog==null){
			mRdrLog = new ReaderLog();
		}
		return mRdrLog;
	}
	
	public void writeLog(String log){
		if(mLogWriter==null){
			try {
				String filepath="";
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
				java.util.Date date = new java.util.Date(System.currentTimeMillis());
				filepath = "/sdcard/serialReader.log"+"_"+format.format(date);
				Log.d(TAG, "filepath is "+filepath);
				mLogWriter = new FileWriter(filepath);
			} catch (IOException e) {
				e.printStackTrace();
				// If the file can't be opened the message is dropped and mLogWriter stays null, so
				// the next call tries again.
				return;
			}
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			sdf.format(new java.util.Date());
			mLogWriter.write(sdf.format(new java.util.Date())+":"+log);
			mLogWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void closeFile(){
		if(mLogWriter!=null){
			try {
				mLogWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				mLogWriter = null;
			}
		}
	}
	public static String toHexString(byte[] bytes, int length){
		// length is clamped to the array size; e.g. {0x0a, (byte)0xff} with length 5 gives "0A FF
		// " with a trailing space.
		if (bytes != null && length > bytes.length)
			length = bytes.length;
		String data = "";
		for (int i = 0; i < length; i++) {
			String temp = Integer.toHexString(bytes[i]&0xff);
			if (temp.length() == 1)
				temp = "0" + temp;
			data += temp.toUpperCase() + " ";
		}
		return data;
	}
}
