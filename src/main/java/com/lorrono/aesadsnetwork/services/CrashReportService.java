/*
 * Installs a process-wide crash hook when the service is created; nothing binds to it, since
 * onBind returns null. The hook wraps whichever default handler was set at that moment, so the
 * report is written first and the earlier handler runs after.
 */
package com.lorrono.aesadsnetwork.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Records an uncaught exception's stack trace to crash_report.txt in the app's files directory,
 * then hands the exception on to the handler that was installed before.
 */
public class CrashReportService extends Service {
    public static final String REPORT_FILE = "crash_report.txt";

    @Override
    public void onCreate() {
        super.onCreate();
        // Captured before being replaced; creating the service again in the same process would
        // wrap the earlier hook and write each crash twice.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    // Opened in append mode, so each crash adds to the file instead of replacing
                    // it.
                    PrintWriter writer = new PrintWriter(new FileWriter(new File(getFilesDir(), REPORT_FILE), true));
                    throwable.printStackTrace(writer);
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // With no earlier handler, the exception goes no further once the report is
                // written.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
