/*
 * Holds two families of command frames as byte arrays. Frames that begin aa aa aa 96 69 continue
 * with a two-byte count of the bytes that follow, then the command bytes, then a check byte. The
 * check byte is the XOR of the count and the command bytes.
 */
package com.milatro.bluetooth;

public class HsCmd {
	/**
	 * Check example: 0x00 ^ 0x03 ^ 0x12 ^ 0xff = 0xee. A new frame must keep both this rule and
	 * the count.
	 */
	public static byte[] cmd_SAM = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,(byte)0x00,0x03,0x12,(byte)0xff,(byte)0xee};
	public static byte[] cmd_find = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,0,0x03,(byte)0x20,0x01,0x22};
	public static byte[] cmd_selt = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,0,0x03,0x20,0x02,0x21};
	public static byte[] cmd_read = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,0,0x03,0x30,0x01,0x32};
	public static byte[] cmd_read_ftp = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,0,0x03,0x30,0x10,0x23};//with fingerPrint
	/**
	 * Here the count is 2, covering one command byte and the check byte: 0x00 ^ 0x02 ^ 0x00 =
	 * 0x02.
	 */
	public static byte[] cmd_sleep = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,0,2,0,2};
	public static byte[] cmd_wake = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,0,2,1,3};
	
	//授权
	 public static byte[] byLicData = {
         (byte)0x05, (byte)0x00, (byte)0x01, (byte)0x00,
         (byte)0x5B, (byte)0x03, (byte)0x33, (byte)0x01,
         (byte)0x5A, (byte)0xB3, (byte)0x1E, (byte)0x00
                                };
	
	 //获取设备信息
	 public static byte[] cmd_UID = {(byte)0xaa,(byte)0xaa,(byte)0xaa,(byte)0x96,(byte)0x69,0,0x03,0,0x66,(byte)0x65};
	 
	 
	 //FP command
	 /*********************************
	  * 	BT to FP
	  ********************************/
	 public static byte[] cmd_FpISConnect = {(byte)0x55,(byte)0xaa,(byte)0x01,0,0,0,0,0,(byte)0x80,0,(byte)0x80,0x01};//检测模块是否接入
	 /**
	  * These 12-byte frames repeat their command code at index 8 and index 10.
	  */
	 public static byte[] cmd_GetFeature = {(byte)0x55,(byte)0xaa,(byte)0x01,0,0,0,0,0,(byte)0x81,0,(byte)0x81,0x01};//提取特征值
	 public static byte[] cmd_ProbeFinger = {(byte)0x55,(byte)0xaa,(byte)0x01,0,0,0,0,0,(byte)0x82,0,(byte)0x82,0x01};//探测是否有手指
	 public static byte[] cmd_GetImage = {(byte)0x55,(byte)0xaa,(byte)0x01,0,0,0,0,0,(byte)0x51,0,(byte)0x51,0x01};//获取指纹图像
}
