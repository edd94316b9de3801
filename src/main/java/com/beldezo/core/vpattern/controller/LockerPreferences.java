/*
 * Static accessors that keep lock-screen settings in one private SharedPreferences file named
 * "pass_code", each getter supplying its own default when its key is absent. Every setter writes
 * with commit(), so the value is on disk before the method returns. The wallpaper and the blurred
 * wallpaper are linked: storing a new wallpaper clears the saved blur path, and
 * ClassicBlurController rebuilds the blur when it finds that path null. A stored locker count,
 * together with the ads network's enable flag, decides the two ad checks at the end.
 */
package com.beldezo.core.vpattern.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lorrono.aesadsnetwork.config.AdsConfig;
import com.beldezo.core.vpattern.custom.mask.CustomMaskType;

public class LockerPreferences {
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;

    /**
     * The locker count must be strictly greater than this for shouldShowBanner to pass: a count of
     * 30 gives false and 31 gives true.
     */
    private static final int LIMIT_LOW = 30;

    private static final String SCREEN_OFF_ADMIN_KEY = "screen_off_admin";

    private static final String NUMBER_LOCKER_KEY = "number_locker_int";

    private static final String PREFS_NAME = "pass_code";
    private static final String PASSCODE_KEY = "passcode_key";
    private static final String ENABLE_KEY = "enable_key";
    private static final String WALLPAPER_KEY = "wallpaper_key";
    private static final String STYLE_KEY = "style_key";

    private static final String RECENT_LOCKED_KEY = "recent_locked_key";
    private static final String RECENT_PHONE_STATE_KEY = "recent_phone_state_key";
    private static final String MASK_TYPE_KEY = "mask_type_key";
    private static final String SOUND_STATE_KEY = "sound_state_key";
    private static final String SLIDE_UNLOCK_KEY = "slide_unlock_key";
    public static boolean blurEnabled = true;
    /**
     * Key under which the file URI of the cached blurred wallpaper is kept; the value is null
     * while no blur has been saved.
     */
    public static String BLUR_WALLPAPER_KEY = "blur_wallpaper_key";
    /**
     * Returned by getWallpaper when nothing is stored, and loaded unblurred by
     * ClassicBlurController when the chosen wallpaper cannot be loaded.
     */
    public static String DEFAULT_WALLPAPER = "assets://wallpaper/s1.jpg";

    public static void setStyle(int style, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread; every setter below uses the same
        // pattern.
        prefs.edit().putInt(STYLE_KEY, style).commit();
    }

    public static int getStyle(Context context) {
        // A style that was never set reads as 0.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(STYLE_KEY, 0);
    }

    public static void setPasscode(String code, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PASSCODE_KEY, code).commit();
    }

    public static String getPasscode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when no passcode has ever been stored, so callers must treat null as "no
        // passcode".
        return prefs.getString(PASSCODE_KEY, null);
    }

    public static void enable(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(ENABLE_KEY, true).commit();
    }

    public static boolean isEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the locker counts as off until enable() has been called.
        return prefs.getBoolean(ENABLE_KEY, false);
    }

    public static void disable(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(ENABLE_KEY, false).commit();
    }

    public static String getWallpaper(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(WALLPAPER_KEY, DEFAULT_WALLPAPER);
    }

    public static void setWallpaper(String url, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The blur path is cleared before the new wallpaper is stored, so the blur made from the
        // old image is not loaded again; a null path makes ClassicBlurController blur the new
        // wallpaper.
        if (getBlurWallpaper(context) != null) {
            setBlurWallpaper(null, context);
        }
        // The URL is stored in decoded form, e.g. "%20" becomes a space, so getWallpaper returns
        // the decoded string.
        prefs.edit().putString(WALLPAPER_KEY, Uri.decode(url)).commit();
    }

    public static void setBlurWallpaper(String url, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(BLUR_WALLPAPER_KEY, url).commit();
    }

    public static String getBlurWallpaper(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Null means no blurred copy has been saved yet.
        return prefs.getString(BLUR_WALLPAPER_KEY, null);
    }

    public static boolean isRecentLocked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(RECENT_LOCKED_KEY, false);
    }

    public static void setRecentLocked(boolean recentLocked, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(RECENT_LOCKED_KEY, recentLocked).commit();
    }

    public static int getRecentPhoneState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads as 0 when no state was stored.
        return prefs.getInt(RECENT_PHONE_STATE_KEY, 0);
    }

    public static void setRecentPhoneState(int state, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(RECENT_PHONE_STATE_KEY, state).commit();
    }

    public static void setMaskType(int type, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(MASK_TYPE_KEY, type).commit();
    }

    public static int getMaskType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to CustomMaskType.DEFAULT_TYPE when no mask type was stored.
        return prefs.getInt(MASK_TYPE_KEY, CustomMaskType.DEFAULT_TYPE);
    }

    public static void setSoundOn(boolean soundOn, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(SOUND_STATE_KEY, soundOn).commit();
    }

    public static boolean isSoundOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Sound is off until it is set.
        return prefs.getBoolean(SOUND_STATE_KEY, false);
    }

    public static void setSlideUnlock(boolean slideUnlock, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(SLIDE_UNLOCK_KEY, slideUnlock).commit();
    }

    public static boolean isSlideUnlock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Slide unlock is off until it is set.
        return prefs.getBoolean(SLIDE_UNLOCK_KEY, false);
    }

    public static void setScreenOffAdmin(boolean admin, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(SCREEN_OFF_ADMIN_KEY, admin).commit();
    }

    public static boolean isScreenOffAdmin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SCREEN_OFF_ADMIN_KEY, false);
    }

    public static void setLockerNumber(int num, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(NUMBER_LOCKER_KEY, num).commit();
    }

    public static int getLockerNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The count reads as 0 until first stored, which keeps both ad checks below false.
        return prefs.getInt(NUMBER_LOCKER_KEY, 0);
    }

    public static boolean shouldShowBanner(Context context) {
        // Both conditions must hold: ads enabled and a locker count above LIMIT_LOW (30).
        return AdsConfig.isAdsEnabled(context) && getLockerNumber(context) > LIMIT_LOW;
    }

    public static boolean shouldShowInterstitial(Context context) {
        // The threshold of 100 is stricter than the banner's, so a count from 31 to 100 allows
        // banners but no interstitial.
        return AdsConfig.isAdsEnabled(context) && getLockerNumber(context) > 100;
    }

}
