/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (a push service that no
 * registry serves for this build). It holds only the members the app calls. It delivers no pushes: it
 * keeps the alias and the stopped state it is given in the app's preferences.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface
{
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_STOPPED = "stopped";

    private static SharedPreferences prefs(Context context)
    {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Session tracking for an activity being shown; the stand-in has nothing to track. */
    public static void onResume(Context context)
    {
    }

    /** Session tracking for an activity being left; the stand-in has nothing to track. */
    public static void onPause(Context context)
    {
    }

    public static void resumePush(Context context)
    {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
    }

    public static void stopPush(Context context)
    {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
    }

    /** Binds this device to the alias; an empty alias clears the binding. */
    public static void setAlias(Context context, int sequence, String alias)
    {
        prefs(context).edit().putString(KEY_ALIAS, alias == null ? "" : alias).commit();
    }
}
