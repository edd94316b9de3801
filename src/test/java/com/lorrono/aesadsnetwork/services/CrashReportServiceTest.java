/*
 * Checks that creating CrashReportService makes an uncaught exception on any thread end up both in
 * a report file in the app's files directory and with the default handler that was installed
 * before the service. The recording handler must be set before create(), because that earlier
 * handler is the one the test expects to receive the exception. The original handler is restored
 * before the file is read.
 */
package com.lorrono.aesadsnetwork.services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReportServiceTest {

    @Test
    public void uncaughtExceptionIsWrittenToTheFilesDirAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            Robolectric.buildService(CrashReportService.class).create();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            thread.start();
            // join returns only after the dying thread has run the uncaught-exception handler, so
            // the report is written and the recorder has been called once this line passes.
            thread.join();
        } finally {
            // Restoring in finally keeps the service's handler and the recorder out of later
            // tests, even when a step above throws.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), CrashReportService.REPORT_FILE);
        String report = new String(Files.readAllBytes(file.toPath()));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        // The anonymous Runnable compiles to a nested class of this test, so its frame in the
        // written stack trace carries the test's class name.
        assertTrue(report.contains("CrashReportServiceTest"));
        assertEquals("boom", handedOn.get(0).getMessage());
    }
}
