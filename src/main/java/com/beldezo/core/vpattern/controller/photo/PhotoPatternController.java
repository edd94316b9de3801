/*
 * Drives a lock screen whose nine pattern cells show photos. After the base controller sets up its
 * views, initViews takes the content view as a PatternPhotoView and loads one photo per cell
 * through ImageLoader, blocking until each finishes. Each cell's image comes from an app-private
 * file when that file exists, and from a bundled asset otherwise. The wallpaper falls back to a
 * default when the saved one fails to load. With a stealth listener set, a pattern of exactly one
 * cell is reported as an index from 0 to 8, after the base class has handled it.
 */
package com.beldezo.core.vpattern.controller.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.beldezo.core.vpattern.utils.ImageUtils;
import com.beldezo.core.vpattern.controller.BaseLockController;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.custom.PatternPhotoView;

import java.io.File;
import java.util.List;

import locker.android.vpattern.widget.LockPatternView;

public class PhotoPatternController extends BaseLockController {
    private static final String TAG = PhotoPatternController.class.getSimpleName();

    private PatternPhotoView photoView;
    private CellSelectListener listener;

    public PhotoPatternController(View view, boolean previewMode) {
        super(view, previewMode);
    }

    public PhotoPatternController(View view) {
        super(view);
    }

    @Override
    public void initViews() {
        super.initViews();
        // contentView comes from the base class, and the cast requires it to be a
        // PatternPhotoView. Loading must come after this line because loadPhoto writes into
        // photoView.
        photoView = (PatternPhotoView) contentView;

        loadAllPhotos();
    }

    @Override
    protected void loadBackgroundImage() {
        String wallPaperUri = LockerPreferences.getWallpaper(rootView.getContext());

        // A null result from this synchronous load triggers the fallback to the bundled default
        // below.
        backgroundBitmap = ImageLoader.getInstance().loadImageSync(wallPaperUri, ImageUtils.getDisplayOptions());

        if (backgroundBitmap == null) {
            backgroundBitmap = ImageLoader.getInstance().loadImageSync(
                    LockerPreferences.DEFAULT_WALLPAPER, ImageUtils.getDisplayOptions()
            );
        }

        backgroundView.setImageBitmap(backgroundBitmap);
    }

    public void setStealthListener(CellSelectListener listener) {
        // photoView is assigned in initViews, so this must be called after it.
        photoView.setInStealthMode(true);
        this.listener = listener;
    }

    private String getPhotoUri(int index) {
        File file = new File(photoView.getContext().getFilesDir(), "p" + index + ".jpg");
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        } else {
            return Uri.parse("assets://pad/a" + index + ".png").toString();
        }
    }

    private void loadAllPhotos() {
        // Indexes 0 to 8 match the 3x3 grid and the nine-slot arrays in PatternPhotoView.
        for (int i = 0; i < 9; i++) {
            loadPhoto(i);
        }
    }

    private void loadPhoto(int index) {
        // The image is decoded toward 180 by 180 pixels. A null bitmap is stored as is, and
        // PatternPhotoView then paints a gray placeholder for that cell.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                getPhotoUri(index), new ImageSize(180, 180), ImageUtils.getDisplayOptions()
        );
        photoView.setBitmap(bitmap, index);
    }

    public void refresh() {
        // refresh reloads the mask only if the saved mask type changed, and invalidate then
        // redraws the whole grid.
        photoView.refresh();
        photoView.invalidate();
    }

    public void reloadPhotos() {
        loadAllPhotos();
        photoView.invalidate();
    }

    public void updatePhoto(int index) {
        loadPhoto(index);
        // The redraw is limited to the rectangle recorded for that cell in its last drawCell.
        photoView.invalidateCell(index);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        super.onPatternDetected(pattern);
        // Only a single-cell pattern is reported. For example, row 1, column 2 gives 1 * 3 + 2 =
        // 5.
        if (pattern.size() == 1 && listener != null) {
            LockPatternView.Cell cell = pattern.get(0);
            // cells of the 3x3 grid are numbered row by row
            listener.onCellSelected(cell.row * 3 + cell.column);
        }
    }

    /**
     * Receives the single-cell selections reported in stealth mode.
     */
    public interface CellSelectListener {
        void onCellSelected(int index);
    }
}
