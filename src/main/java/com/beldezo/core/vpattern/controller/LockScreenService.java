/*
 * Runs as a service that listens for screen-off broadcasts. On one, it inflates the classic or
 * modern lock layout chosen by the stored style, wires a controller to it and adds it as a
 * full-screen overlay window. lockView and controller are shared state, set together in
 * showLockScreen and cleared together in removeLockScreen, and a non-null lockView means the
 * overlay is up. A matching pattern, or a fling with slide unlock on, calls unlock, which removes
 * the window; a wrong pattern only vibrates. A double tap on the background can turn the screen
 * off through the device admin.
 */
package com.beldezo.core.vpattern.controller;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.beldezo.core.vpattern.controller.classic.ClassicBlurController;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternController;
import com.beldezo.core.vpattern.screenoff.ScreenOffAdminReceiver;
import com.beldezo.core.vpattern.settings.AppSettings;
import com.beldezo.core.vpattern.utils.ImageUtils;
import com.lockscreen.lucyagilar.lock.pattern.R;
import com.lorrono.aesadsnetwork.AdManager;
import com.lorrono.aesadsnetwork.BannerAd;

import locker.android.vpattern.widget.LockPatternView;

/**
 * Puts the lock screen over everything through WindowManager each time the screen turns off, and
 * removes it when the stored pattern is drawn (or on a swipe, with slide unlock on).
 */
public class LockScreenService extends Service {

    private WindowManager windowManager;
    private View lockView;
    private BaseLockController controller;
    private GestureDetector gestureDetector;

    /**
     * Registered in onCreate and unregistered in onDestroy; the action check ignores any other
     * intent that reaches it.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showLockScreen();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Built once per service and shared by each lock view's touch listener, since at most one
        // lock view exists at a time.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets the rest of the gesture reach this detector.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (LockerPreferences.isSlideUnlock(LockScreenService.this)) {
                    unlock();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // lockNow needs an active ScreenOffAdminReceiver admin as well as the user
                // setting; without both the double tap is still consumed but does nothing.
                DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                if (LockerPreferences.isScreenOffAdmin(LockScreenService.this) && policyManager.isAdminActive(
                        new ComponentName(LockScreenService.this, ScreenOffAdminReceiver.class))) {
                    policyManager.lockNow();
                }
                return true;
            }
        });
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Shows the lock screen once: a second screen-off while it is up changes nothing.
     */
    private void showLockScreen() {
        // When the locker is disabled the broadcast adds no window.
        if (lockView != null || !LockerPreferences.isEnabled(this)) {
            return;
        }
        // Style 0 selects the classic layout and controller; any other stored value selects the
        // modern one.
        if (LockerPreferences.getStyle(this) == 0) {
            lockView = LayoutInflater.from(this).inflate(R.layout.core_passcode_layout_classic, null);
            controller = new ClassicBlurController(lockView);
        } else {
            lockView = LayoutInflater.from(this).inflate(R.layout.core_passcode_layout_modern, null);
            controller = new PhotoPatternController(lockView);
        }
        // A null stored passcode makes the controller accept any pattern.
        controller.setPasscode(LockerPreferences.getPasscode(this));
        controller.setLockListener(new BaseLockController.LockListener() {
            @Override
            public void onSuccess(LockPatternView view) {
                unlock();
            }

            @Override
            public void onFailure(LockPatternView view) {
                ImageUtils.vibrate(LockScreenService.this);
            }
        });
        // Touches the pattern view does not take (swipes and taps on the background) come here.
        lockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Starts the status row updates; onRelease in removeLockScreen stops them again.
        controller.setActive(true);

        // Counts each display of the lock screen, so a stored 4 becomes 5; the banner check below
        // runs after this increment.
        LockerPreferences.setLockerNumber(LockerPreferences.getLockerNumber(this) + 1, this);
        if (LockerPreferences.shouldShowBanner(this)) {
            new BannerAd(this, lockView).loadAd();
        }

        // From Android O on, apps may only use TYPE_APPLICATION_OVERLAY for such windows, so older
        // versions get TYPE_SYSTEM_ERROR; FLAG_SHOW_WHEN_LOCKED keeps the window above the
        // keyguard.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(lockView, params);
    }

    private void unlock() {
        // A fling and a matching pattern can both arrive, and this check turns the second call
        // into a no-op.
        if (lockView == null) {
            return;
        }
        if (AppSettings.soundEnabled) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
        removeLockScreen();
        if (LockerPreferences.shouldShowInterstitial(this)) {
            new AdManager(this, true).requestAd();
        }
    }

    private void removeLockScreen() {
        if (lockView != null) {
            // The controller is released before its view leaves the window, then both fields are
            // cleared so the next screen-off builds a fresh lock view.
            controller.onRelease();
            windowManager.removeView(lockView);
            lockView = null;
            controller = null;
        }
    }

    @Override
    public void onDestroy() {
        // Once unregistered, no later screen-off can reach showLockScreen; any overlay still up is
        // then removed so the window does not outlive the service.
        unregisterReceiver(screenOffReceiver);
        removeLockScreen();
        super.onDestroy();
    }
}
