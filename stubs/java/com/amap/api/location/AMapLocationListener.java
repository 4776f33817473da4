/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (no registry serves
 * that SDK for this build): receives each position report of an AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener
{
    void onLocationChanged(AMapLocation location);
}
