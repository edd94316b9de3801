/*
 * A lock controller that fills the inherited background view with a blurred copy of the chosen
 * wallpaper and also keeps that bitmap in the inherited blurBitmap field. When no blur path is
 * stored, it loads the wallpaper at 60% of screen size, blurs it into the view and, outside
 * preview mode, saves it as a JPEG and stores the file's URI. Later calls load that saved file
 * instead of blurring again, until LockerPreferences.setWallpaper clears the path.
 */
package com.beldezo.core.vpattern.controller.classic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.beldezo.core.vpattern.controller.BaseLockController;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.utils.ImageUtils;

import java.io.File;

import jp.wasabeef.blurry.Blurry;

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
            // The image is decoded at 60% of each screen dimension (e.g. 1080×1920 becomes
            // 648×1152) and loaded synchronously, which blocks the calling thread.
            Bitmap preloadedBitmap = ImageLoader.getInstance().loadImageSync(url, new ImageSize((int) (screenSize[0] * 0.6f), (int) (screenSize[1] * 0.6f)), buildImageOptions());
            if (preloadedBitmap != null) {
                // Radius 16 with sampling 1 blurs the bitmap at its loaded resolution, without
                // downscaling it first.
                Blurry.with(rootView.getContext()).radius(16).sampling(1).from(preloadedBitmap).into(this.backgroundView);
                // The blurred result is read back from the view, so into() must already have set a
                // BitmapDrawable at this point.
                blurBitmap = ((BitmapDrawable) this.backgroundView.getDrawable()).getBitmap();
                // In preview mode nothing is saved, so a preview does not replace the stored blur.
                if (!previewMode) {
                    final File backupFile = new File(rootView.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                    // Creates the blur directory so the save does not fail on a missing parent
                    // folder.
                    backupFile.getParentFile().mkdirs();
                    // JPEG quality is 80. The path is stored only in the callback, so until the
                    // callback runs, the next load still finds null and blurs again.
                    ImageUtils.saveBitmap(blurBitmap, 80, backupFile.getPath(), new Runnable() {
                        @Override
                        public void run() {
                            Log.d("classic", "save save");
                            LockerPreferences.setBlurWallpaper(Uri.fromFile(backupFile).toString(), rootView.getContext());
                        }
                    });
                }
            } else {
                // If the wallpaper cannot be loaded, the default wallpaper is shown unblurred and
                // no blur path is stored.
                blurBitmap = ImageLoader.getInstance().loadImageSync(LockerPreferences.DEFAULT_WALLPAPER, ImageUtils.getLoadOptions());
                backgroundView.setImageBitmap(blurBitmap);
            }
        } else {
            Log.d("classic", "load blur path");
            // Loads the previously saved blurred file directly, skipping the blur step.
            blurBitmap = ImageLoader.getInstance().loadImageSync(blurPath, buildImageOptions());
            backgroundView.setImageBitmap(blurBitmap);
        }
    }

    /**
     * Both memory and disk caching are off, so each load decodes the file again; EXIF data is
     * taken into account so images appear upright.
     */
    public static DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
