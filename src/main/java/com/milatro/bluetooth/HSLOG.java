/*
 * Appends timestamped lines to a text log only while m_Addlog is true; each ADDLog overload
 * returns at once otherwise. Each overload prefixes the message with the time as "yyyy-MM-dd
 * HH:mm:ss:", and two of them add bytes in hex. Each passes the line to writeToFile, which opens
 * the file for appending. DeleteLog removes the file named by m_Logfilepath.
 */
package com.milatro.bluetooth;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

	/***
	 * @ 对日志文件记录 
	 * 不需要时调用 DeleteLog 进行删除 
	 * 
	 **/
	public class HSLOG {
		
		
		/**
		 * 是否需要增加log打印
		 */
		
		public static boolean m_Addlog = false;
		
		
		
		/**
		 * This path is set once when the class loads. Reassigning it redirects both ADDLog and
		 * DeleteLog.
		 */
		public static String m_Logfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wltlib/HSLog.txt";
		
		/**
		 * nSize must not exceed ArrayMsg.length, and only the first nSize bytes are logged.
		 */
		public static void ADDLog(String stringMsg, byte[] ArrayMsg, int nSize) {
			if (m_Addlog == false) {
				return;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String dateStr = formatter.format(curDate);
			stringMsg = dateStr + ":" + stringMsg;

			for (int iVal = 0; iVal < nSize; iVal++) {
				// Each byte becomes two hex digits and a space, with negative bytes shown
				// unsigned: 0x0A then (byte)0xFF give "0A FF ".
				stringMsg += String.format("%02X ", ArrayMsg[iVal]);
			}
			writeToFile(m_Logfilepath, stringMsg + "\n");
		}

		public static void ADDLog(String stringMsg, byte[] ArrayMsg) {
			if (m_Addlog == false) {
				return;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String dateStr = formatter.format(curDate);
			stringMsg = dateStr + ":" + stringMsg;

			int nSize = ArrayMsg.length;
			for (int iVal = 0; iVal < nSize; iVal++) {
				stringMsg += String.format("%02X ", ArrayMsg[iVal]);
			}
			writeToFile(m_Logfilepath, stringMsg + "\n");
		}

		public static void ADDLog(String stringMsg) {
			if (m_Addlog == false) {
				return;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String dateStr = formatter.format(curDate);
			stringMsg = dateStr + ":" + stringMsg;

			writeToFile(m_Logfilepath, stringMsg + "\n");
		}

		
		public static void DeleteLog()
		{
			File logFile = new File( HSLOG.m_Logfilepath);
			if (logFile.isFile() && logFile.exists()) {
				logFile.delete();
			}
		}
		
		public static void writeToFile(String path, String content) {
			try {
				// Only this fixed directory is created, not the parent of path, so a log path
				// elsewhere needs an existing directory.
				String phone_file_path =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/wltlib/";
				File file1 = new File(phone_file_path);
				if (!file1.exists()) {
					file1.mkdir();
				}

				File file = new File(path);
				FileOutputStream fos;
				// Append mode keeps the earlier lines.
				fos = new FileOutputStream(file, true);
				try {
					// The text is encoded with the platform default charset.
					fos.write(content.getBytes()); 
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


	}
