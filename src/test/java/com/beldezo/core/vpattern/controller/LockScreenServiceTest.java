/*
 * Runs LockScreenService under Robolectric with the locker enabled and the passcode "012", then
 * sends screen-off broadcasts so the lock view is added to the window manager, whose shadow lists
 * the attached views. The cases check one lock view per repeated screen-off and unlocking only by
 * the stored pattern. They also cover the disabled and photo styles, removal when the service is
 * destroyed, the status row and quick toggles, swipe unlock, double-tap screen-off and the unlock
 * click sound. The last cases check when banner and interstitial ads appear as the lock count
 * rises. ClickRecorder, registered through @Config, captures sound effects instead of playing
 * them.
 */
package com.beldezo.core.vpattern.controller;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldezo.core.vpattern.custom.PatternPhotoView;
import com.beldezo.core.vpattern.screenoff.ScreenOffAdminReceiver;
import com.beldezo.core.vpattern.settings.AppSettings;
import com.google.android.gms.ads.AdView;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import locker.android.vpattern.widget.LockPatternView;
import locker.android.vpattern.widget.TouchDraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LockScreenServiceTest.ClickRecorder.class)
public class LockScreenServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<LockScreenService> service;

    /** Records sound effects instead of playing them. */
    @Implements(AudioManager.class)
    public static class ClickRecorder extends ShadowAudioManager {
        /**
         * Static so tests can read it without reaching the shadow instance; setUp clears it so
         * each test starts with an empty list.
         */
        static final List<Integer> effects = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType) {
            effects.add(effectType);
        }
    }

    @Before
    public void setUp() {
        ClickRecorder.effects.clear();
        // Devices always hold this sticky broadcast.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LockerPreferences.enable(context);
        LockerPreferences.setPasscode("012", context);
        // The service is only created, never started with an intent, so the tests rely on what its
        // creation sets up.
        service = Robolectric.buildService(LockScreenService.class).create();
    }

    private List<View> screenOff() {
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        return views();
    }

    private List<View> views() {
        // Broadcast handling and posted work run on the main looper, so it is drained before the
        // attached views are read.
        shadowOf(getMainLooper()).idle();
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Every event carries down time 0 and meta state 0; only the event time and position vary
        // between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** Above the pattern view. */
    private static void swipe(View lock) {
        // Two pixels above the pattern view, so the gesture starts on the lock screen outside the
        // grid and moves up to y = 2.
        float bottom = lock.findViewById(R.id.pattern_view).getTop() - 2;
        touch(lock, MotionEvent.ACTION_DOWN, 0, 10, bottom);
        touch(lock, MotionEvent.ACTION_MOVE, 20, 10, bottom / 2);
        touch(lock, MotionEvent.ACTION_UP, 30, 10, 2);
    }

    @Test
    public void screenOffShowsTheClassicLockOnceAndOnlyTheStoredPatternRemovesIt() {
        // The first broadcast adds the lock; the second must not add another, which the size of 1
        // checks.
        screenOff();
        List<View> views = screenOff();
        assertEquals(1, views.size());
        View pattern = views.get(0).findViewById(R.id.pattern_view);
        assertSame(LockPatternView.class, pattern.getClass());
        // Left column instead of the stored top row: the lock stays and the vibrator runs.
        TouchDraw.draw(pattern, 0, 3, 6);
        assertEquals(1, views().size());
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The stored top row removes the view, and no sound effect is recorded.
        TouchDraw.draw(pattern, 0, 1, 2);
        assertEquals(0, views().size());
        assertTrue(ClickRecorder.effects.isEmpty());
    }

    @Test
    public void disabledShowsNothingModernShowsPhotosAndStoppingRemovesIt() {
        LockerPreferences.disable(context);
        assertEquals(0, screenOff().size());
        LockerPreferences.enable(context);
        // Style 1 puts a PatternPhotoView in place of the plain pattern view.
        LockerPreferences.setStyle(1, context);
        assertTrue(screenOff().get(0).findViewById(R.id.pattern_view) instanceof PatternPhotoView);
        // Destroying the service must also detach its view from the window manager.
        service.destroy();
        assertEquals(0, views().size());
    }

    @Test
    public void statusRowAndQuickControlsWork() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With RSSI -50 the test expects the full-strength wifi icon, and with the 50% battery
        // from setUp it expects the 60 battery icon.
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        View lock = screenOff().get(0);
        ViewGroup row = (ViewGroup) lock.findViewById(R.id.status_bar);
        // Status row children are read by index: 1 is the network text, 2 the wifi icon, 4 the
        // battery percent and 5 the battery icon.
        assertEquals(context.getString(R.string.no_service), ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.ic_signal_wifi_4_bar_24dp, resId(row.getChildAt(2)));
        assertEquals("50%", ((TextView) row.getChildAt(4)).getText().toString());
        assertEquals(R.drawable.ic_battery_60, resId(row.getChildAt(5)));

        // Wi-Fi is switched off first, so the click must be what turns it on.
        wifi.setWifiEnabled(false);
        lock.findViewById(R.id.btn_toggle_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        lock.findViewById(R.id.btn_toggle_bluetooth).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        lock.findViewById(R.id.btn_toggle_rotation).performClick();
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        SeekBar seekBar = (SeekBar) lock.findViewById(R.id.brightness_seek_bar);
        // The listener is called directly with fromUser true, and progress 120 must reach the
        // system brightness setting unchanged.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 120, true);
        assertEquals(120, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void quickControlsWorkWithoutBluetooth() {
        // With Bluetooth unsupported, the Bluetooth click must not throw and the rotation toggle
        // after it must still work.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        View lock = screenOff().get(0);
        lock.findViewById(R.id.btn_toggle_bluetooth).performClick();
        lock.findViewById(R.id.btn_toggle_rotation).performClick();
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
    }

    private static int resId(View imageView) {
        // Reads, through the drawable's shadow, the resource id the drawable was created from.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipeUnlocksOnlyWithSlideUnlockOn() {
        View lock = screenOff().get(0);
        // Without slide unlock the swipe leaves the lock in place; after enabling it, the same
        // swipe on the same view removes it.
        swipe(lock);
        assertEquals(1, views().size());
        LockerPreferences.setSlideUnlock(true, context);
        swipe(lock);
        assertEquals(0, views().size());
    }

    @Test
    public void doubleTapTurnsTheScreenOffWithTheAdminStoredAndActive() {
        View lock = screenOff().get(0);
        // Halfway between the top of the lock and the pattern view, so the taps miss the grid.
        float y = lock.findViewById(R.id.pattern_view).getTop() / 2f;
        LockerPreferences.setScreenOffAdmin(true, context);
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, ScreenOffAdminReceiver.class));
        // Two taps of 10 ms each, 100 ms apart, fall within the platform's double-tap timing.
        touch(lock, MotionEvent.ACTION_DOWN, 0, 10, y);
        touch(lock, MotionEvent.ACTION_UP, 10, 10, y);
        touch(lock, MotionEvent.ACTION_DOWN, 100, 10, y);
        touch(lock, MotionEvent.ACTION_UP, 110, 10, y);
        // The test takes a locked keyguard as proof that the screen was turned off through the
        // active device admin.
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void unlockPlaysTheClickWithSoundOn() {
        // AppSettings.soundEnabled is static, so it is reset right after the draw to keep other
        // tests on the default.
        AppSettings.soundEnabled = true;
        TouchDraw.draw(screenOff().get(0).findViewById(R.id.pattern_view), 0, 1, 2);
        AppSettings.soundEnabled = false;
        assertEquals(AudioManager.FX_KEY_CLICK, (int) ClickRecorder.effects.get(0));
    }

    private static String interstitialLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTERSTITIAL")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private static AdView banner(View lock) {
        // The banner, when present, is expected to be the lock root's last child.
        View last = ((ViewGroup) lock).getChildAt(((ViewGroup) lock).getChildCount() - 1);
        return last instanceof AdView ? (AdView) last : null;
    }

    @Test
    public void locksCountUpAndShowABannerAbove30AndAnInterstitialAbove100() {
        // The first lock shows no banner, and each shown lock raises the stored count, here from 0
        // to 1.
        assertNull(banner(screenOff().get(0)));
        assertEquals(1, LockerPreferences.getLockerNumber(context));
        service.destroy();
        // A fresh service is built so the next lock is created after the count has been set to
        // 100.
        service = Robolectric.buildService(LockScreenService.class).create();
        LockerPreferences.setLockerNumber(100, context);
        View lock = screenOff().get(0);
        AdView ad = banner(lock);
        assertEquals(View.VISIBLE, ad.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
        // The banner is laid out at the bottom centre of the RelativeLayout root.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        ShadowLog.clear();
        TouchDraw.draw(lock.findViewById(R.id.pattern_view), 0, 1, 2);
        // views() idles the main looper so the interstitial's load callbacks run before the log is
        // read.
        views();
        assertTrue(interstitialLog().contains("Done loading"));
    }

    @Test
    public void removedAdsShowNoBannerNorInterstitial() {
        // This shared-preferences flag switches ads off; with a count of 200 both ad kinds would
        // otherwise be expected.
        context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE).edit().putBoolean("IS_REMOVED_ADS", true).commit();
        LockerPreferences.setLockerNumber(200, context);
        View lock = screenOff().get(0);
        assertNull(banner(lock));
        ShadowLog.clear();
        TouchDraw.draw(lock.findViewById(R.id.pattern_view), 0, 1, 2);
        views();
        // An empty INTERSTITIAL log means no interstitial load was attempted at all.
        assertEquals("", interstitialLog());
    }
}
