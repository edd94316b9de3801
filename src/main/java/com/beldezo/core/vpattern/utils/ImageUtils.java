package com.beldezo.core.vpattern.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.lockscreen.lucyagilar.lock.pattern.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loader options, bitmap saving and the small user feedback helpers the screens share.
 */
public class ImageUtils {
    private static final long VIBRATE_MS = 40;

    /**
     * Not cached in memory: cell photos are reloaded from the same file URI after they change.
     */
    public static DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }

    public static DisplayImageOptions getLoadOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * For a picked image decoded at screen size; EXACTLY scales it down to the target size.
     */
    public static DisplayImageOptions getWallpaperOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public static DisplayImageOptions getThumbOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Writes the bitmap as a JPEG on a background thread, then runs onSaved on the main thread;
     * onSaved does not run when the file could not be written.
     */
    public static void saveBitmap(final Bitmap bitmap, final int quality, final String path, final Runnable onSaved) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                new Handler(Looper.getMainLooper()).post(onSaved);
            }
        }).start();
    }

    public static void showMessage(Activity activity, int messageId) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void handleWrongAttempt(Activity activity) {
        vibrate(activity);
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_MS);
    }

    /**
     * Opens the app's store page, in the web store when no store app is installed.
     */
    public static void openApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Deletes the files directly inside the directory; subdirectories are left.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static void onAdminEnabled(Activity activity) {
        showMessage(activity, R.string.msg_screen_off_enabled);
    }

    public static void resetScreenOff(Context context) {
        LockerPreferences.setScreenOffAdmin(false, context);
    }
}
