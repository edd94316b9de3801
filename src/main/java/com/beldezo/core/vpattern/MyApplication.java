/*
 * Starts the app's process-wide pieces when the application is created. It configures the shared
 * image loader, starts the lock screen service when the locker is enabled, initialises
 * AppSettings, and starts the crash report service if it is not already running.
 */
package com.beldezo.core.vpattern;

import android.app.Application;
import android.content.Intent;

import com.a.a.a.b.a.h;
import com.a.a.b.a.g;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.lorrono.aesadsnetwork.services.CrashReportService;
import com.lorrono.aesadsnetwork.utils.ServiceUtils;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.settings.AppSettings;
import com.beldezo.core.vpattern.utils.ImageUtils;

public class MyApplication extends Application {
    private void initImageLoader() {
        // Builds the image loader configuration and initialises the shared loader with it.
        e_2.a_2 config = new e_2.a_2(this);
        config.b(3).a().a(new h())
                .b(new com.a.a.a.a.b.c_2())
                .a(6)
                .f(50 * 1024 * 1024).a(g.LIFO)
                .a(ImageUtils.getDisplayOptions())
                .b();
        d_2.a().a(config.c());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Configures the shared loader before anything else in onCreate starts.
        initImageLoader();

        // The lock screen service is started only when the locker preference is enabled.
        if (LockerPreferences.isEnabled(this)) {
            startService(new Intent(this, LockScreenService.class));
        }

        AppSettings.init(this);

        // The running check avoids a second start, and any exception from startService is only
        // printed, so application creation still finishes.
        if (!ServiceUtils.isCrashReportRunning(this)){
            try {
                startService(new Intent(this, CrashReportService.class));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
