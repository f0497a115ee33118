package com.lorreno.common.log;

import android.util.Log;

/**
 * The SDK's log, written to Android's log.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
