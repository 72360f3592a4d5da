/*
 * Lists the terminal models, each tied to the integer code returned by the native model lookup,
 * and converts between code, constant and two string forms. valueOf(int) decodes a code. toString
 * gives the hyphenated identifier that DeviceInfo uses to pick the reader type and to build the
 * hash. getName gives the display name that DeviceInfo uses to pick the serial path. When
 * parcelled, a constant is written by its ordinal, not by its code.
 */
package com.evtator.plsy.device.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public enum DeviceModel implements Parcelable {
	iDR410(1),
	iDR500(2),
	iDR420(3),
	iDR350(4),
	iDR410_1(5),
	iDR500_1(6),
	CI14T(7),
	CI24T(8),
	iDR420_1(9),
	RK3288YF_CIRCLE(10),
	RK3288BST(11),
	RK3288HDX(12),
	RK3288DW(13),
	RK3288YF_SQUARE(14),
	RK3288YF_SQUARE_ID(15),
	RK3288iDR710(16),
	RK3288iDR710_D(17),
	RK3288iDR700_Y1(18),
	RK3399iDR720(19),
	RK3288iDR610(20),
	RK3288iDR700_Y2(21),
	iDR700_HHF(22),
	RK3288iDR810_SAT(23),
	RK3288iDR767_R(24),
	RK3288iDR768_R(25),
	RK3288iDR900_DAT_1(26),
	RK3288CI14TG(27),
	UNKNOWN(255);        //未知
	/**
	 * The model code: 1 to 27 in declaration order, and 255 for UNKNOWN.
	 */
	private int value;
	
	public int getValue() {
		return value;
	}
	
	private DeviceModel(int value) {
		this.value = value;
	}
	
	/**
	 * Overloads the enum's built-in valueOf(String); for example 17 gives RK3288iDR710_D, while
	 * any code outside 1 to 27, such as 0 or 255, gives UNKNOWN.
	 */
	public static DeviceModel valueOf(int value) {
		switch (value) {
			case 1:
				return iDR410;
			case 2:
				return iDR500;
			case 3:
				return iDR420;
			case 4:
				return iDR350;
			case 5:
				return iDR410_1;
			case 6:
				return iDR500_1;
			case 7:
				return CI14T;
			case 8:
				return CI24T;
			case 9:
				return iDR420_1;
			case 10:
				return RK3288YF_CIRCLE;
			case 11:
				return RK3288BST;
			case 12:
				return RK3288HDX;
			case 13:
				return RK3288DW;
			case 14:
				return RK3288YF_SQUARE;
			case 15:
				return RK3288YF_SQUARE_ID;
			case 16:
				return RK3288iDR710;
			case 17:
				return RK3288iDR710_D;
			case 18:
				return RK3288iDR700_Y1;
			case 19:
				return RK3399iDR720;
			case 20:
				return RK3288iDR610;
			case 21:
				return RK3288iDR700_Y2;
			case 22:
				return iDR700_HHF;
			case 23:
				return RK3288iDR810_SAT;
			case 24:
			    return RK3288iDR767_R;
			case 25:
			    return RK3288iDR768_R;
			case 26:
			    return RK3288iDR900_DAT_1;
			case 27:
			    return RK3288CI14TG;
			default:
				return UNKNOWN;
		}
	}
	
	
	/**
	 * A static method taking the model, so the instance toString() still returns the constant
	 * name. Here many underscores become hyphens: RK3288iDR710_D gives RK3288iDR710-D. A null
	 * argument makes the switch throw NullPointerException.
	 */
	public static String toString(DeviceModel device) {
		
		switch (device) {
		case iDR410:
			return "iDR410";
		case iDR500:
			return "iDR500";
		case iDR420:
			return "iDR420";
		case iDR350:
			return "iDR350";
		case iDR410_1:
			return "iDR410-1";
		case iDR500_1:
			return "iDR500-1";
		case CI14T:
			return "CI-14T";
		case CI24T:
			return "CI-24T";
		case iDR420_1:
			return "iDR420-1";
		case RK3288YF_CIRCLE:
			return "RK3288YF_CIRCLE";
		case RK3288BST:
			return "RK3288BST";
		case RK3288HDX:
			return "RK3288HDX";
		case RK3288DW:
			return "RK3288DW";
		case RK3288YF_SQUARE:
			return "RK3288YF_SQUARE";
		case RK3288YF_SQUARE_ID:
			return "RK3288YF_SQUARE_ID";
		case RK3288iDR710:
			return "RK3288iDR710";
		case RK3288iDR710_D:
			return "RK3288iDR710-D";
		case RK3288iDR700_Y1:
			return "RK3288iDR700_Y1";
		case RK3399iDR720:
			return "RK3399iDR720";
		case RK3288iDR610:
			return "RK3288iDR610";
		case RK3288iDR700_Y2:
			return "RK3288iDR700_Y2";
		case iDR700_HHF:
			return "iDR700-HHF";
		case RK3288iDR810_SAT:
			return "RK3288iDR810-SAT";
		case RK3288iDR767_R:
		    return "RK3288iDR767-R";
		case RK3288iDR768_R:
		    return "RK3288iDR768-R";
		case RK3288iDR900_DAT_1:
		    return "RK3288iDR900-DAT-1";
		case RK3288CI14TG:
		    return "RK3288CI_14TG";
		default:
			return "UNKNOWN";
		}
    }
	
	/**
	 * Display names, several of which differ from toString: CI14T gives iDR600 and RK3288CI14TG
	 * gives iDR610-G.
	 */
	public static String getName(DeviceModel device) {
		
		switch (device) {
		case iDR410:
			return "iDR410";
		case iDR500:
			return "iDR500";
		case iDR420:
			return "iDR420";
		case iDR350:
			return "iDR350";
		case iDR410_1:
			return "iDR410-1";
		case iDR500_1:
			return "iDR500-1";
		case CI14T:
			return "iDR600";
		case CI24T:
			return "CI-24T";
		case iDR420_1:
			return "iDR420-1";
		case RK3288YF_CIRCLE:
			return "iDR700-RZY";
		case RK3288BST:
			return "RK3288BST";
		case RK3288HDX:
			return "RK3288HDX";
		case RK3288DW:
			return "RK3288DW";
		case RK3288YF_SQUARE:
			return "RK3288YF_SQUARE";
		case RK3288YF_SQUARE_ID:
			return "iDR700-RZF";
		case RK3288iDR710:
			return "iDR710";
		case RK3288iDR710_D:
			return "iDR710-D";
		case RK3288iDR700_Y1:
			return "iDR700-RYY";
		case RK3399iDR720:
			return "iDR720";
		case RK3288iDR610:
			return "iDR610";
		case RK3288iDR700_Y2:
			return "iDR700-RYF";
		case iDR700_HHF:
			return "iDR700-HHF";
		case RK3288iDR810_SAT:
			return "iDR810-SAT";
		case RK3288iDR767_R:
            return "iDR767-R";
		case RK3288iDR768_R:
		    return "iDR768-R";
		case RK3288iDR900_DAT_1:
		    return "iDR900-DAT-1";
		case RK3288CI14TG:
		    return "iDR610-G";
		default:
			return "UNKNOWN";
		}
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		// Writes the ordinal, which is one less than the code for the first 27 models and 27 for
		// UNKNOWN, so the parcelled int is not the model code.
		dest.writeInt(this.ordinal());
	}
	
	public static final Parcelable.Creator<DeviceModel> CREATOR = new Parcelable.Creator<DeviceModel>() {

		@Override
		public DeviceModel createFromParcel(Parcel source) {
			// Indexes values() by the ordinal read back; an int outside 0 to 27 throws
			// ArrayIndexOutOfBoundsException.
			return values()[source.readInt()];
		}

		@Override
		public DeviceModel[] newArray(int size) {
			return new DeviceModel[size];
		}
	};

}
