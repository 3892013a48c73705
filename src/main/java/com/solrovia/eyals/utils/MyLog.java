/*
 * Writes String.format-style debug lines under the tag "eyals".
 */
package com.solrovia.eyals.utils;

import android.util.Log;

public class MyLog {

    public static void d(String format, Object... args) {
        Log.d("eyals", String.format(format, args));
    }
}
