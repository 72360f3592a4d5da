/*
 * Holds fixed build metadata for the reader app and builds a version label from the model, the
 * major version and the revision.
 */
package com.evtator.idr.version;

public class iDRVersion {

	private final String TerminalModel;
	private String MajorVersion;
	private final String svnUrl;
	private final String svnRevision;
	private final String BuildTime;
	

	public iDRVersion(){
		svnUrl = "svn://203.0.113.200/android-app/tags/idr-reader-0100";
		TerminalModel = "IDR-READER";
		MajorVersion = "0100";
		svnRevision = "7504";
		BuildTime = "20210426110834";

	}
	public String getMajorVersion(){
		// the major version is the suffix of the tag path
		MajorVersion = svnUrl.substring(48);
		return MajorVersion;
	}
	public String getVersion(){
		// Uses MajorVersion as last set; with the constructor's values this gives
		// IDR-READER-0100-7504 whether or not getMajorVersion ran first.
		return TerminalModel + "-" + MajorVersion + "-"+svnRevision;   	   
    }

	public String getBuildTime(){
		return BuildTime;
	};
	public String getSvnRevision(){
	    	return svnRevision;
	};
	public String getTerminalModel(){
	   	return TerminalModel;
	};   
}
