/*
 * Enumerates reader authorization modes, converts raw integer codes into them, and lets them cross
 * process boundaries in an Android Parcel. The Parcel carries the ordinal, which matches each
 * value code only because the constants are declared in order 0 to 4.
 */
package com.evtator.plsy.reader.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum AuthWay implements Parcelable {
	UNLIMIT(0),
	BY_DEVMODEL(1),
	BY_MCUVERSION(2),
	BY_SAMID(3),
	NO_PERMIT(4);
	

	public static final Creator<AuthWay> CREATOR = new Creator<AuthWay>() {
		@Override
		public AuthWay createFromParcel(Parcel in) {
			// An int outside 0..4 throws ArrayIndexOutOfBoundsException.
			return AuthWay.values()[in.readInt()];
		}

		@Override
		public AuthWay[] newArray(int size) {
			return new AuthWay[size];
		}
	};
	
	private int value;

	private AuthWay(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Any code outside 0..3, negatives included, maps to NO_PERMIT.
	 */
	public static AuthWay valueOf(int intValue) {
		AuthWay authChecker = NO_PERMIT;
		switch (intValue) {
		case 0:
			authChecker = UNLIMIT;
			break;
		case 1:
			authChecker = BY_DEVMODEL;
			break;
		case 2:
			authChecker = BY_MCUVERSION;
			break;
		case 3:
			authChecker = BY_SAMID;
			break;
		default:
			authChecker = NO_PERMIT;
			break;
		}
		return authChecker;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
		
	}
	
}
