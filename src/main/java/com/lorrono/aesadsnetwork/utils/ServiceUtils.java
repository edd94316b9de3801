/*
 * Reports whether the crash-report service is running by scanning ActivityManager's
 * running-service list and comparing each entry's class name.
 */
package com.lorrono.aesadsnetwork.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.lorrono.aesadsnetwork.services.CrashReportService;

public class ServiceUtils {
    /**
     * Asks ActivityManager whether CrashReportService is among the running services.
     */
    public static boolean isCrashReportRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no practical cap on the list, so a match is not lost to
        // truncation.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CrashReportService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
