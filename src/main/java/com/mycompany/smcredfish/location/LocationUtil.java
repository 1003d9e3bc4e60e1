/*
 * Derives the plug-in's folders from system properties on every call, so setting smcredfish.home
 * before a call, as the tests do, moves the files read and written by the properties classes.
 */
package com.mycompany.smcredfish.location;

import java.io.File;

public class LocationUtil {

	/** The plug-in's home: the system property smcredfish.home, or .smcredfish in the user's home. */
	public static String getPluginHomeLocation() {
		return System.getProperty("smcredfish.home", System.getProperty("user.home") + File.separator + ".smcredfish");
	}

	/** The folder of the files the plug-in writes while it runs; emptied at start. */
	public static String getPluginFileFolderLocation() {
		return getPluginHomeLocation() + File.separator + "files";
	}
}
