/*
 * Routes SDK log lines to Android's info log under one tag; while Log_Switch is false, log writes
 * nothing.
 */
package com.dorverio.sdk.wrapper.utils;

import android.util.Log;

/**
 * 功  能：log utils
 */
public class LogUtils {
    private final static String TAG = "ChukaiH5Wrapper";

    // 日志开关
    private static final boolean Log_Switch = false;

    public static void log(String msg){
        if(Log_Switch){
            Log.i(TAG,msg);
        }
    }
}
