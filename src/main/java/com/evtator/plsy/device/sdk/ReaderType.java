/*
 * Names the interface a card reader uses, with an integer code, a decoder from code to constant,
 * and parcelling by ordinal as DeviceModel does.
 */
package com.evtator.plsy.device.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public enum ReaderType implements Parcelable {
	SERIAL(1),
	CCID(2),
	USB(3),
	UNKNOWN(255); 
	private int value;
	
	public int getValue() {
		return value;
	}
	
	private ReaderType(int value) {
		this.value = value;
	}
	
	/**
	 * Every code other than 1, 2 or 3, including 255, decodes to USB, so this method never returns
	 * UNKNOWN.
	 */
	public static ReaderType valueOf(int value) {
		switch (value) {
		case 1:
			return SERIAL;
		case 2:
			return CCID;
		case 3:
			return USB;
		default:
			return USB;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		// Writes the ordinal (0 to 3), not the code; createFromParcel indexes values() with it.
		dest.writeInt(this.ordinal());
	}
	
	public static final Parcelable.Creator<ReaderType> CREATOR = new Parcelable.Creator<ReaderType>() {

		@Override
		public ReaderType createFromParcel(Parcel source) {
			return values()[source.readInt()];
		}

		@Override
		public ReaderType[] newArray(int size) {
			return new ReaderType[size];
		}
	};
}
