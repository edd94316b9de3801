/*
 * Checks both lock screen previews inside MainActivity. The classic preview shows a background
 * image and saves a blurred copy of the wallpaper, and the modern preview draws a photo on every
 * one of its nine pattern cells. show() builds the activity, sends a battery broadcast and swaps
 * the preview into R.id.root. It then asserts that the shared date-time row and indicator are
 * visible before each test checks its own part.
 */
package com.beldezo.core.vpattern.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.beldezo.core.vpattern.MainActivity;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.custom.PatternPhotoView;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import locker.android.vpattern.widget.TouchDraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewFragmentTest {
    private MainActivity activity;

    @Test
    public void classicPreviewShowsDatetimeHintAndTheBlurredWallpaper() throws Exception {
        show(new ClassicLockFragment());
        assertNotNull(((ImageView) activity.findViewById(R.id.background)).getDrawable());
        // Robolectric runs no RenderScript, so the blur shows as the blur path saving its copy.
        for (int i = 0; i < 100 && LockerPreferences.getBlurWallpaper(activity) == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(LockerPreferences.getBlurWallpaper(activity).endsWith("/blur/blurBackup.jpg"));
    }

    @Test
    public void modernPreviewShowsAPhotoOnEveryCell() {
        show(new PasscodeFragment());
        View pattern = activity.findViewById(R.id.pattern_view);
        assertTrue(pattern instanceof PatternPhotoView);
        // Each cell is probed 0.2 of a cell to the right of its centre. A pixel that is not
        // transparent there counts as a drawn photo.
        float offset = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f * 0.2f;
        for (int cell = 0; cell < 9; cell++) {
            float[] c = TouchDraw.center(pattern, cell);
            assertNotEquals(Color.TRANSPARENT, TouchDraw.pixel(pattern, c[0] + offset, c[1]));
        }
    }

    private void show(Fragment preview) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The status row reads the battery from the sticky broadcast a phone always has.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // commitNow followed by an idle puts the preview's view and its posted work in place
        // before the visibility checks.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root, preview).commitNow();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datetime_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.idicator).getVisibility());
    }
}
