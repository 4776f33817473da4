/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption (no registry
 * serves that SDK for this build): how an AMapLocationClient should locate.
 */
package com.amap.api.location;

public class AMapLocationClientOption
{
    public enum AMapLocationMode
    {
        /** GPS first, then the network provider. */
        Hight_Accuracy,
        /** The network provider only. */
        Battery_Saving,
        /** The GPS provider only. */
        Device_Sensors
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation = false;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode)
    {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode()
    {
        return locationMode;
    }

    public AMapLocationClientOption setOnceLocation(boolean once)
    {
        this.onceLocation = once;
        return this;
    }

    public boolean isOnceLocation()
    {
        return onceLocation;
    }
}
