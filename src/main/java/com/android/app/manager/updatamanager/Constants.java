/*
 * Keys for reading download URL, latest version and minimum supported version from update
 * responses.
 */
package com.android.app.manager.updatamanager;

public class Constants {

	public static final String APK_DOWNLOAD_URL = "url";
	public static final String APK_VERSION_CODE = "ver";
	public static final String APK_UPDATE_CONTENT = "lastSupportVer";

}
