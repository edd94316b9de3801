/*
 * Tests the wallpaper picker opened from the main screen's wallpaper button along three paths: a
 * bundled wallpaper chosen from the grid, a local image picked through a chooser, and an image
 * that fails to load. Each path is checked through the stored wallpaper and blur preferences,
 * toasts and dialogs, and which fragment then sits in R.id.root: the classic or modern preview, or
 * the picker itself after a failure. Background work is waited for with await(), which idles the
 * main looper between polls.
 */
package com.beldezo.core.vpattern.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;

import com.beldezo.core.vpattern.MainActivity;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.custom.MessageProgressDialog;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperFragmentTest {
    private MainActivity activity;

    @Test
    public void bundledWallpaperIsStoredAndTheClassicPreviewFollows() throws Exception {
        open();
        // A blur path is stored first so the test can see that choosing a wallpaper clears it.
        LockerPreferences.setBlurWallpaper("file:///blur.jpg", activity);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // There are twelve bundled wallpapers. Position 2 maps to s3.jpg, so asset names count
        // from 1.
        assertEquals(12, grid.getAdapter().getItemCount());
        // Thumbnails load in the background. Waiting for the first one ensures the items are bound
        // before clicking.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getDrawable() != null;
            }
        });
        grid.getChildAt(2).performClick();
        assertEquals("assets://wallpaper/s3.jpg", LockerPreferences.getWallpaper(activity));
        assertNull(LockerPreferences.getBlurWallpaper(activity));
        assertEquals(activity.getString(R.string.text_11), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The switch to the preview is posted, so the looper idles before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof ClassicLockFragment);
    }

    @Test
    public void localImageIsSavedAtScreenSizeAndTheModernPreviewFollows() throws Exception {
        open();
        LockerPreferences.setStyle(1, activity);
        // A stale file in the backup folder must be gone once a new wallpaper is saved there.
        File old = new File(activity.getFilesDir(), "backup/old.jpg");
        old.getParentFile().mkdirs();
        old.createNewFile();
        File picked = new File(activity.getCacheDir(), "picked.png");
        // A 1000 by 2000 source. The saved copy must match the display width and be shorter than
        // 2000, which shows it was resized rather than copied.
        Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        pick(picked);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MessageProgressDialog && progress.isShowing());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen() instanceof PasscodeFragment;
            }
        });
        assertFalse(progress.isShowing());
        assertFalse(old.exists());
        String stored = LockerPreferences.getWallpaper(activity);
        // Stored as a file URI to the backup folder, named wallpaper followed by digits.
        assertTrue(stored, stored.matches("file://.*/files/backup/wallpaper\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(stored).getPath());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, saved.getWidth());
        assertTrue(saved.getHeight() < 2000);
    }

    @Test
    public void imageThatCannotLoadShowsErrorImageAndClosesTheProgress() throws Exception {
        open();
        File text = new File(activity.getCacheDir(), "not_an_image.txt");
        new FileOutputStream(text).close();
        pick(text);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.error_image).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a failure the progress dialog is closed and the picker stays on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen() instanceof WallpaperFragment);
    }

    private void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The classic preview's status row reads the sticky battery broadcast.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        activity.findViewById(R.id.wallpaper_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof WallpaperFragment);
    }

    private void pick(File file) {
        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser wraps a GET_CONTENT intent, and the result is delivered against the chooser
        // intent itself.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times at 50 ms intervals, about five seconds, idling between polls. The
        // final call asserts, so a timeout fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
