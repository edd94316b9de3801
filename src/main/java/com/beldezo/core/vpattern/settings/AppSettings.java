/*
 * Holds a single instance, made lazily by getInstance or directly by init.
 */
package com.beldezo.core.vpattern.settings;

import android.content.Context;

import com.beldezo.core.vpattern.controller.LockerPreferences;

/**
 * Process-wide settings; soundEnabled mirrors LockerPreferences' sound setting, read by init and
 * written back by commit.
 */
public class AppSettings {
    public static boolean soundEnabled;

    private static AppSettings instance;

    private final Context context;

    private AppSettings(Context context) {
        // The application context is kept so the long-lived instance holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Calling init again replaces the instance and reloads soundEnabled, dropping any change not
     * yet committed.
     */
    public static void init(Context context) {
        instance = new AppSettings(context);
        soundEnabled = LockerPreferences.isSoundOn(context);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    public void commit() {
        LockerPreferences.setSoundOn(soundEnabled, context);
    }
}
