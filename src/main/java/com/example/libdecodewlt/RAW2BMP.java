/*
 * Builds a 24-bit BMP from a 102x126 buffer of three bytes per pixel. BGR2BMP copies the fixed
 * 54-byte header, swaps the first and third byte of each pixel, and places each row at a
 * 4-byte-aligned stride. It can then save the result to a file.
 */
package com.example.libdecodewlt;

import java.io.File;
import java.io.FileOutputStream;

public class RAW2BMP {
	static{
        System.loadLibrary("_HS_idcard");
        System.loadLibrary("_HS_100NMLin");
	}
	public native static int HS_RAW2BMP(byte[] byFPRawData,byte[] byBMP,int dwTemplate);
	
	/**
	 * BGR2BMP copies these bytes as they are, so the width and height fields must agree with the
	 * 102 and 126 used in its loops.
	 */
	static byte[] bmpHeader = new byte[]{
			(byte) 0x42,(byte) 0x4D,	//文件头的类型两个字节
			(byte) 0XCE,
			(byte) 0X97,(byte) 0x00,(byte) 0x00,	 //文件大小4个字节
			(byte)0x00,(byte)0x00,		//2个预留字节
			(byte)0x00,(byte)0x00,
			54,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//4个字节的偏移量
			(byte) 40,(byte) 0x00,(byte) 0x00,(byte) 0x00, //信息头结构体的大小
			102,(byte) 0x00,(byte) 0x00,(byte) 0x00,		//biSize 4 位图宽度
			126,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//biSize 8 位图高度
			(byte)1,(byte) 0x00,								//biSize 10 位图的位平面和必须为1
			24,(byte) 0x00,								//biSize 12  每个象素（像素）的位数
			(byte)0,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//biSize 16	压缩说明
			(byte)0,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//biSize 20 用字节数表示的图象大小。该数据必须是4的倍数	
			(byte)0,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//水平分辨率
			(byte)0,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//垂直分辨率
			(byte)0,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//使用的颜色数
			(byte)0,(byte) 0x00,(byte) 0x00,(byte) 0x00,	//重要的颜色数
	};
	
	
	public static void BGR2BMP(byte[] m_bmp, byte[] bmp_bmp,String filepath)
	{
		int i = 0;
		byte[] bmpBGREncode = null;
		
		for (i = 0; i < 54; i++){
			bmp_bmp[i] = bmpHeader[i];
		}
		bmpBGREncode = new byte[38556];
		// m_bmp needs at least 102*126*3 = 38556 bytes. Byte 0 and byte 2 of each pixel trade
		// places, and byte 1 stays.
		for (i = 0; i < 102 * 126 * 3; i += 3){
			bmpBGREncode[i+2] = m_bmp[i]; 
			bmpBGREncode[i] = m_bmp[i+2];
			bmpBGREncode[i+1] = m_bmp[i+1]; 
		}
 
		// 每行306字节数据，补2字节对齐到4的倍数
		for (i = 0; i < 126; i++){
			// Row i starts at 54 + i*308, so row 1 starts at 362 and bmp_bmp needs at least 38860
			// bytes. The two padding bytes are left as bmp_bmp held them.
			System.arraycopy(bmpBGREncode, (i * 102 * 3), bmp_bmp, 54 + i * 2 + i * 102 * 3, 102 * 3);
		}
		
		
		// An empty path only fills bmp_bmp.
		if("".equals(filepath))
		{
			
		}
		else
		{
			bytesToImageFile(bmp_bmp,filepath);
		}
		return;
	}
	
	

	
	/**
	 * 数据流保存为文件
	 */
	private static void bytesToImageFile(byte[] buf, String fileName) {
		// Any exception is printed and swallowed, so the caller is not told when the write fails.
		try {
			File Picture_file = new File(fileName);
			FileOutputStream outputStream = new FileOutputStream(Picture_file);
			try {
				outputStream.write(buf, 0, buf.length);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
