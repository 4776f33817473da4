/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (no registry serves that SDK
 * for this build): a position fix as android.location.Location, plus the error code/info, the source
 * of the fix and its address, which the app reads.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location
{
    /** The fix came from the GPS provider. */
    public static final int LOCATION_TYPE_GPS = 1;
    /** The fix came from the network provider (cell, Wi-Fi). */
    public static final int LOCATION_TYPE_NETWORK = 2;

    public static final int ERROR_CODE_SUCCESS = 0;
    /** The app may not read the position (location permission missing). */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** No provider had a position to report. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;

    private int errorCode = ERROR_CODE_SUCCESS;
    private String errorInfo = "success";
    private int locationType;
    private String address = "";

    public AMapLocation(String provider)
    {
        super(provider);
    }

    public AMapLocation(Location location)
    {
        super(location);
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorInfo()
    {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo)
    {
        this.errorInfo = errorInfo;
    }

    public int getLocationType()
    {
        return locationType;
    }

    public void setLocationType(int locationType)
    {
        this.locationType = locationType;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }
}
