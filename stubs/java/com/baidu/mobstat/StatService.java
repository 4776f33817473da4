/*
 * Stand-in for the Baidu Mobile Statistics SDK's com.baidu.mobstat.StatService (analytics that no
 * registry serves for this build). It holds only the two onResume overloads the app calls and reports
 * nothing anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService
{
    /** Marks an activity page as shown; the stand-in collects no statistics. */
    public static void onResume(Context context)
    {
    }

    /** Marks a fragment page as shown; the stand-in collects no statistics. */
    public static void onResume(Fragment fragment)
    {
    }
}
