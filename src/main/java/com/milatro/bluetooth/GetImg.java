/*
 * Builds identity-card images on Android. It draws the holder's text and photo over template
 * bitmaps from the app assets, writes them as JPEG files into a directory the caller gives, and
 * reads them back. ShowBmp sends certificate types "J" and "I" to ShowHKBmp and ShowForeignerBmp
 * and draws every other type itself. Each of the three writes idcardF.bmp and idcardB.bmp, then
 * returns the front, the back, or both stacked by compositeImages and saved under the holder's
 * name, depending on type. Text and photo positions are given on a 329 by 210 grid and scaled to
 * the template's pixel size. The other helpers copy a fixed bitmap to PNG, stack two images around
 * a timestamp caption, and shrink images by sampling and JPEG quality.
 */
package com.milatro.bluetooth;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetImg {
	/**
	 * Shared formatter for the current time. Only the captioned compositeImages uses it, for both
	 * the printed entry time and the output file name.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Copies zp.bmp from the wltlib folder at the external-storage root to the path bitName,
	 * re-encoded as PNG; PNG is lossless, so the quality of 100 has no effect. Every exception is
	 * caught and printed, so the caller gets no sign of failure. A missing source writes nothing,
	 * and an undecodable one leaves an empty file at bitName.
	 */
	public static void saveMyBitmap(String bitName) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wltlib/zp.bmp");  
	        Bitmap mBitmap = BitmapFactory.decodeStream(fis);
	        // The stream can be closed right after decoding because the bitmap holds its own
	        // pixels.
	        fis.close();  
			
			File f = new File(bitName);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				// Closing in finally releases the file even when compress throws.
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	// 图片拼接
	public static Bitmap compositeImages(Bitmap bmp1, Bitmap bmp2) {
		// The output takes bmp1's width and pixel config. A wider bmp2 is clipped.
		Bitmap bmp = Bitmap.createBitmap(bmp1.getWidth(),
				bmp1.getHeight() + bmp2.getHeight(), bmp1.getConfig());
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmp);
		// bmp1 is drawn before the transfer mode is set, so it lands unchanged in the top rows;
		// e.g. 640x400 over 640x400 gives a 640x800 result.
		canvas.drawBitmap(bmp1, 0, 0, paint);
		// From here DARKEN keeps, per colour channel, the darker of bmp2 and the pixels already
		// below it, which in the lower area are the new bitmap's initial pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		canvas.drawBitmap(bmp2, 0, bmp1.getHeight(), paint);

		// Returns a new bitmap; neither input is changed or recycled.
		return bmp;
	}

	// 图片拼接
	public static Bitmap compositeImages(String bmpPath, String bmpPath2,
			String targetFilePath) {
		// Stacks the image at bmpPath above a four-line caption block and a reduced copy of the
		// image at bmpPath2, writes the result to a time-named file in targetFilePath, and returns
		// it.
		FileInputStream fis;
		FileOutputStream out = null;
		int zlay=58;
		Bitmap bmp = null,bmp1 = null,bmp2=null;
		try {
			fis = new FileInputStream(bmpPath);
			// bmp1 keeps its full size and fixes the output width and config, while bmp2 goes
			// through getimage and so is sampled down and re-encoded to roughly 100 KB or less.
			bmp1 = BitmapFactory.decodeStream(fis);
			fis.close();
			bmp2 = getimage(bmpPath2);
			// zlay adds 58 pixels between the two images for the four text lines. The text
			// baselines are 13 pixels apart, ending at 52, and bmp2 begins at 58.
			bmp = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight()
					+ bmp2.getHeight()+zlay, bmp1.getConfig());
			Paint paint = new Paint();
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(bmp1, 0, 0, paint);
			//设置文字部分背景色透明
			int alpha=0x00;
			int red=0x00;
			int green=0x00;
			int blue=0x00;
			// The alpha of 0 set here is overridden by setAlpha(0xff) below, so the caption is
			// drawn in opaque black.
			int color=Color.argb(alpha, red, green, blue);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTextAlign(Paint.Align.LEFT);
			p.setColor(color);
			p.setAntiAlias(true);// 设置画笔的锯齿效果
			p.setDither(true);
			p.setAlpha(0xff);
			p.setStyle(Paint.Style.FILL);
			// A 13-pixel size matches the 13-pixel step between the caption baselines.
			p.setTextSize(13);// 设置字体大小
			//获取时间
			Date date = new Date();
			// One timestamp serves both the caption and the file name, so a saved file can be
			// matched to the time printed on it.
			String time = df.format(date);
			// 写文字
			canvas.drawText("进入时间：" + time, 0, bmp1.getHeight() + 13, p);
			canvas.drawText("进入类型：进入", 0, bmp1.getHeight() + 26, p);
			canvas.drawText("车牌号：", 0, bmp1.getHeight() + 39, p);
			canvas.drawText("上报状态：未上报", 0, bmp1.getHeight() + 52, p);
			//拼接
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			// 52 + 6 equals zlay's 58, so bmp2 ends exactly on the last row; e.g. a 400-high bmp1
			// and 300-high bmp2 give a 758-high bitmap with bmp2 starting at row 458.
			canvas.drawBitmap(bmp2, 0, bmp1.getHeight()+52+6, p);
			 
			try {
				// The file name is the formatted time with '-' for ':', which FAT storage rejects.
				// The bitmap is compressed as JPEG even though the name ends in .bmp.
				File file = new File(targetFilePath + "/" + time.replace(':', '-') + ".bmp");
				file.createNewFile();
				// createNewFile returns false without error when the file exists, and the stream
				// then truncates it, so two calls in the same second write to one file. A missing
				// directory throws FileNotFoundException, which the catch below ignores without
				// printing; other write errors are printed. In both cases the bitmap is still
				// returned.
				out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// out stays null when opening failed, so only an opened stream is flushed and
				// closed, and errors on close are dropped.
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (FileNotFoundException e1) {
			// When an input cannot be opened or read, bmp is still null, so null is returned.
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 展示照片
	 * 
	 * @param userInfo
	 *            //身份证信息
	 * @param context
	 *            //应用上下文
	 * @param type
	 *            //0返回正面，1返回背面，其他返回正反面拼接图
	 * @param filePath
	 *            //图片存储目录
	 * @param zpImg
	 *            //照片
	 * @throws IOException
	 */
	public static Bitmap ShowBmp(IDCardInfo userInfo, Context context,
			int type, String filePath, Bitmap zpImg) throws IOException {
		// Types "J" and "I" go to their own renderers with the same arguments. Every other value,
		// null included, is drawn here.
		if("J".equals(userInfo.getcertType())){//港澳台身份证
			return ShowHKBmp(userInfo,context,type,filePath,zpImg);
		} 
		else if ("I".equals(userInfo.getcertType())) {//外国人永久居留证
			return ShowForeignerBmp(userInfo,context,type,filePath,zpImg);
		}
		Paint mPaint = new Paint();// 注意：Paint设置后始终作用于某一段代码，所以需要再次设置
		OutputStream out = null;
		// A holder name equal to "1" returns null before any asset is opened or file written.
		if ("1".equals(userInfo.getPeopleName())) {
			return null;
		}
		// Birthdays are formatted as yyyyMMdd so that year, month and day can be sliced by fixed
		// index below.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		AssetManager sm = context.getResources().getAssets();
		// f.bmp is the front template; its pixel size sets the canvas size and the scale of every
		// position below.
		InputStream open = sm.open("f.bmp");
		Bitmap bitmap = BitmapFactory.decodeStream(open);
		open.close();
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		// The front canvas is RGB_565, which has no alpha channel.
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmpWidth, bmpHeight,
				Config.RGB_565);
		// 152341 is 329² + 210², so this is the template diagonal divided by the grid diagonal,
		// and it scales the font sizes; a 658 by 420 template gives sqrt(609364 / 152341) = 2. The
		// squares are int products and overflow only for sides above about 32000 pixels.
		float standarLength2 = (float) Math.sqrt((bmpWidth * bmpWidth + bmpHeight
				* bmpHeight) / 152341.0f);
		// Per-axis factors map grid coordinates to pixels; for a 658 by 420 template both are 2,
		// so grid point (23, 39) draws at (46, 78).
		float xWidth = (bmpWidth / 329f);
		float yHeigh = (bmpHeight / 210f);
		Canvas canvasTemp = new Canvas(bmpWithBorder);
		canvasTemp.drawBitmap(bitmap, 0, 0, mPaint);
		int alpha = 0x00;
		int red = 0x47;
		int green = 0x5F;
		int blue = 0x9B;
		// The label colour has alpha 0, but setAlpha(0xff) below makes the labels opaque.
		int color = Color.argb(alpha, red, green, blue);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(color);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setDither(true);
		p.setAlpha(0xff);
		p.setStyle(Paint.Style.FILL);// 实心
		p.setTextSize(13 * standarLength2);// 设置字体大小
		canvasTemp.drawText("姓  名", 23 * xWidth, 39 * yHeigh, p);
		canvasTemp.drawText("性  别", 23 * xWidth, 66 * yHeigh, p);
		canvasTemp.drawText("民  族", 98 * xWidth, 66 * yHeigh, p);
		canvasTemp.drawText("出  生", 23 * xWidth, 92 * yHeigh, p);
		canvasTemp.drawText("年", 98 * xWidth, 92 * yHeigh, p);
		canvasTemp.drawText("月", 131 * xWidth, 92 * yHeigh, p);
		canvasTemp.drawText("日", 165 * xWidth, 92 * yHeigh, p);
		canvasTemp.drawText("住  址", 23 * xWidth, 115 * yHeigh, p);
		canvasTemp.drawText("公民身份号码", 23 * xWidth, 184 * yHeigh, p);

		// Values are drawn in black; the name uses size 14 and the later fields go back to 13.
		color = Color.BLACK;
		p.setColor(color);
		p.setTextSize(14 * standarLength2);// 设置字体大小
		String name = userInfo.getPeopleName();// 姓名
		canvasTemp.drawText(name, 66 * xWidth, 38 * yHeigh, p);
		p.setTextSize(13 * standarLength2);
		String sex = userInfo.getSex();// 性别
		canvasTemp.drawText(sex, 66 * xWidth, 65 * yHeigh, p);
		String people = userInfo.getPeople();// 民族
		canvasTemp.drawText(people, 138 * xWidth, 65 * yHeigh, p);// 民族
		String date = sf.format(userInfo.getBirthDay());
		String year = date.substring(0, 4);// 取年、月、日
		canvasTemp.drawText(year, 66 * xWidth, 92 * yHeigh, p);
		// A single-digit month loses its leading zero and moves 3 grid units right. For 19900305
		// this draws year 1990, month "3" at x 119 and, by the same test, day "5" at x 153; a
		// December date draws "12" at x 116.
		String month = date.substring(4, 5);
		//月份的位数优化 
		if (month.endsWith("0")) {
			String m = date.substring(5, 6);
			canvasTemp.drawText(m, 119 * xWidth, 92 * yHeigh, p);
		} else {
			String mm = date.substring(4, 6);
			canvasTemp.drawText(mm, 116 * xWidth, 92 * yHeigh, p);	
		}
		String day = date.substring(6, 7);
		if (day.endsWith("0")) {
			String d = date.substring(7, 8);
			canvasTemp.drawText(d, 153 * xWidth, 92 * yHeigh, p);
		} else {
			String dd = date.substring(6, 8);
			canvasTemp.drawText(dd, 150 * xWidth, 92 * yHeigh, p);
		}
		//住址断行处理
		String addr = userInfo.getAddr();// 地址
		String addr1 = "";
		String addr2 = "";
		String addr3 = "";
		double count=0;
		double length = 0;
		// The address wraps on a width count: a digit counts half and any other character counts
		// one. Characters go to line one while the total stays within 11, then to line two up to
		// 22, and all the rest go to line three, which has no limit. Because the count only grows,
		// ten Chinese characters followed by "12" fill line one to exactly 11, and the next
		// character starts line two.
		for (int i = 0; i < addr.length(); i++) {
			if (Character.isDigit(addr.charAt(i))) {
				length = 0.5;
			} else {
				length = 1;
			}
			if (length+ count <= 11) {
				addr1 += addr.charAt(i);
				count += length;
			} else if (length+ count <= 22) {
				addr2 += addr.charAt(i);
				count += length;
			} else {
				addr3 += addr.charAt(i);
				count += length;
			}
		}
		// An empty address still draws three empty strings, leaving those lines blank.
		canvasTemp.drawText(addr1, 66 * xWidth, 115 * yHeigh, p);
		canvasTemp.drawText(addr2, 66 * xWidth, 137 * yHeigh, p);
		canvasTemp.drawText(addr3, 66 * xWidth, 157 * yHeigh, p);

		String IDCard = userInfo.getIDCard();// 身份证号
		//设置身份证号码加粗
		p.setTextSize(14 * standarLength2);
		// These settings stay on p until the reset before the back side, so the bold, 1.2-wide
		// style applies only to the ID number.
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setStrokeWidth(3);
		p.setTextScaleX(1.2f);
		canvasTemp.drawText(IDCard, 115 * xWidth, 183 * yHeigh, p);
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();
		// x，y分别设置缩小倍数
		Matrix matrix = new Matrix();
		matrix.postScale(xWidth, yHeigh);
		// 去4个角的颜色，用于比较。***需要改进
		int pixColor = zpImg.getPixel(5, 5);
		Paint paint2 = new Paint();
		// The photo is copied at its own pixel size, not scaled, with its top-left corner at grid
		// (211, 31) and its bottom three rows left out; with a 2x template it starts at pixel
		// (422, 62).
		for (int i = 0; i < zpImg.getWidth(); i++) {
			for (int j = 0; j < zpImg.getHeight() - 3; j++) {
				if (zpImg.getPixel(i, j) != pixColor) {
					paint2.setColor(zpImg.getPixel(i, j));
					canvasTemp.drawPoint(211 * xWidth + i, 31 * yHeigh + j,
							paint2);
				}
			}
		}
		paint2.reset();// 清除paint
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();
		
		// Failures writing the front are rethrown to the caller. Failures for the back and the
		// composite are swallowed or printed instead.
		try {// 存储图片
			File file = new File(filePath + "/idcardF.bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			bmpWithBorder
					.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// b.bmp is the back template.
		AssetManager customerIdentifyImage = context.getResources()
				.getAssets();
		InputStream openimage = customerIdentifyImage.open("b.bmp");
		Bitmap pic = BitmapFactory.decodeStream(openimage);
		openimage.close();
		Bitmap image2 = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(),
				Config.ARGB_8888);
		// The back's scale factors come from the front template bitmap, not from pic, so the
		// back's text lands where intended only while b.bmp is the same size as f.bmp.
		int bmpWidthB = bitmap.getWidth();
		int bmpHeightB = bitmap.getHeight();
		float standarLengthB = (float) Math.sqrt((bmpWidthB * bmpWidthB + bmpHeightB
				* bmpHeightB) / 152341.0f);
		float xWidthB = (bmpWidthB / 329f);
		float yHeighB = (bmpHeightB / 210f);
		Canvas canvasB = new Canvas(image2);
		canvasB.drawBitmap(pic, 0, 0, mPaint);
		// reset clears the bold, stretch and stroke left over from the ID number, and also the
		// anti-alias flag set in the constructor, so each style is set again.
		p.reset();// 清除paint
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(Color.BLACK);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setDither(true);
		p.setAlpha(0xff);
		p.setStyle(Paint.Style.FILL);// 实心
		p.setTextSize(13 * standarLengthB);// 设置字体大小
		p.setTypeface(Typeface.DEFAULT_BOLD);// 设置字体
		// Labels are bold; the values after them use the default typeface.
		canvasB.drawText("签发机关", 68 * xWidthB, 169 * yHeighB, p);
		canvasB.drawText("有效期限", 68 * xWidthB, 193 * yHeighB, p);
		p.setTypeface(Typeface.DEFAULT);// 设置字体
		
		String department = userInfo.getDepartment();
		canvasB.drawText(department, 130 * xWidthB, 169 * yHeighB, p);
		// Start and end dates are joined with a hyphen exactly as the card data gives them.
		canvasB.drawText(
				userInfo.getStartDate() + "-"
						+ userInfo.getEndDate(), 130 * xWidthB,
				193 * yHeighB, p);
		
		canvasB.save(Canvas.ALL_SAVE_FLAG);
		canvasB.restore();
		// Write errors for the back do not stop the method, and a FileNotFoundException is ignored
		// without a trace.
		try {
			File file = new File(filePath + "/idcardB.bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			image2.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}

		// 获取存储图片
		FileInputStream fis;
		try {
			// The front is read back from the file just written, so the returned bitmap is the
			// JPEG-decoded copy in the decoder's default config, not the RGB_565 canvas.
			fis = new FileInputStream(filePath + "/idcardF.bmp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fis = null;
		}
		bmpWithBorder = BitmapFactory.decodeStream(fis);
		fis.close();
		// Type 0 returns before the back file is read; type 1 returns before any composite is
		// built or saved.
		if (type == 0) {
			return bmpWithBorder;
		}

		try {
			fis = new FileInputStream(filePath + "/idcardB.bmp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fis = null;
		}
		image2 = BitmapFactory.decodeStream(fis);
		fis.close();
		if (type == 1) {
			return image2;
		}
		// The combined image is as tall as both sides together, with the back right below the front.
		Bitmap sumBitmap = compositeImages(bmpWithBorder, image2);
		// The trimmed name becomes the composite's file name, so two holders with the same name
		// overwrite each other's file.
		String userName = userInfo.getPeopleName().trim();
		try {
			File file = new File(filePath + "/" + userName + ".bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			sumBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return sumBitmap;
	}
	
	/**
	 * 港澳台照片展示
	 * @param userInfo
	 * @param context
	 * @param type
	 * @param filePath
	 * @param zpImg
	 * @return
	 * @throws IOException
	 */
	public static Bitmap ShowHKBmp(IDCardInfo userInfo, Context context,
			int type, String filePath, Bitmap zpImg) throws IOException {
		// Draws the front from HKZ.bmp with values only and no drawn labels, and picks the back
		// template by the ID number's first four characters. Layout, file names and return rules
		// otherwise follow ShowBmp, with small shifts in positions and sizes.
		Paint mPaint = new Paint();// 注意：Paint设置后始终作用于某一段代码，所以需要再次设置
		OutputStream out = null;
		if ("1".equals(userInfo.getPeopleName())) {
			return null;
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		AssetManager sm = context.getResources().getAssets();
		InputStream open = sm.open("HKZ.bmp");
		Bitmap bitmap = BitmapFactory.decodeStream(open);
		open.close();
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmpWidth, bmpHeight,
				Config.RGB_565);
		float standarLength2 = (float) Math.sqrt((bmpWidth * bmpWidth + bmpHeight
				* bmpHeight) / 152341.0f);
		float xWidth = (bmpWidth / 329f);
		float yHeigh = (bmpHeight / 210f);
		Canvas canvasTemp = new Canvas(bmpWithBorder);
		canvasTemp.drawBitmap(bitmap, 0, 0, mPaint);
		int alpha = 0x00;
		int red = 0x47;
		int green = 0x5F;
		int blue = 0x9B;
		int color = Color.argb(alpha, red, green, blue);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(color);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setDither(true);
		p.setAlpha(0xff);
		p.setStyle(Paint.Style.FILL);// 实心
		// This size is replaced before anything is drawn; name, sex, dates and address all use 12,
		// and the ID number uses 14.
		p.setTextSize(13 * standarLength2);// 设置字体大小
		
		color = Color.BLACK;
		p.setColor(color);
		p.setTextSize(12 * standarLength2);// 设置字体大小
		String name = userInfo.getPeopleName();// 姓名
		canvasTemp.drawText(name, 66 * xWidth, 42 * yHeigh, p);
		
		String sex = userInfo.getSex();// 性别
		canvasTemp.drawText(sex, 66 * xWidth, 66 * yHeigh, p);
		
		String date = sf.format(userInfo.getBirthDay());
		String year = date.substring(0, 4);// 取年、月、日
		canvasTemp.drawText(year, 66 * xWidth, 92 * yHeigh, p);
		String month = date.substring(4, 5);
		//月份的位数优化 
		if (month.endsWith("0")) {
			String m = date.substring(5, 6);
			canvasTemp.drawText(m, 119 * xWidth, 92 * yHeigh, p);
		} else {
			String mm = date.substring(4, 6);
			canvasTemp.drawText(mm, 116 * xWidth, 92 * yHeigh, p);	
		}
		String day = date.substring(6, 7);
		if (day.endsWith("0")) {
			String d = date.substring(7, 8);
			// Day digits sit 4 grid units further left than in ShowBmp, at 149 and 146.
			canvasTemp.drawText(d, 149 * xWidth, 92 * yHeigh, p);
		} else {
			String dd = date.substring(6, 8);
			canvasTemp.drawText(dd, 146 * xWidth, 92 * yHeigh, p);
		}
		//住址断行处理
		String addr = userInfo.getAddr();// 地址
		String addr1 = "";
		String addr2 = "";
		String addr3 = "";
		double count=0;
		double length = 0;
		for (int i = 0; i < addr.length(); i++) {
			if (Character.isDigit(addr.charAt(i))) {
				length = 0.5;
			} else {
				length = 1;
			}
			if (length+ count <= 11) {
				addr1 += addr.charAt(i);
				count += length;
			} else if (length+ count <= 22) {
				addr2 += addr.charAt(i);
				count += length;
			} else {
				addr3 += addr.charAt(i);
				count += length;
			}
		}
		canvasTemp.drawText(addr1, 66 * xWidth, 115 * yHeigh, p);
		canvasTemp.drawText(addr2, 66 * xWidth, 137 * yHeigh, p);
		canvasTemp.drawText(addr3, 66 * xWidth, 157 * yHeigh, p);

		String IDCard = userInfo.getIDCard();// 身份证号
		//设置身份证号码加粗
		p.setTextSize(14 * standarLength2);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setStrokeWidth(3);
		p.setTextScaleX(1.2f);
		canvasTemp.drawText(IDCard, 115 * xWidth, 183 * yHeigh, p);
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();
		// x，y分别设置缩小倍数
		Matrix matrix = new Matrix();
		matrix.postScale(xWidth, yHeigh);
		Paint paint2 = new Paint();
		// Instead of matching one sampled colour, this loop skips any pixel whose red, green and
		// blue are all above 236, dropping near-white background; e.g. (240, 240, 240) is skipped
		// and (240, 240, 230) is drawn.
		for (int i = 0; i < zpImg.getWidth(); i++) {
			for (int j = 0; j < zpImg.getHeight() - 3; j++) {
				//照片底色过滤
				int pixColor = zpImg.getPixel(i, j);
				int pixColorA = Color.alpha(pixColor);
				int pixColorR = Color.red(pixColor);
				int pixColorG = Color.green(pixColor);
				int pixColorB = Color.blue(pixColor);
				if ((pixColorR > 236) && (pixColorG > 236) && (pixColorB > 236)) {
					continue;
				}
				paint2.setColor(zpImg.getPixel(i, j));
				canvasTemp.drawPoint(211 * xWidth + i, 31 * yHeigh + j,
						paint2);
			}
		}
		paint2.reset();// 清除paint
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();

		try {// 存储图片
			File file = new File(filePath + "/idcardF.bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			bmpWithBorder
					.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}
		//端局无详细地址信息采用港台都导入同一张背景图
		String HKBPath = "HKB.bmp";
		//因国家和地区名无法获得，只能根据港澳台个人通行证证件号前四位判别地区
		String prenum = userInfo.getIDCard().substring(0, 4);
		//港台地区采用不同背面
		if ("8300".equals(prenum)) {
			// An ID whose first four characters are "8300" gets TWB.bmp, and any other keeps
			// HKB.bmp. An ID shorter than four characters has already thrown
			// StringIndexOutOfBoundsException by this point, after the front file was written.
			HKBPath = "TWB.bmp";
		} 
		AssetManager customerIdentifyImage = context.getResources()
				.getAssets();
		InputStream openimage = customerIdentifyImage.open(HKBPath);
		Bitmap pic = BitmapFactory.decodeStream(openimage);
		openimage.close();
		Bitmap image2 = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(),
				Config.ARGB_8888);
		// As in ShowBmp, the back's scale comes from the front template's size.
		int bmpWidthB = bitmap.getWidth();
		int bmpHeightB = bitmap.getHeight();
		float standarLengthB = (float) Math.sqrt((bmpWidthB * bmpWidthB + bmpHeightB
				* bmpHeightB) / 152341.0f);
		float xWidthB = (bmpWidthB / 329f);
		float yHeighB = (bmpHeightB / 210f);
		Canvas canvasB = new Canvas(image2);
		canvasB.drawBitmap(pic, 0, 0, mPaint);
		p.reset();// 清除paint
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(Color.BLACK);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setDither(true);
		p.setAlpha(0xff);
		p.setStyle(Paint.Style.FILL);// 实心
		p.setTextSize(12 * standarLengthB);// 设置字体大小
		p.setTypeface(Typeface.DEFAULT_BOLD);// 设置字体
		p.setTypeface(Typeface.DEFAULT);// 设置字体

		String department = userInfo.getDepartment();
		// Department and issue count share row 156; the validity dates and the pass check number
		// follow at rows 169 and 182.
		canvasB.drawText(department, 138 * xWidthB, 156 * yHeighB, p);
		// 签发次数
		String issuesNum = userInfo.getissuesNum();
		canvasB.drawText(issuesNum, 266 * xWidthB, 156 * yHeighB, p);

		canvasB.drawText(
				userInfo.getStartDate() + "-" + userInfo.getEndDate(),
				138 * xWidthB, 169 * yHeighB, p);
		String passCheckID = userInfo.getPassCheckID();
		canvasB.drawText(passCheckID, 138 * xWidthB, 182 * yHeighB, p);

		canvasB.save(Canvas.ALL_SAVE_FLAG);
		canvasB.restore();

		try {
			File file = new File(filePath + "/idcardB.bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			image2.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}

		// 获取存储图片
		FileInputStream fis;
		try {
			fis = new FileInputStream(filePath + "/idcardF.bmp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fis = null;
		}
		bmpWithBorder = BitmapFactory.decodeStream(fis);
		fis.close();

		try {
			fis = new FileInputStream(filePath + "/idcardB.bmp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fis = null;
		}
		image2 = BitmapFactory.decodeStream(fis);
		fis.close();

		// Both files are read back and the composite is built even for type 0 or 1, so every type
		// pays for the full decode and composite.
		Bitmap sumBitmap = compositeImages(bmpWithBorder, image2);
		// As in ShowBmp, type 0 returns the front and type 1 the back; any other value saves the
		// composite under the holder's name.
		if (type == 0 || type == 1) {
			return type == 0 ? bmpWithBorder : image2;
		}
		String userName = userInfo.getPeopleName().trim();
		try {
			File file = new File(filePath + "/" + userName + ".bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			sumBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}

		return sumBitmap;
	}
	
	/**
	 * 外国人永久居留证照片展示
	 * 
	 * @param userInfo
	 * @param context
	 * @param type
	 * @param filePath
	 * @param zpImg
	 * @return
	 * @throws IOException
	 */
	public static Bitmap ShowForeignerBmp(IDCardInfo userInfo, Context context,
			int type, String filePath, Bitmap zpImg) throws IOException {
		// Draws the front from FZ.bmp with bilingual values, writes it, and copies the fixed
		// FB.bmp unchanged as idcardB.bmp. It returns front, back or composite by type as
		// ShowHKBmp does, but has no check for a holder named "1".
		Paint mPaint = new Paint();// 注意：Paint设置后始终作用于某一段代码，所以需要再次设置
		OutputStream out = null;
		// Dates are formatted with dots, e.g. 1990.03.05, and drawn whole with no digit trimming.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
		AssetManager sm = context.getResources().getAssets();
		InputStream open = sm.open("FZ.bmp");
		Bitmap bitmap = BitmapFactory.decodeStream(open);
		open.close();
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmpWidth, bmpHeight,
				Config.RGB_565);
		float standarLength2 = (float) Math.sqrt((bmpWidth * bmpWidth + bmpHeight
				* bmpHeight) / 152341.0f);
		float xWidth = (bmpWidth / 329f);
		float yHeigh = (bmpHeight / 210f);
		Canvas canvasTemp = new Canvas(bmpWithBorder);
		canvasTemp.drawBitmap(bitmap, 0, 0, mPaint);
		int alpha = 0x00;
		int red = 0x47;
		int green = 0x5F;
		int blue = 0x9B;
		int color = Color.argb(alpha, red, green, blue);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(color);
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setDither(true);
		p.setAlpha(0xff);
		p.setStyle(Paint.Style.FILL);// 实心
		p.setTextSize(13 * standarLength2);// 设置字体大小

		color = Color.BLACK;
		p.setColor(color);
		String name = userInfo.getPeopleName();// 姓名
		canvasTemp.drawText(name, 30 * xWidth, 36 * yHeigh, p);
		//中文名字
		String Chname = userInfo.getstrChineseName();
		canvasTemp.drawText(Chname, 30 * xWidth, 56 * yHeigh, p);
		
		p.setTextSize(12 * standarLength2);
		String sex = userInfo.getSex();// 性别
		//男/M 女/F
		String gender = "女".equals(sex) ? "女 /F" : "男 /M";
		// Only the exact string "女" prints as female; any other value, empty included, prints "男
		// /M".
		canvasTemp.drawText(gender, 30 * xWidth, 84 * yHeigh, p);
		
		//出生日期
		String birthdate = sf.format(userInfo.getBirthDay()); 
		canvasTemp.drawText(birthdate, 84 * xWidth, 86 * yHeigh, p);
		
		//国籍/证件类型前3位
		String fgj = userInfo.getstrNationCode();
		// The nationality code and the ID number's first three characters are joined with "/"; an
		// ID shorter than three characters throws here.
		String gengjie = fgj + "/" + userInfo.getIDCard().substring(0, 3); 
		canvasTemp.drawText(gengjie, 30 * xWidth, 112 * yHeigh, p);
		
		//发证/到期 （拼接）
		String strEndDate = userInfo.getEndDate();
		// An end date of "长期" is printed as-is. Any other end date is sliced as yyyyMMdd and must
		// be at least 6 characters long.
		if ("长期".equals(strEndDate)) {
			// The start date is sliced as yyyyMMdd, so "20200115" becomes 2020.01.15, and it is
			// joined to the end date with an em dash.
			String issuedate = userInfo.getStartDate().substring(0, 4) + "." 
					+ userInfo.getStartDate().substring(4, 6) + "."
					+ userInfo.getStartDate().substring(6) + "—" + userInfo.getEndDate();
			canvasTemp.drawText(issuedate, 30 * xWidth, 136 * yHeigh, p);
		} else {
			String issuedate = userInfo.getStartDate().substring(0, 4) + "." 
					+ userInfo.getStartDate().substring(4, 6) + "."
					+ userInfo.getStartDate().substring(6) + "—" + userInfo.getEndDate().substring(0, 4) + "." 
					+ userInfo.getEndDate().substring(4, 6) + "."
					+ userInfo.getEndDate().substring(6);
			canvasTemp.drawText(issuedate, 30 * xWidth, 136 * yHeigh, p);
		}
		//发证机关
		String department = userInfo.getDepartment();
		// Code "1500" is replaced with the issuing ministry's bilingual name, and other codes
		// print as they are; a null department throws here.
		if (department.equals("1500")) {
			department = "公安部/Ministry of Public Security";
		}
		canvasTemp.drawText(department, 30 * xWidth, 164 * yHeigh, p);
		//证件编号
		String IDCard = userInfo.getIDCard();// 身份证号
		//设置证件编号加粗
		p.setTextSize(14 * standarLength2);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setStrokeWidth(3);
		p.setTextScaleX(1.2f);
		// The ID number is the only bold text and stays at the left margin, grid x 30.
		canvasTemp.drawText(IDCard, 30 * xWidth, 190 * yHeigh, p);
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();
		// x，y分别设置缩小倍数
		Matrix matrix = new Matrix();
		matrix.postScale(xWidth, yHeigh);
		Paint paint2 = new Paint();
		// Uses the same near-white photo filter as ShowHKBmp, at the same grid offset (211, 31).
		for (int i = 0; i < zpImg.getWidth(); i++) {
			for (int j = 0; j < zpImg.getHeight() - 3; j++) {
				//照片底色过滤
				int pixColor = zpImg.getPixel(i, j);
				int pixColorA = Color.alpha(pixColor);
				int pixColorR = Color.red(pixColor);
				int pixColorG = Color.green(pixColor);
				int pixColorB = Color.blue(pixColor);
				if ((pixColorR > 236) && (pixColorG > 236) && (pixColorB > 236)) {
					continue;
				}
				paint2.setColor(zpImg.getPixel(i, j));
				canvasTemp.drawPoint(211 * xWidth + i, 31 * yHeigh + j,
						paint2);
			}
		}
		paint2.reset();// 清除paint
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();
		
		try {// 存储图片
			File file = new File(filePath + "/idcardF.bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			bmpWithBorder
					.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}
		
		// 反面（端局无需要信息，采用固定背面）
		AssetManager customerIdentifyImage = context.getResources().getAssets();
		// The back is the asset as it is, with no text drawn on it.
		InputStream openimage = customerIdentifyImage.open("FB.bmp");
		Bitmap pic = BitmapFactory.decodeStream(openimage);
		openimage.close();
		try {
			File file = new File(filePath + "/idcardB.bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			// Only the back file is written from pic. pic itself, not a re-read copy, is used for
			// the composite and returned for type 1.
			pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}

		// 获取存储图片
		FileInputStream fis;
		try {
			fis = new FileInputStream(filePath + "/idcardF.bmp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fis = null;
		}
		bmpWithBorder = BitmapFactory.decodeStream(fis);
		fis.close();

        // As in ShowHKBmp, the composite is built before the type check.
        Bitmap sumBitmap = compositeImages(bmpWithBorder, pic);
		if (type == 0 || type == 1) {
			return type == 0 ? bmpWithBorder : pic;
		}
		String userName = userInfo.getPeopleName().trim();
		try {
			File file = new File(filePath + "/" + userName + ".bmp");
			file.createNewFile();
			out = new FileOutputStream(file);
			sumBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
			}
		}

		return sumBitmap;
	}	

	// 对图片进行压缩（去掉无用数据）
	public static Bitmap getimage(String srcPath) {
		// Reads the image size without decoding pixels, then picks a sampling step so that a
		// landscape image's width nears 240 pixels or a portrait image's height nears 400. It
		// decodes at that step and passes the result to compressImage.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 400f;
		float ww = 240f;
		int be = 1;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可

		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			// The step is the truncated quotient: 1000 by 600 gives 1000 / 240 = 4.16, so 4, and
			// 300 by 800 gives 800 / 400 = 2. A square image matches neither branch and is never
			// sampled down. BitmapFactory may round the step down to a power of two.
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0){
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		// The same options object is reused with inJustDecodeBounds now false, so this second
		// decode returns pixels.
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		return compressImage(bitmap);// 压缩好比例大小后在进行质量压缩
	}

	public static Bitmap compressImage(Bitmap image) {
		// Encodes the image as JPEG in memory, lowers the quality until the data is small enough,
		// and decodes the final bytes into a new bitmap; the input bitmap is not changed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		// Quality drops 90, 80, 70, and so on, and is tried before it is subtracted. An image
		// still over 100 KB at quality 0 is kept as it is then.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10

		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

		// Passing null options decodes with BitmapFactory's default settings.
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	public static Bitmap compressScale(Bitmap image) {
		// Re-encodes the image as JPEG and samples it down so that a landscape width or a portrait
		// height nears 512 pixels, then passes the result to compressImage.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// Data of 1049600 bytes (1025 × 1024) or more is re-encoded once at quality 80, with no
		// further size check.
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 这里压缩到80%质量，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// This bounds-only decode reads width and height from the encoded bytes without allocating
		// pixels.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 512f;
		float ww = 512f;

		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			// e.g. 2048 by 1536 gives 2048 / 512 = 4 and decodes to 512 by 384; as in getimage,
			// square images are not sampled.
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// A fresh stream over the same bytes is needed because the bounds decode consumed the
		// first one.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

		return compressImage(bitmap);// 压缩好比例大小后在进行质量压缩
	}
}
