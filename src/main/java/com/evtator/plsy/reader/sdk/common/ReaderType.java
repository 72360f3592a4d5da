/*
 * Lists three reader connection kinds, each with an int code, and lets them travel through Android
 * Parcels.
 */
package com.evtator.plsy.reader.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum ReaderType implements Parcelable{

    USBHID(0),
	SERIAL(1),
	USBCCID(2);
	
    private int value = 0;  

    ReaderType(int value){
    	this.value = value;
    }
    
    public int getValue(){  
        return value;  
    }  
    
    /**
     * Any code other than 1 or 2 falls back to USBHID, so unknown values are never rejected.
     */
    public static ReaderType valueOf(int value){ 
    	switch(value){
		case 0:
			return USBHID; 
		case 1:
			return SERIAL;
		case 2:
			return USBCCID;
        default:
        	return USBHID;
        }   
    } 

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the ordinal, not value; createFromParcel indexes values() with it, so declaration
		// order must match between writer and reader.
		dest.writeInt(ordinal());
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
