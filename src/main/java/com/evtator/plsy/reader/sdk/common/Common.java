/*
 * Turns raw ID-card reader responses into Info.IDCardInfo objects. A response starts with
 * big-endian 16-bit lengths, then holds a fixed-layout text block, a photo block handed to
 * DecodePhoto.RTN_DecodeWlt and, in the fingerprint variant, fingerprint bytes. The card-type byte
 * in the text block picks one of three decoders. Each decoder reads fixed-width UTF-16LE fields in
 * sequence through a ByteBuffer, so field order sets every offset. Other helpers format SAM ID
 * bytes, split extra address records and pick the reader transport from the device model; authWay
 * is mutable process-wide state.
 */
package com.evtator.plsy.reader.sdk.common;

import android.text.TextUtils;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Common {

	/**
	 * Shared by every caller in the process and assignable at any time; starts as BY_MCUVERSION.
	 */
	public static AuthWay authWay = AuthWay.BY_MCUVERSION;

	/**
	 * Leaves cardInfo untouched when base is null or too short to hold the card-type byte; any
	 * type byte other than the foreign and GAT markers uses the mainland layout.
	 */
	public static void RTN_DecodeBaseMsg(byte[] base, Info.IDCardInfo cardInfo) {

		if (base == null || base.length <= Info.ID_CARD_TYPE_INDEX)
			return;
		if (base[Info.ID_CARD_TYPE_INDEX] == Info.ID_CARD_TYPE_FOREIGN)
			RTN_DecodeBaseMsg_Foreign(base, cardInfo);
		else if (base[Info.ID_CARD_TYPE_INDEX] == Info.ID_CARD_TYPE_GAT)
			RTN_DecodeBaseMsg_GAT(base, cardInfo);
		else
			RTN_DecodeBaseMsg_China(base, cardInfo);
	}

	/**
	 * Bytes read: name 30, gender 2, skipped 4, birthday 16, address 70, id 36, agency 30,
	 * validity start and end 16 each, passport number 18, issue count 4, skipped 6, card type 2,
	 * 250 in all; a shorter buffer throws BufferUnderflowException, which this catch does not
	 * cover.
	 */
	static void RTN_DecodeBaseMsg_GAT(byte[] base, Info.IDCardInfo cardInfo) {
		ByteBuffer bb = ByteBuffer.wrap(base);
		byte[] bytes = new byte[70];
		try {
			bb.get(bytes, 0, 30);
			cardInfo.name = new String(bytes, 0, 30, "UTF-16LE");
			if (!TextUtils.isEmpty(cardInfo.name)) {
				cardInfo.name = postProcStr(cardInfo.name);
			}
			bb.get(bytes, 0, 2);
			cardInfo.gender_code = new String(bytes, 0, 2, "UTF-16LE").trim();
			// Any code other than "1", blank included, yields female here, while the other two
			// decoders clear unknown codes.
			cardInfo.gender = cardInfo.gender_code.contentEquals("1") ? "男" : "女";

			// The first get only skips 4 bytes; the 16-byte birthday read overwrites them in the
			// shared scratch array.
			bb.get(bytes, 0, 4).get(bytes, 0, 16);
			cardInfo.birthday = new String(bytes, 0, 16, "UTF-16LE").trim();

			bb.get(bytes, 0, 70);
			cardInfo.address = new String(bytes, 0, 70, "UTF-16LE");
			if (!TextUtils.isEmpty(cardInfo.address)) {
				cardInfo.address = postProcStr(cardInfo.address);
			}
			bb.get(bytes, 0, 36);
			cardInfo.id = new String(bytes, 0, 36, "UTF-16LE").trim();
			bb.get(bytes, 0, 30);
			cardInfo.agency = new String(bytes, 0, 30, "UTF-16LE").trim();
			bb.get(bytes, 0, 16);
			cardInfo.expireStart = new String(bytes, 0, 16, "UTF-16LE").trim();
			bb.get(bytes, 0, 16);
			cardInfo.expireEnd = new String(bytes, 0, 16, "UTF-16LE").trim();

			bb.get(bytes, 0, 18);
			cardInfo.passportNum = new String(bytes, 0, 18, "UTF-16LE").trim();
			bb.get(bytes, 0, 4);
			cardInfo.issuanceTimes = new String(bytes, 0, 4, "UTF-16LE").trim();
			bb.get(bytes, 0, 6).get(bytes, 0, 2);
			// The card type is the code point of the trimmed field's first character, not a parsed
			// number.
			cardInfo.cardType = new String(bytes, 0, 2, "UTF-16LE").trim().codePointAt(0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bytes read: name 30, gender 2, nation 4, birthday 16, address 70, id 36, agency 30, validity
	 * start and end 16 each, 220 in all; cardType comes from the constant, not the data.
	 */
	static void RTN_DecodeBaseMsg_China(byte[] base, Info.IDCardInfo cardInfo) {
		ByteBuffer bb = ByteBuffer.wrap(base);
		byte[] bytes = new byte[70];
		try {
			bb.get(bytes, 0, 30);
			cardInfo.name = new String(bytes, 0, 30, "UTF-16LE");
			if (!TextUtils.isEmpty(cardInfo.name)) {
				cardInfo.name = postProcStr(cardInfo.name);
			}
			bb.get(bytes, 0, 2);
			cardInfo.gender_code = new String(bytes, 0, 2, "UTF-16LE").trim();
			if (cardInfo.gender_code.contentEquals("1")) {
				cardInfo.gender = new String("男");
			} else if (cardInfo.gender_code.contentEquals("2")) {
				cardInfo.gender = new String("女");
			} else {
				cardInfo.gender_code = "";
				cardInfo.gender = "";
			}
			bb.get(bytes, 0, 4);
			try {
				// E.g. "01" parses to 1, giving nation_code "01" and list entry 0. A non-numeric
				// field or an out-of-range index falls into the catch and gives "其他"; after a bad
				// index, nation_code stays set.
				int nation = Integer.parseInt(new String(bytes, 0, 4, "UTF-16LE").trim());
				cardInfo.nation_code = String.format("%1$02d",nation);
				cardInfo.nation = Info.mStrNationList[nation - 1];
			} catch (Exception e) {
				cardInfo.nation = new String("其他");
			}
			bb.get(bytes, 0, 16);
			cardInfo.birthday = new String(bytes, 0, 16, "UTF-16LE").trim();
			bb.get(bytes, 0, 70);
			cardInfo.address = new String(bytes, 0, 70, "UTF-16LE");
			if (!TextUtils.isEmpty(cardInfo.address)) {
				cardInfo.address = postProcStr(cardInfo.address);
			}
			bb.get(bytes, 0, 36);
			cardInfo.id = new String(bytes, 0, 36, "UTF-16LE").trim();
			bb.get(bytes, 0, 30);
			cardInfo.agency = new String(bytes, 0, 30, "UTF-16LE").trim();
			bb.get(bytes, 0, 16);
			cardInfo.expireStart = new String(bytes, 0, 16, "UTF-16LE").trim();
			bb.get(bytes, 0, 16);
			cardInfo.expireEnd = new String(bytes, 0, 16, "UTF-16LE").trim();
			cardInfo.cardType = Info.ID_CARD_TYPE_CHINA;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bytes read: English name 120, gender 2, id 30, nation 6, local name 30, validity start and
	 * end 16 each, birthday 16, version 4, agency code 8, card type 2, 250 in all. Because
	 * Exception is caught, a short buffer keeps the fields decoded so far instead of throwing.
	 */
	static void RTN_DecodeBaseMsg_Foreign(byte[] base, Info.IDCardInfo cardInfo) {
		ByteBuffer bb = ByteBuffer.wrap(base);
		byte[] bytes = new byte[120];
		try {
			bb.get(bytes, 0, 120);
			cardInfo.englishName = new String(bytes, 0, 120, "UTF-16LE").trim();
			bb.get(bytes, 0, 2);
			cardInfo.gender_code = new String(bytes, 0, 2, "UTF-16LE").trim();
			if (cardInfo.gender_code.contentEquals("1")) {
				cardInfo.gender = new String("男/M");
			} else if (cardInfo.gender_code.contentEquals("2")) {
				cardInfo.gender = new String("女/F");
			} else {
				cardInfo.gender_code = "";
				cardInfo.gender = "";
			}
			bb.get(bytes, 0, 30);
			cardInfo.id = new String(bytes, 0, 30, "UTF-16LE").trim();
			bb.get(bytes, 0, 6);
			cardInfo.nation = new String(bytes, 0, 6, "UTF-16LE").trim();
			bb.get(bytes, 0, 30);
			cardInfo.name = new String(bytes, 0, 30, "UTF-16LE");
			if (!TextUtils.isEmpty(cardInfo.name)) {
				cardInfo.name = postProcStr(cardInfo.name);
			}
			bb.get(bytes, 0, 16);
			cardInfo.expireStart = new String(bytes, 0, 16, "UTF-16LE").trim();
			bb.get(bytes, 0, 16);
			cardInfo.expireEnd = new String(bytes, 0, 16, "UTF-16LE").trim();
			bb.get(bytes, 0, 16);
			cardInfo.birthday = new String(bytes, 0, 16, "UTF-16LE").trim();
			bb.get(bytes, 0, 4);
			cardInfo.ver = new String(bytes, 0, 4, "UTF-16LE").trim();
			bb.get(bytes, 0, 8);
			cardInfo.agencyCode = new String(bytes, 0, 8, "UTF-16LE").trim();
			bb.get(bytes, 0, 2);
			cardInfo.cardType = new String(bytes, 0, 2, "UTF-16LE").trim().codePointAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads 16 little-endian bytes: two shorts, then three ints taken as unsigned. Returns -2 if
	 * either argument is null, else 0; fewer than 16 bytes throws BufferUnderflowException.
	 */
	public static int parseSAMID(Info.SAMIDInfo samidInfo, byte[] szSAMID) {
		if (samidInfo == null || szSAMID == null) {
			return -2;
		}

		ByteBuffer bb = ByteBuffer.wrap(szSAMID);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		short[] shortData = new short[2];
		int[] intData = new int[3];
		long[] readerID = new long[3];
		shortData[0] = bb.getShort();
		shortData[1] = bb.getShort();
		intData[0] = bb.getInt();
		intData[1] = bb.getInt();
		intData[2] = bb.getInt();
		// 按无符号32位数处理
		readerID[0] = intData[0];
		if (readerID[0] < 0) {
			// E.g. 0xFFFFFFFF, read as -1, becomes 4294967295.
			readerID[0] += 4294967296L;
		}
		readerID[1] = intData[1];
		if (readerID[1] < 0) {
			readerID[1] += 4294967296L;
		}
		readerID[2] = intData[2];
		if (readerID[2] < 0) {
			readerID[2] += 4294967296L;
		}

		// E.g. shorts 5 and 2 with ints 1, 0 and 7 give "05.02-00000001-0000000000-0000000007".
		samidInfo.SAMID = String.format("%02d.%02d-%08d-%010d-%010d",
				shortData[0], shortData[1], readerID[0], readerID[1],
				readerID[2]);
		return 0;

	}

	/**
	 * Returns -1 without touching cardInfo when an argument is null, the header is missing, a
	 * length is negative, or the blocks exceed the bytes after the header; extra trailing bytes
	 * are ignored. E.g. header 0x0100 0x0400 in a 1284-byte frame gives a 256-byte text block and
	 * a 1024-byte photo.
	 */
	public static int ParseBaseData(byte[] szData, Info.IDCardInfo cardInfo) {

		int ret = -1;
		if (cardInfo == null || szData == null) {
			return ret;
		}

		ByteBuffer bb = ByteBuffer.wrap(szData);
		bb.order(ByteOrder.BIG_ENDIAN);

		if (bb.remaining() < 4) {
			return ret;
		}
		short nBaseMsgLen = bb.getShort();
		short nPhotoMsgLen = bb.getShort();
		// Lengths above 32767 read as negative shorts and are rejected; the sum is an int and
		// cannot overflow.
		if (nBaseMsgLen < 0 || nPhotoMsgLen < 0
				|| nBaseMsgLen + nPhotoMsgLen > bb.remaining()) {
			return ret;
		}
		byte[] szBaseData = new byte[nBaseMsgLen];
		byte[] szPhotoData = new byte[nPhotoMsgLen];

		bb.get(szBaseData, 0, nBaseMsgLen);
		cardInfo.baseData = szBaseData;
		RTN_DecodeBaseMsg(cardInfo.baseData, cardInfo);

		bb.get(szPhotoData, 0, nPhotoMsgLen);
		cardInfo.photo = DecodePhoto.RTN_DecodeWlt(szPhotoData);
		cardInfo.wltData = szPhotoData;
		// Cleared so a reused cardInfo keeps no fingerprint bytes from an earlier frame.
		cardInfo.fpData = null;

		ret = 0;
		return ret;
	}

	/**
	 * Follows the ParseBaseData frame rules, with a 6-byte header whose third length counts
	 * fingerprint bytes; a zero length stores null in fpData, not an empty array.
	 */
	public static int ParseBaseFPData(byte[] szData, Info.IDCardInfo cardInfo) {
		int ret = -1;
		if (cardInfo == null || szData == null) {
			return ret;
		}
		ByteBuffer bb = ByteBuffer.wrap(szData);
		bb.order(ByteOrder.BIG_ENDIAN);
		if (bb.remaining() < 6) {
			return ret;
		}
		short nBaseMsgLen = bb.getShort();
		short nPhotoMsgLen = bb.getShort();
		short nFingerLen = bb.getShort();
		if (nBaseMsgLen < 0 || nPhotoMsgLen < 0 || nFingerLen < 0
				|| nBaseMsgLen + nPhotoMsgLen + nFingerLen > bb.remaining()) {
			return ret;
		}
		byte[] szBaseData = new byte[nBaseMsgLen];
		byte[] szPhotoData = new byte[nPhotoMsgLen];
		byte[] szFingerPrintData = new byte[nFingerLen];
		bb.get(szBaseData, 0, nBaseMsgLen);
		cardInfo.baseData = szBaseData;
		RTN_DecodeBaseMsg(cardInfo.baseData, cardInfo);

		bb.get(szPhotoData, 0, nPhotoMsgLen);
		cardInfo.photo = DecodePhoto.RTN_DecodeWlt(szPhotoData);
		cardInfo.wltData = szPhotoData;
		if (nFingerLen > 0) {
			bb.get(szFingerPrintData, 0, nFingerLen);
			cardInfo.fpData = szFingerPrintData;
		} else
			cardInfo.fpData = null;
		ret = 0;

		return ret;
	}
	
	/**
	 * Cuts the smaller of the given length and the array length into 70-byte UTF-16LE records and
	 * drops a partial tail record; e.g. 150 bytes gives two records. Only records 0 to 3 are
	 * stored, and later ones are decoded but discarded. Returns -1 on a null argument, else 0.
	 */
	public static int parseMoreAddrInfo(Info.MoreAddrInfo addrInfo, byte[] szMoreAddrData, int nMoreAddrInfoLen) {
        if (addrInfo == null || szMoreAddrData == null) {
            return -1;
        }

        int nLen = Math.min(nMoreAddrInfoLen, szMoreAddrData.length) / 70;
        for (int i = 0; i < nLen; i++) {
            String s = "";
            try {
                // If decoding fails, s stays empty, so that slot gets an empty string.
                s = new String(szMoreAddrData, i * 70, 70, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuffer strBuffer = new StringBuffer(s);
            if (strBuffer.length() >= 35) {
                // Strips trailing ASCII spaces from index 34 down to index 1, so an all-space
                // record keeps one space; NUL padding stays.
                for (int j = 34; j > 0; j--) {
                    if (strBuffer.charAt(j) == ' ') {
                        strBuffer.deleteCharAt(j);
                    } else {
                        break;
                    }
                }
            }
            switch (i) {
            case 0:
                addrInfo.addr0 = strBuffer.toString();
                break;
            case 1:
                addrInfo.addr1 = strBuffer.toString();
                break;
            case 2:
                addrInfo.addr2 = strBuffer.toString();
                break;
            case 3:
                addrInfo.addr3 = strBuffer.toString();
                break;
            }
        }

        return 0;
    }
	
	/**
	 * Works like ParseBaseData but builds a fresh IDCardInfo and returns null instead of -1.
	 */
	public static Info.IDCardInfo DecodeBaseMsg(byte[] szData) {
		Info.IDCardInfo myinfo = null;

		if (szData == null) {
			return null;
		}
		myinfo = new Info.IDCardInfo();

		ByteBuffer bb = ByteBuffer.wrap(szData);
		bb.order(ByteOrder.BIG_ENDIAN);

		if (bb.remaining() < 4) {
			return null;
		}
		short nBaseMsgLen = bb.getShort();
		short nPhotoMsgLen = bb.getShort();
		if (nBaseMsgLen < 0 || nPhotoMsgLen < 0
				|| nBaseMsgLen + nPhotoMsgLen > bb.remaining()) {
			return null;
		}
		byte[] szBaseData = new byte[nBaseMsgLen];
		byte[] szPhotoData = new byte[nPhotoMsgLen];
		bb.get(szBaseData, 0, nBaseMsgLen);
		myinfo.baseData = szBaseData;
		RTN_DecodeBaseMsg(myinfo.baseData, myinfo);

		bb.get(szPhotoData, 0, nPhotoMsgLen);

		myinfo.wltData = szPhotoData;
		myinfo.photo = DecodePhoto.RTN_DecodeWlt(myinfo.wltData);

		myinfo.fpData = null;
		return myinfo;
	}

	/**
	 * Works like ParseBaseFPData but builds a fresh IDCardInfo and returns null on any rejected
	 * frame.
	 */
	public static Info.IDCardInfo DecodeBaseFPMsg(byte[] szData) {
		Info.IDCardInfo myinfo = null;

		if (szData == null) {
			return null;
		}
		myinfo = new Info.IDCardInfo();

		ByteBuffer bb = ByteBuffer.wrap(szData);
		bb.order(ByteOrder.BIG_ENDIAN);

		if (bb.remaining() < 6) {
			return null;
		}
		short nBaseMsgLen = bb.getShort();
		short nPhotoMsgLen = bb.getShort();
		short nFingerLen = bb.getShort();
		if (nBaseMsgLen < 0 || nPhotoMsgLen < 0 || nFingerLen < 0
				|| nBaseMsgLen + nPhotoMsgLen + nFingerLen > bb.remaining()) {
			return null;
		}
		byte[] szBaseData = new byte[nBaseMsgLen];
		byte[] szPhotoData = new byte[nPhotoMsgLen];
		byte[] szFingerPrintData = new byte[nFingerLen];
		bb.get(szBaseData, 0, nBaseMsgLen);
		myinfo.baseData = szBaseData;
		RTN_DecodeBaseMsg(myinfo.baseData, myinfo);

		bb.get(szPhotoData, 0, nPhotoMsgLen);
		myinfo.wltData = szPhotoData;
		myinfo.photo = DecodePhoto.RTN_DecodeWlt(myinfo.wltData);

		if (nFingerLen > 0) {
			bb.get(szFingerPrintData, 0, nFingerLen);
			myinfo.fpData = szFingerPrintData;
		} else
			myinfo.fpData = null;
		return myinfo;
	}

	/**
	 * Four models use USB CCID, four use a serial port, and every other model gets USB HID.
	 */
	public static ReaderType getReaderType() {
		ReaderType readerType = ReaderType.USBHID;
		DeviceModel model = DeviceInfo.getDeviceModel();
		switch (model) {
		case iDR410:
		case iDR500:
		case iDR410_1:
		case iDR500_1:
			readerType = ReaderType.USBCCID;
			break;
		case iDR420:
		case iDR420_1:
		case CI14T:
		case RK3288CI14TG:
			readerType = ReaderType.SERIAL;
			break;
		default:
			break;
		}

		return readerType;
	}
	
	/**
	 * Removes all whitespace and the full-width space. It then cuts at the first backslash-zero
	 * pair and at the first NUL, since \s does not match NUL. A terminator at index 0 leaves the
	 * string whole because only positive indexes truncate. Null or empty input returns null.
	 */
	private static String postProcStr(String s) {
        String result = null;
        
        if (!TextUtils.isEmpty(s)) {
            result = s.replaceAll("[\\s　]","").replaceAll("\\s+","");
            int index1 = result.indexOf("\\0");
            if (index1 > 0) {
                result = result.substring(0, index1);
            }
            
            int index2 = result.indexOf("\0");
            if (index2 > 0) {
                result = result.substring(0, index2);
            }
        }
        return result;
    }
}
