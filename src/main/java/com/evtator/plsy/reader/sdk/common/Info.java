/*
 * Holds the plain data classes that the parsers fill (card fields, four extra address strings, a
 * SAM id string) plus card type codes and display tables. All fields are public and mutable with
 * no validation. A new IDCardInfo starts with nation empty, cardType set to ID_CARD_TYPE_CHINA and
 * every other field null.
 */
package com.evtator.plsy.reader.sdk.common;

import android.graphics.Bitmap;

public class Info {
	/**
	 * the ID card info
	 */
	public static class IDCardInfo{
		public String name;
		public String gender;
		public String gender_code;
		public String nation="";
		public String nation_code;
		public String birthday;
		public String address;
		public String id;
		public String agency;
		public String agencyCode;
		public String expireStart;
		public String expireEnd;
		public Bitmap photo;
		public byte []wltData;
		public byte []fpData;
		public String ver;
		/**
		 * The byte constants widen to int when assigned or compared, so ID_CARD_TYPE_GAT compares
		 * as 74.
		 */
		public int cardType=ID_CARD_TYPE_CHINA;
		public byte []baseData;
		public String englishName;
		public String passportNum;
		public String issuanceTimes;
	}
	
	public static class MoreAddrInfo{
		public String addr0;
		public String addr1;
		public String addr2;
		public String addr3;
	}
	
	public static class SAMIDInfo{
		public String SAMID;
	}

	public final static byte ID_CARD_TYPE_CHINA=0x43;
	public final static byte ID_CARD_TYPE_FOREIGN=0x49;
	public final static byte ID_CARD_TYPE_GAT=0x4a;
	public final static int ID_CARD_TYPE_INDEX=0xF8;
	/**
	 * Holds 99 entries; the repeated filler entries keep the trailing names at fixed positions, so
	 * removing or reordering any entry shifts every name after it.
	 */
	public final static String[] mStrNationList = {"汉","蒙古","回","藏","维吾尔","苗","彝","壮","布依","朝鲜","满","侗","瑶","白","土家","哈尼","哈萨克","傣","黎","傈僳","佤","畲","高山","拉祜","水","东乡","纳西","景颇","柯尔克孜","土","达斡尔","仫佬","羌","布朗","撒拉","毛南","仡佬","锡伯","阿昌","普米","塔吉克","怒","乌孜别克","俄罗斯","鄂温克","德昂","保安","裕固","京","塔塔尔","独龙","鄂伦春","赫哲","门巴","珞巴","基诺",
			"其他","其他","其他","其他","其他","其他","其他","其他","其他","其他",
			"其他","其他","其他","其他","其他","其他","其他","其他","其他","其他",
			"其他","其他","其他","其他","其他","其他","其他","其他","其他","其他",
			"其他","其他","其他","其他","其他","其他","其他",
			"芒人","摩梭人","革家人","穿青人","入籍","其他族"};
	public final static String male="男";  
	public final static String female="女";
	/**
	 * Foreign-card variants pair the Chinese label with a Latin letter.
	 */
	public final static String male_foreign="男/M";
	public final static String female_foreign="女/F";
}
