/*
 * Static logging helpers that write under pandaconst.TAG. They skip null or empty messages and
 * null exceptions, and log an exception's text followed by one line per stack frame.
 */
package com.gallavo.pandaparadise.ane.android.common;

import com.gallavo.pandaparadise.ane.android.pandaconst;

public class anelogger {
    public static void i(String log) {
        if ((null != log) && (0 < log.length())) android.util.Log.i(pandaconst.TAG, log);
    }

    public static void e(Exception e) {
        if (null != e) {
            android.util.Log.e(pandaconst.TAG, e.toString());
            for (int inx = 0; inx < e.getStackTrace().length; inx++) {
                android.util.Log.e(pandaconst.TAG, "at " + e.getStackTrace()[inx].toString());
            }
        }
    }
}
