/*
 * Logs an error whenever an instance is built while the static sGuardActive flag is on; getClass
 * reports the runtime subclass.
 */
package com.norlenex.engine.util;

import android.util.Log;

public class AllocationGuard
{
    public static boolean sGuardActive = false;

    public AllocationGuard() {
        if (sGuardActive) {
            Log.e("AllocGuard", "An allocation of type " + getClass().getName()
                    + " occurred while the AllocGuard is active.");
        }
    }
}
