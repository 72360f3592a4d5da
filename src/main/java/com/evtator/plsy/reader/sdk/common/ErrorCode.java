package com.evtator.plsy.reader.sdk.common;

/** 
 *  
 * main define sdk error code.  
 */  
public class ErrorCode {
	
	/**  success */  
	public static final int SUCCESS = 0;
	/**
	 * A second success value. Callers that compare results only with SUCCESS will treat it as a
	 * failure.
	 */
	public static final int SUCCESS_TYPE_BB = 1;
	/**  common error */  
	private static final int ErrCodeCommonBase = 0;  
	
	/**  common error : obj is null */  
	public static final int ErrCodeCommon_E_ObjIsNull = ErrCodeCommonBase-1;  
	
	/**  common error : write data fail */  
	public static final int ErrCodeCommon_E_WriteDataFail = ErrCodeCommonBase-2;  
	
	/**  common error : wait response time out */  
	public static final int ErrCodeCommon_E_WaitResponseTimeOut = ErrCodeCommonBase-3;  
	
	/**  common error : check header fail */  
	public static final int ErrCodeCommon_E_CheckHeaderFail = ErrCodeCommonBase-4;  
	
	/**  common error : read more data fail */  
	public static final int ErrCodeCommon_E_ReadMoreDataFail = ErrCodeCommonBase-5;  
	
	/**  common error : check sum error */  
	public static final int ErrCodeCommon_E_ChecksumErr = ErrCodeCommonBase-6;  
	
	/**  common error : response state word error */  
	public static final int ErrCodeCommon_E_ResponseStateWordErr = ErrCodeCommonBase-7;  
	
	/**  common error : not find card */  
	public static final int ErrCodeCommon_E_NotFindCard = ErrCodeCommonBase-8;  
	
	/**  common error : typeA response abnormal */  
	public static final int ErrCodeCommon_E_TypeAResponseAbnormal = ErrCodeCommonBase-9;  

	/**  common error : set sam power param err */  
	public static final int ErrCodeCommon_E_SetSAMPowerParamErr = ErrCodeCommonBase-10;  

	/**  common error : APDU command length too long */  
	public static final int ErrCodeCommon_E_APDULengthTooLong = ErrCodeCommonBase-11;  

	/**  common error : in buffer too short */  
	public static final int ErrCodeCommon_E_InBufferTooShort = ErrCodeCommonBase-12;   

	/**  common error : unwanted remain length  */
	public static final int ErrCodeCommon_E_UnwantedRemainLen = ErrCodeCommonBase-13;  

	/**  common error : data length is wrong  */
	public static final int ErrCodeCommon_E_DataLen = ErrCodeCommonBase-14;
	
	/**  common error : not supported method  */
	public static final int ErrCodeCommon_E_NotSupported = ErrCodeCommonBase-15; 

	/**  common error : auth device failure  */
	public static final int ErrCodeCommon_E_AUTH_DEVICE_FAIL = ErrCodeCommonBase-16; 

	/**  common error : invalid param ... */
	public static final int ErrCodeCommon_E_InvalidParam = ErrCodeCommonBase-17; 
	
	/**  common error : read head msg fail  */
	public static final int ErrCodeCommon_E_ReadHeaderFail = ErrCodeCommonBase-18; 
	
	/**  common error : find b card fail   */
	public static final int ErrCodeCommon_E_FindBCardFail = ErrCodeCommonBase-19; 
	
	/**  common error : select b card fail   */
	public static final int ErrCodeCommon_E_SelectBCardFail = ErrCodeCommonBase-20; 
	
	/**  common error : read b card fail  */
	public static final int ErrCodeCommon_E_ReadBCardFail = ErrCodeCommonBase-21; 
	
	/**  common error : b card auth sam Authenticate fail  */
	public static final int ErrCodeCommon_E_BCardAuthSAM_AFail = ErrCodeCommonBase-22; 
	
	/**  common error : sam auth b card  fail  */
	public static final int ErrCodeCommon_E_SAM_AAuthBCardFail = ErrCodeCommonBase-23; 
	
	/**  common error : in buffer too long  */
	public static final int ErrCodeCommon_E_InBufferTooLong = ErrCodeCommonBase-24;
	
	/**  common error : read data fail  */
	public static final int ErrCodeCommon_E_ReadDataFail = ErrCodeCommonBase-25;   
	
	/**   common error : read a sector data fail */
	public static final int ErrCodeCommon_E_ReadASectorFail = ErrCodeCommonBase-26; 
	
	/**   common error : serial port  not found reader */
	public static final int ErrCodeCommon_E_NOT_FOUND_READER = ErrCodeCommonBase-107; 

	
	/** sector no error */
	public static final int ErrCodeCommon_E_SectorNoErr = ErrCodeCommonBase-100;
	
	/** block no error */
	public static final int ErrCodeCommon_E_BlockNoErr = ErrCodeCommonBase-101;
	
	/** Data block security attribute error */
	public static final int ErrCodeCommon_E_EncyTypeErr = ErrCodeCommonBase-102;
	
	/** unauth by model code */
	public static final int ErrCodeCommon_E_UnauthBymodel = ErrCodeCommonBase-103;

	/** unauth by mcu version */
	public static final int ErrCodeCommon_E_UnauthByMcuversion = ErrCodeCommonBase-104;
	
	/** unauth by sam id */
	public static final int ErrCodeCommon_E_UnauthBySamid = ErrCodeCommonBase-105;
	
	/** open device fail */
	public static final int ErrCodeCommon_E_OPEN_FAIL = ErrCodeCommonBase-106;
	
	/**
	 * USB errors count down from -200, CCID errors from -300 and smart-lock errors from -400. Each
	 * group's first code equals its base, so the groups do not overlap as long as each has fewer
	 * than 100 codes.
	 */
	private static final int ErrCodeUSB_E_BASE = -200;
	
	public static final int ErrCodeUSB_E_UNWANTED_INTERFACE_COUNT = ErrCodeUSB_E_BASE;
	
	public static final int ErrCodeUSB_E_VID_PID_NOT_MATCH = ErrCodeUSB_E_BASE-1;
	
	/**
	 * The codes in this group line up one-for-one with the PC/SC SCard calls they are named after.
	 */
	private static final int ErrCodeCCID_E_BASE = -300;
	
	public static final int ErrCodeCCID_E_INIT_FAIL = ErrCodeCCID_E_BASE;

	public static final int ErrCodeCCID_E_SCARD_ESTABLISH_CONTEXT = ErrCodeCCID_E_BASE-1;
	
	public static final int ErrCodeCCID_E_SCARD_LIST_READERS = ErrCodeCCID_E_BASE-2;
	
	public static final int ErrCodeCCID_E_SCARD_CONNECT = ErrCodeCCID_E_BASE-3;

	public static final int ErrCodeCCID_E_NAME_NOT_MATCH = ErrCodeCCID_E_BASE-4;

	public static final int ErrCodeCCID_E_SCARD_DISCONNECT = ErrCodeCCID_E_BASE-5;

	public static final int ErrCodeCCID_E_SCARD_RELEASE_CONTEXT = ErrCodeCCID_E_BASE-6;
	
	public static final int ErrCodeCCID_E_SCARD_TRANSMIT = ErrCodeCCID_E_BASE-7;
	
	/**
	 * Smart-lock errors, reported for the device whitelist, expiry and authorisation checks.
	 */
	private static final int ErrCodeSmartLock_E_BASE = -400;
	
	public static final int ErrCodeSmartLock_E_NOT_IN_WHITELIST = ErrCodeSmartLock_E_BASE;
	
	public static final int ErrCodeSmartLock_E_EXPIRE = ErrCodeSmartLock_E_BASE-1;
	
	public static final int ErrCodeSmartLock_E_UNAUTH = ErrCodeSmartLock_E_BASE-2;
}
