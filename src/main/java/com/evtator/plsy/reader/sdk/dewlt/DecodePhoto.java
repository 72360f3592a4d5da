/*
 * Decodes a photo byte array with the native dewlt routine into a buffer sized for 102x126 pixels
 * at 3 bytes each, then parses that buffer with BitmapFactory; returns null when the native call
 * reports failure.
 */
package com.evtator.plsy.reader.sdk.dewlt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DecodePhoto {
	static {
		System.loadLibrary("dewlt-jni");
	}

	private static final int mPhotoWidth = 102;
	private static final int mPhotoHeight = 126;
	/**
	 * Each row is padded to a multiple of 4 bytes: (306+3)/4*4 = 308.
	 */
	private static final int mPhotoWidthBytes = (mPhotoWidth * 3 + 3)
			/ 4 * 4;


	public static Bitmap RTN_DecodeWlt (byte [] wlt ) {
		byte [] image = new byte[mPhotoWidthBytes*mPhotoHeight+54];

		if (dewlt(wlt, image) < 0)
			return null;
		else {
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		}
	}

	private static native int dewlt(byte[] wlt, byte[] bmp);
	
	
}
