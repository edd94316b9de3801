package com.beldezo.core.vpattern.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.beldezo.core.vpattern.utils.ImageUtils;
import com.lockscreen.lucyagilar.lock.pattern.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import locker.android.vpattern.widget.LockPatternView;
import locker.android.vpattern.widget.PatternUtils;

/**
 * Binds a lock layout: the pattern view, the background image and, where the layout has one, the
 * status row. A drawn pattern is checked against the passcode and reported to the LockListener.
 */
public class BaseLockController implements LockPatternView.OnPatternListener {

    protected View rootView;
    protected LockPatternView contentView;
    protected ImageView backgroundView;
    protected Bitmap backgroundBitmap;
    protected Bitmap blurBitmap;
    protected boolean previewMode;

    private String passcode;
    private LockListener lockListener;
    private StatusBarUpdater statusBarUpdater;

    public BaseLockController(View view) {
        this(view, false);
    }

    /**
     * Subclass fields set in an overridden initViews must have no initializer, since this runs
     * before them.
     */
    public BaseLockController(View view, boolean previewMode) {
        this.rootView = view;
        this.previewMode = previewMode;
        initViews();
    }

    public void initViews() {
        backgroundView = (ImageView) rootView.findViewById(R.id.background);
        contentView = (LockPatternView) rootView.findViewById(R.id.pattern_view);
        contentView.setOnPatternListener(this);

        // The change-passcode layouts have no status row.
        View statusBar = rootView.findViewById(R.id.status_bar);
        if (statusBar != null) {
            statusBarUpdater = new StatusBarUpdater(statusBar);
        }

        if (LockerPreferences.blurEnabled) {
            loadBlurBackground();
        } else {
            loadBackgroundImage();
        }
    }

    /**
     * The stored wallpaper, or the bundled default when it cannot load.
     */
    protected void loadBackgroundImage() {
        backgroundBitmap = ImageLoader.getInstance().loadImageSync(
                LockerPreferences.getWallpaper(rootView.getContext()), ImageUtils.getDisplayOptions());
        if (backgroundBitmap == null) {
            backgroundBitmap = ImageLoader.getInstance().loadImageSync(
                    LockerPreferences.DEFAULT_WALLPAPER, ImageUtils.getDisplayOptions());
        }
        backgroundView.setImageBitmap(backgroundBitmap);
    }

    /**
     * Controllers without a blur of their own show the plain wallpaper.
     */
    protected void loadBlurBackground() {
        loadBackgroundImage();
    }

    /**
     * Null accepts any pattern.
     */
    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * The listener is called while the view still holds the pattern; it is cleared afterwards.
     */
    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (lockListener != null) {
            if (passcode == null || passcode.equals(PatternUtils.patternToString(pattern))) {
                lockListener.onSuccess(contentView);
            } else {
                lockListener.onFailure(contentView);
            }
        }
        contentView.clearPattern();
    }

    public void setActive(boolean active) {
        if (statusBarUpdater != null) {
            if (active) {
                statusBarUpdater.start();
            } else {
                statusBarUpdater.stop();
            }
        }
    }

    public void onRelease() {
        setActive(false);
    }

    public interface LockListener {
        void onSuccess(LockPatternView view);

        void onFailure(LockPatternView view);
    }
}
