package com.beldezo.core.vpattern.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.core.vpattern.MainActivity;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.custom.MessageProgressDialog;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperFragmentTest.ViewToast.class)
public class WallpaperFragmentTest {
    /** Gives toasts the view that Toast.makeText has below target SDK 30 (the screen styles it). */
    @Implements(Toast.class)
    public static class ViewToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int text, int duration) {
            return makeText(context, context.getText(text), duration);
        }

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void bundledWallpaperIsStoredAndTheClassicPreviewFollows() throws Exception {
        open();
        LockerPreferences.setBlurWallpaper("file:///blur.jpg", activity);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(12, grid.getAdapter().getItemCount());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getDrawable() != null;
            }
        });
        grid.getChildAt(2).performClick();
        assertEquals("assets://wallpaper/s3.jpg", LockerPreferences.getWallpaper(activity));
        assertNull(LockerPreferences.getBlurWallpaper(activity));
        assertEquals(activity.getString(R.string.text_11), ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof ClassicLockFragment);
    }

    @Test
    public void choiceWhileStoppedShowsThePreviewOnResume() {
        open();
        controller.pause().stop();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof WallpaperFragment);
        controller.start().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof ClassicLockFragment);
    }

    @Test
    public void localImageIsSavedAtScreenSizeAndTheModernPreviewFollows() throws Exception {
        open();
        LockerPreferences.setStyle(1, activity);
        File old = new File(activity.getFilesDir(), "backup/old.jpg");
        old.getParentFile().mkdirs();
        old.createNewFile();
        Bitmap source = Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888);
        File picked = new File(activity.getCacheDir(), "picked.png");
        source.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        pick(Uri.fromFile(picked));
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
        assertTrue(stored, stored.matches("file://.*/files/backup/wallpaper\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(stored).getPath());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, saved.getWidth());
        assertTrue(saved.getHeight() < 2000);
    }

    @Test
    public void imageThatCannotLoadShowsErrorImage() throws Exception {
        open();
        final File text = new File(activity.getCacheDir(), "not_an_image.txt");
        new FileOutputStream(text).close();
        pick(Uri.fromFile(text));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.error_image).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(screen() instanceof WallpaperFragment);
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The classic preview's status row reads the sticky battery broadcast.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root, new WallpaperFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
    }

    private void pick(Uri uri) {
        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser, RESULT_OK, new Intent().setData(uri));
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /** Lets the image loader's and saver's threads finish, running what they post back. */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
