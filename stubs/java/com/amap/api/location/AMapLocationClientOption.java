/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption (no registry
 * serves that SDK for this build): how an AMapLocationClient should locate. The stand-in knows the one
 * mode the app asks for, and it reports once per startLocation() whatever setOnceLocation says.
 */
package com.amap.api.location;

public class AMapLocationClientOption
{
    public enum AMapLocationMode
    {
        /** GPS first, then the network provider. */
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode)
    {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once)
    {
        return this;
    }
}
