/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (no registry serves
 * that SDK for this build). It reports the device's own position: the last known location of the GPS,
 * then the network provider (the app's high-accuracy mode), read from android.location.LocationManager,
 * with the address from android.location.Geocoder where the device has one. Each startLocation() gives
 * the listener one report, on the main thread: errorCode 0 with the fix, or a non-zero code and its info
 * when there is no fix or no permission to read it. Repeated reporting is not provided, as the app only
 * asks for one position at a time.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient
{
    private static final String TAG = "AMapLocationClient";

    /** High accuracy: GPS first, then the network provider. */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener l)
    {
        this.listener = l;
    }

    /** The stand-in locates the one way the app asks for (high accuracy, once). */
    public void setLocationOption(AMapLocationClientOption o)
    {
    }

    public void startLocation()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AMapLocation location = locate();
                if (listener != null)
                {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private AMapLocation locate()
    {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
        {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location service on this device");
        }
        Location fix = null;
        try
        {
            for (String provider : PROVIDERS)
            {
                fix = manager.getLastKnownLocation(provider);
                if (fix != null)
                {
                    break;
                }
            }
        }
        catch (SecurityException e)
        {
            return failure(AMapLocation.ERROR_CODE_NO_PERMISSION, "location permission missing: " + e.getMessage());
        }
        if (fix == null)
        {
            return failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no position fix from " + Arrays.asList(PROVIDERS));
        }
        AMapLocation location = new AMapLocation(fix);
        location.setLocationType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_NETWORK);
        location.setAddress(address(fix));
        return location;
    }

    private String address(Location fix)
    {
        if (!Geocoder.isPresent())
        {
            return "";
        }
        try
        {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty())
            {
                return "";
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
            {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            Log.d(TAG, "no address for the fix: " + e);
            return "";
        }
    }

    private static AMapLocation failure(int code, String info)
    {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
