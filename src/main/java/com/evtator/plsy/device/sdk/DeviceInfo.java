/*
 * Reports device identity from the native devinfo library and switches peripherals on and off
 * through shell commands. The model number from native code is mapped to a DeviceModel and cached
 * in a static field. That cached model then chooses the reader power commands, the reader
 * interface type and the serial device path. The terminal serial and the model string can also be
 * returned as hyphenated MD5 digests. Every power method prints and swallows IOException, so
 * callers get no signal when a command fails.
 */
package com.evtator.plsy.device.sdk;

import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {
	
	private final static String TAG = "DeviceInfo";
	

	/**
	 * Static and shared by all callers; it stays UNKNOWN until the native lookup returns a known
	 * code.
	 */
	private static DeviceModel mDeviceModel = DeviceModel.UNKNOWN;

    static {
        System.loadLibrary("devinfo");
    }
    
    public static DeviceModel getDeviceModel() {
    	
    	// An unrecognised native code maps back to UNKNOWN, so the native lookup repeats on each
    	// call until it yields a known model.
    	if (mDeviceModel.equals(DeviceModel.UNKNOWN)) {
    		mDeviceModel = DeviceModel.valueOf(GetDeviceModel());
    	}
    	return mDeviceModel;
    }
    
    public static String getCpuSerial() {
    	if(null == GetCpuSerial()){
    		return null;
    	}
    	// Removes every line feed, so a serial that comes back with a trailing newline is returned
    	// without it.
    	return  GetCpuSerial().replaceAll("\n", "");
    }
    
    public static String getTermSn() {
    	return GetTermSn();
    }
    
    /**
     * Hashes the terminal serial's bytes in the platform default charset and returns null when the
     * native serial is null.
     */
    public static String getTermSnMd5() {
        String termSnMd5 = null;
        String termSn = GetTermSn();
        if (null == termSn){
        	return termSnMd5;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(termSn.getBytes());
            byte[] digest = md.digest();

            // Formats the 16 digest bytes as 32 lowercase hex digits in four hyphen-separated
            // groups of eight; %02x prints a byte unsigned, so -1 becomes ff.
            termSnMd5 = String.format("%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x", digest[0], digest[1], digest[2], digest[3], digest[4], digest[5], digest[6], digest[7],
                    digest[8], digest[9], digest[10], digest[11],digest[12], digest[13], digest[14], digest[15]);

        } catch (NoSuchAlgorithmException e) {

        }
        return termSnMd5;
    }

    public static String getDevModelMd5() {
        String devModelMd5 = null;
        // Decodes the native code again instead of using the cached field, so an unknown code
        // hashes the text UNKNOWN.
        String devModelStr = DeviceModel.toString(DeviceModel.valueOf(GetDeviceModel()));
        if (null == devModelStr){
        	return devModelMd5;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            Log.d("DeviceInfo", "devModelStr is " +devModelStr);
            md.update(devModelStr.getBytes());
            byte[] digest = md.digest();
            devModelMd5 = String.format("%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x-%02x%02x%02x%02x", digest[0], digest[1], digest[2], digest[3], digest[4], digest[5], digest[6], digest[7],
                    digest[8], digest[9], digest[10], digest[11],digest[12], digest[13], digest[14], digest[15]);
            Log.d("DeviceInfo", "devModelMd5 is "+ devModelMd5);
        } catch (NoSuchAlgorithmException e) {

        }
        return devModelMd5;
    }
    
    public static void PowerOnReader() {
    	
    	DeviceModel idrModel = DeviceInfo.getDeviceModel();
    	
    	try {
    		// Only the exact iDR410 constant writes two GPIO data files directly; every other
    		// model, including iDR410_1, sends the reader-on command.
    		if (idrModel.equals(DeviceModel.iDR410)) {
            	Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 echo 1 > /sys/class/gpio_sw/PG1/data\"", 0);
        		Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 echo 1 > /sys/class/gpio_sw/PA12/data\"", 0);
            } else {
            	Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_CARDREADER_ON\"", 0);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void PowerOffReader() {
        DeviceModel idrModel = DeviceInfo.getDeviceModel();
    	
    	try {
    		// Mirrors PowerOnReader by writing 0 to the same two GPIO files.
    		if (idrModel.equals(DeviceModel.iDR410)) {
            	Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 echo 0 > /sys/class/gpio_sw/PG1/data\"", 0);
        		Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 echo 0 > /sys/class/gpio_sw/PA12/data\"", 0);
            } else {
			    Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_CARDREADER_OFF\"", 0);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The finger, barcode and screen methods each send one fixed command, whatever the model.
     */
    public static void PowerOnFinger() {
    	try {
			Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_FINGER_ON\"", 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void PowerOffFinger() {
    	try {
			Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_FINGER_OFF\"", 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void PowerOnBarcode() {
    	try {
			Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_BARCODE_ON\"", 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void PowerOffBarcode() {
    	try {
			Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_BARCODE_OFF\"", 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void PowerOnScreen() {
    	
    	try {
			Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_SCREEN_ON\"", 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    public static void PowerOffScreen() {
    	try {
			Shell.exec_cmd_foreground("evtator_client \"7e8802662e5daf979af0a3a5266bcaa1 @@CMD_SCREEN_OFF\"", 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static ReaderType getReaderType() {
    	
    	ReaderType readerType = ReaderType.USB;
		
    	DeviceModel idrModel = DeviceInfo.getDeviceModel();
    	
    	// Matches substrings of the hyphenated model string. iDR420, iDR420-1 and CI-14T give
    	// SERIAL, and iDR500, iDR500-1, iDR410 and iDR410-1 give CCID. Every other model keeps the
    	// USB default, including RK3288CI_14TG and UNKNOWN.
    	if (DeviceModel.toString(idrModel).contains("iDR420")
    			|| DeviceModel.toString(idrModel).contains("CI-14T")) {
			readerType = ReaderType.SERIAL;
		} else if (DeviceModel.toString(idrModel).contains("iDR500")
				|| DeviceModel.toString(idrModel).contains("iDR410")) {
			readerType = ReaderType.CCID;
		}
    	
    	return readerType;
    }

    public static boolean isDualCamDevice() {
        DeviceModel idrModel = DeviceInfo.getDeviceModel();

        // Six models count as dual-camera; any other model, including UNKNOWN, returns false.
        if (idrModel.equals(DeviceModel.RK3288iDR710_D)
                ||idrModel.equals(DeviceModel.RK3288DW)
                ||idrModel.equals(DeviceModel.RK3288iDR700_Y2)
                ||idrModel.equals(DeviceModel.RK3288iDR767_R)
                ||idrModel.equals(DeviceModel.RK3288iDR768_R)
                ||idrModel.equals(DeviceModel.RK3288iDR900_DAT_1)
                ) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSerialDeviceNameFor1911A() {
        DeviceModel idrModel = DeviceInfo.getDeviceModel();
        String name = "/dev/ttyS3";
        // Matches the display names from getName, not toString. iDR710 and iDR710-D map to
        // /dev/ttyS1. iDR600, iDR610-G and any name containing iDR76, such as iDR767-R, map to
        // /dev/ttyS3. Every other model, including plain iDR610, gets an empty string.
        if (DeviceModel.getName(idrModel).contains("iDR710")) {
            name = "/dev/ttyS1";
        } else if (DeviceModel.getName(idrModel).contains("iDR600")
                || DeviceModel.getName(idrModel).contains("iDR610-G")
                || DeviceModel.getName(idrModel).contains("iDR76")) {
            name = "/dev/ttyS3";
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Returns the raw code that DeviceModel.valueOf(int) decodes.
     */
    private static native int GetDeviceModel();
	private static native String GetCpuSerial();
	private static native String GetTermSn();
    public static native int SerialToUSB();
    public static native int USBToSerial();
    
}
