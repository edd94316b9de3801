/*
 * Starts the app's process-wide pieces when the application is created. It configures the shared
 * image loader, starts the lock screen service when the locker is enabled, initialises
 * AppSettings, and starts the crash report service if it is not already running.
 */
package com.beldezo.core.vpattern;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorrono.aesadsnetwork.services.CrashReportService;
import com.lorrono.aesadsnetwork.utils.ServiceUtils;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.settings.AppSettings;
import com.beldezo.core.vpattern.utils.ImageUtils;

public class MyApplication extends Application {
    private void initImageLoader() {
        // Builds the image loader configuration and initialises the shared loader with it.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(6)
                .diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(ImageUtils.getDisplayOptions())
                .writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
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
