package com.beldezo.core.vpattern.controller.classic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import c.a.a.a_2;
import com.a.a.b.a.e_2;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.beldezo.core.vpattern.controller.BaseLockController;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.utils.ImageUtils;

import java.io.File;

/**
 * Lock controller whose background is a blurred wallpaper, cached to disk after the first build.
 */
public class ClassicBlurController extends BaseLockController {


    public ClassicBlurController(View view, boolean previewMode) {
        super(view, previewMode);
    }

    public ClassicBlurController(View view) {
        super(view);
    }

    @Override
    protected void loadBlurBackground() {
        String blurPath = LockerPreferences.getBlurWallpaper(rootView.getContext());
        if (blurPath == null) {
            Log.d("classic", "create blur image");
            String url = LockerPreferences.getWallpaper(rootView.getContext());
            int[] screenSize = ImageUtils.getScreenSize(rootView.getContext());
            // The wallpaper is decoded at 60% of screen size, which keeps the blur input small;
            // e.g. 1080x1920 becomes 648x1152.
            Bitmap preloadedBitmap = d_2.a().a(url, new e_2((int) (screenSize[0] * 0.6f), (int) (screenSize[1] * 0.6f)), buildImageOptions());
            if (preloadedBitmap != null) {
                a_2.a(rootView.getContext()).a(16).b(1).a(preloadedBitmap).a(this.backgroundView);
                // The blurred bitmap is read back from the view, so the blur step must have set a
                // BitmapDrawable on it.
                blurBitmap = ((BitmapDrawable) this.backgroundView.getDrawable()).getBitmap();
                // Preview mode never writes the backup, so previews cannot replace the saved blur.
                if (!previewMode) {
                    final File backupFile = new File(rootView.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                    backupFile.getParentFile().mkdirs();
                    ImageUtils.saveBitmap(blurBitmap, 80, backupFile.getPath(), new Runnable() {
                        @Override
                        public void run() {
                            Log.d("classic", "save save");
                            // The path is stored only after the save completes, so the next load
                            // never points at a missing file.
                            LockerPreferences.setBlurWallpaper(Uri.fromFile(backupFile).toString(), rootView.getContext());
                        }
                    });
                }
            } else {
                // If the wallpaper cannot load, the bundled default is shown unblurred and nothing
                // is cached, so a rebuild is tried next time.
                blurBitmap = d_2.a().a(LockerPreferences.DEFAULT_WALLPAPER, ImageUtils.getLoadOptions());
                backgroundView.setImageBitmap(blurBitmap);
            }
        } else {
            Log.d("classic", "load blur path");
            blurBitmap = d_2.a().a(blurPath, buildImageOptions());
            backgroundView.setImageBitmap(blurBitmap);
        }
    }

    public static c_2 buildImageOptions() {
        return new c_2.a_2()
                .d(false)
                .b(false)
                .e(true)
                .d();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
