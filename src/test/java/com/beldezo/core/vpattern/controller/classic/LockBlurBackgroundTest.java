/*
 * Checks how ClassicBlurController builds the lock background from the wallpaper. A controller
 * created with the extra true argument saves no blurred copy. A plain controller blurs the
 * wallpaper off the main thread, writes it to blur/blurBackup.jpg and stores that file's URI in
 * preferences. A later controller shows the saved file instead of blurring again. A wallpaper URI
 * that cannot be loaded shows the default wallpaper and leaves no stored blur URI.
 */
package com.beldezo.core.vpattern.controller.classic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.utils.ImageUtils;
import com.lockscreen.lucyagilar.lock.pattern.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import locker.android.vpattern.widget.TouchDraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockBlurBackgroundTest {

    @Test
    public void wallpaperIsBlurredSavedAndReusedOrTheDefaultShownWhenItCannotLoad() throws Exception {
        View root = TouchDraw.show(R.layout.core_passcode_layout_classic);
        Context context = root.getContext();
        File backup = new File(context.getFilesDir(), "blur/blurBackup.jpg");

        new ClassicBlurController(root, true);
        assertFalse(backup.exists());
        assertNull(LockerPreferences.getBlurWallpaper(context));

        new ClassicBlurController(root);
        // Polls up to 100 times at 50 ms intervals (about 5 s), idling the main looper each time
        // so the result posted back can store the URI.
        for (int i = 0; i < 100 && LockerPreferences.getBlurWallpaper(context) == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Uri.fromFile(backup).toString(), LockerPreferences.getBlurWallpaper(context));
        // The saved file is as wide as the shown background, so the image that was saved is the
        // one displayed.
        assertEquals(background(root).getWidth(), BitmapFactory.decodeStream(new FileInputStream(backup)).getWidth());

        Bitmap blue = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Overwriting the backup with a 30x20 blue image proves that the next controller reads the
        // file, because that width reaches the view.
        blue.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(backup));
        new ClassicBlurController(root);
        assertEquals(30, background(root).getWidth());

        LockerPreferences.setWallpaper("file:///missing.jpg", context);
        new ClassicBlurController(root);
        Bitmap fallback = ImageLoader.getInstance().loadImageSync(LockerPreferences.DEFAULT_WALLPAPER, ImageUtils.getLoadOptions());
        assertEquals(fallback.getWidth(), background(root).getWidth());
        // Waits and idles so any background work can finish before checking that no blur URI was
        // stored.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertNull(LockerPreferences.getBlurWallpaper(context));
    }

    private Bitmap background(View root) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.background)).getDrawable()).getBitmap();
    }
}
