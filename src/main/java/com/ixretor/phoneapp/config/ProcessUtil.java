/*
 * Finds the calling process's name by matching its pid against the running app processes that
 * ActivityManager reports.
 */
package com.ixretor.phoneapp.config;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtil {
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        // Returns an empty string, not null, when no entry has the current pid.
        return "";
    }
}
