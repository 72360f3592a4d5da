package com.evtator.plsy.reader.sdk.transfer.usb;

/**
 * How a USB reader is driven, from its IDs and endpoints: UNKNOWN until opened (and as the
 * temporary type, "none set").
 */
public enum ReaderType {
	/**
	 * The declaration order fixes ordinal(). Keep it if ordinals are stored or compared.
	 */
	UNKNOWN,
	USB,
	USB_OLDSAM,
	HID_CTRL,
	HID_INT
}
