/*
 * Drives MainActivity's home screen end to end: the enable switch, setting and changing the
 * passcode, the settings rows, the device admin request, the style choice, and the promo and ad
 * area. Each test stores LockerPreferences values before open() builds the activity. It then acts
 * through clicks and pattern draws, and each of these idles the main looper, so checks see the
 * screen and stored values only after queued work has run. Outside effects are read from
 * Robolectric shadows: started and stopped services, activities started for a result, toasts, the
 * vibrator and dialogs. The helpers look up views in the fragment hosted in R.id.root.
 */
package com.beldezo.core.vpattern.fragments;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.core.vpattern.MainActivity;
import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.screenoff.ScreenOffAdminReceiver;
import com.beldezo.core.vpattern.settings.AppSettings;
import com.crs.dialog.CrsDialogFragment;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import locker.android.vpattern.widget.TouchDraw;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFragmentTest {
    /**
     * Preferences are written and read through this application context, and values set here
     * before open() are expected on the screen that open() builds.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by each open(). Every helper below reads from the latest instance.
     */
    private MainActivity activity;

    @Test
    public void homeShowsClassicWithPictureRowOffAndTheStoredSwitches() {
        // These flags are set before open(), so the newly built screen must show the three rows
        // checked.
        LockerPreferences.enable(app);
        LockerPreferences.setSlideUnlock(true, app);
        LockerPreferences.setScreenOffAdmin(true, app);
        open();
        assertEquals("Classic", text(R.id.sub_title));
        // With the default classic style the picture row is not clickable, and its second child,
        // the label, uses the grey colour.
        ViewGroup picture = (ViewGroup) activity.findViewById(R.id.picture_btn);
        assertFalse(picture.isClickable());
        assertEquals(app.getResources().getColor(R.color.grey), ((TextView) picture.getChildAt(1)).getCurrentTextColor());
        assertTrue(box(R.id.enable_btn).isChecked() && box(R.id.slide_unlock_btn).isChecked() && box(R.id.screen_off__btn).isChecked());
    }

    @Test
    public void enablingWithoutPasscodeSetsAConfirmedOneThenStartsTheService() {
        open();
        // No passcode is stored, so the switch opens the classic passcode screen instead of
        // enabling at once.
        click(R.id.enable_btn);
        assertTrue(screen() instanceof ClassicPasscodeFragment);
        // The same pattern is drawn twice, once to set it and once to confirm it. Cells 0, 1 and 2
        // are stored as "012", one digit per cell in drawing order.
        draw(0, 1, 2);
        draw(0, 1, 2);
        assertEquals("012", LockerPreferences.getPasscode(app));
        assertTrue(LockerPreferences.isEnabled(app));
        assertTrue(lockServiceStarted());
        assertTrue(screen() instanceof MainFragment);
        assertTrue(box(R.id.enable_btn).isChecked());
    }

    @Test
    public void leavingTheModernPasscodeScreenUnconfirmedEnablesNothing() {
        // Style 1 is the modern style, whose passcode screen is ModernPasscodeFragment.
        LockerPreferences.setStyle(1, app);
        open();
        click(R.id.enable_btn);
        assertTrue(screen() instanceof ModernPasscodeFragment);
        draw(0, 4, 8);
        // Only one draw is made before going back, so the passcode is never confirmed: nothing is
        // enabled, no service starts and the switch stays unchecked.
        activity.onBackPressed();
        idle();
        assertFalse(LockerPreferences.isEnabled(app));
        assertFalse(lockServiceStarted());
        assertFalse(box(R.id.enable_btn).isChecked());
    }

    @Test
    public void withAPasscodeStoredTheSwitchEnablesAndDisablesAtOnce() {
        // With a passcode already stored, the switch enables at once. A second click disables it
        // and stops LockScreenService.
        LockerPreferences.setPasscode("012", app);
        open();
        click(R.id.enable_btn);
        assertTrue(screen() instanceof MainFragment);
        assertTrue(LockerPreferences.isEnabled(app));
        assertTrue(lockServiceStarted());
        click(R.id.enable_btn);
        assertFalse(LockerPreferences.isEnabled(app));
        assertEquals(LockScreenService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void changingThePasscodeChecksTheOldOneAndTheConfirmation() {
        LockerPreferences.setPasscode("012", app);
        open();
        // Changing the passcode asks for the old pattern first. A wrong one (345) gives the
        // error_old_passcode toast and a vibration, and the right one (012) moves on.
        click(R.id.passcode_btn);
        assertEquals(app.getString(R.string.text_07), text(R.id.title));
        draw(3, 4, 5);
        assertEquals(app.getString(R.string.error_old_passcode), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        draw(0, 1, 2);
        // 678 is the new pattern, and the title then switches to text_06 to ask for it again.
        draw(6, 7, 8);
        assertEquals(app.getString(R.string.text_06), text(R.id.title));
        // A confirmation that does not match (048) shows an error and goes back to the text_05
        // step, so the new pattern has to be drawn and confirmed again.
        draw(0, 4, 8);
        assertEquals(app.getString(R.string.error_new_passcode_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.text_05), text(R.id.title));
        draw(6, 7, 8);
        draw(6, 7, 8);
        // Only a matching pair is stored, and it replaces 012.
        assertEquals("678", LockerPreferences.getPasscode(app));
        assertEquals(app.getString(R.string.msg_change_passcode_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void rowsFlipSlideUnlockAndSoundWhileScreenOffNeedsAnActiveAdmin() {
        open();
        // This row flips its stored flag directly. The sound row also sets
        // AppSettings.soundEnabled and its own checkbox.
        click(R.id.slide_unlock_btn);
        assertTrue(LockerPreferences.isSlideUnlock(app));
        click(R.id.sound_btn);
        assertTrue(LockerPreferences.isSoundOn(app) && AppSettings.soundEnabled && ((CheckBox) activity.findViewById(R.id.switch_btn_sound)).isChecked());
        // Screen off needs device admin rights, so the first click only sends the request and
        // stores nothing yet.
        ComponentName admin = askForAdmin();
        assertFalse(LockerPreferences.isScreenOffAdmin(app));
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marking the receiver active before the result arrives is what makes the RESULT_OK below
        // count.
        shadowOf(policy).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN), RESULT_OK, null);
        assertTrue(LockerPreferences.isScreenOffAdmin(app) && box(R.id.screen_off__btn).isChecked());
        // Clicking again while the row is on removes the active admin and clears the flag.
        click(R.id.screen_off__btn);
        assertFalse(policy.isAdminActive(admin) || LockerPreferences.isScreenOffAdmin(app));
    }

    @Test
    public void screenOffAdminNotActiveAfterTheRequestStoresNothing() {
        open();
        askForAdmin();
        // RESULT_OK alone is not enough. The admin is still inactive here, so both the flag and
        // the checkbox stay off.
        shadowOf(activity).receiveResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN), RESULT_OK, null);
        assertFalse(LockerPreferences.isScreenOffAdmin(app) || box(R.id.screen_off__btn).isChecked());
    }

    @Test
    public void styleScreenStoresModernAndHomeShowsIt() {
        open();
        click(R.id.style_btn);
        assertTrue(screen() instanceof StyleModeFragment);
        // Picking modern stores style 1 and returns home, where the picture row becomes clickable.
        click(R.id.modern_btn);
        assertEquals(1, LockerPreferences.getStyle(app));
        assertTrue(screen() instanceof MainFragment);
        assertEquals("Modern", text(R.id.sub_title));
        assertTrue(activity.findViewById(R.id.picture_btn).isClickable());
    }

    @Test
    public void promoRowRateAndCartOpenTheStoreOrTheShopAndAdsLoad() throws Exception {
        LockerPreferences.setStyle(1, app);
        // The promo loads in an AsyncTask. A paused executor holds the task back, so the first
        // title and the placeholder icon can be checked before it runs.
        PausedExecutorService promoThread = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(promoThread);
        open();
        assertEquals("Music Player", text(R.id.new_app_title));
        assertEquals("Ad", text(R.id.adView));
        ImageView icon = (ImageView) activity.findViewById(R.id.new_app_icon);
        Drawable placeholder = icon.getDrawable();
        // runAll runs the background part, and idle then delivers its result on the main looper.
        promoThread.runAll();
        idle();
        assertEquals("Calculator", text(R.id.new_app_title));
        // The icon arrives separately, so the loop polls up to 100 times at 50 ms intervals, about
        // five seconds, until the drawable is no longer the placeholder.
        for (int i = 0; i < 100 && icon.getDrawable() == placeholder; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotSame(placeholder, icon.getDrawable());
        click(R.id.new_app_btn);
        // The promo row opens the promoted package's store page, and the rate button opens the
        // page for this app's own package.
        assertEquals("market://details?id=com.tools.calculator", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.btn_rate);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.btn_cart);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment") instanceof CrsDialogFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The style is modern, so the picture row is clickable here and leads to PictureFragment,
        // which has its own ad view.
        click(R.id.picture_btn);
        assertTrue(screen() instanceof PictureFragment);
        assertEquals("Ad", text(R.id.adView));
    }

    @Test
    public void installedPromoAppIsSkipped() {
        // With the calculator package installed in the shadow package manager, the promo skips it
        // and shows the next entry, Flashlight.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.tools.calculator";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        PausedExecutorService promoThread = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(promoThread);
        open();
        promoThread.runAll();
        idle();
        assertEquals("Flashlight", text(R.id.new_app_title));
    }

    private void open() {
        // setup() takes the activity through create, start and resume, and the idle then runs
        // posted work such as fragment commits.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ComponentName askForAdmin() {
        click(R.id.screen_off__btn);
        // Taking the next started-for-result intent also checks that the request names
        // ScreenOffAdminReceiver as the admin component.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(ScreenOffAdminReceiver.class.getName(), admin.getClassName());
        return admin;
    }

    private boolean lockServiceStarted() {
        // Scans every started service rather than only the next one, so the order in which
        // services started does not matter.
        for (Intent service : shadowOf(activity).getAllStartedServices()) {
            if (service.getComponent().getClassName().equals(LockScreenService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the cell indices to TouchDraw.draw on whichever screen's pattern_view is shown now.
     */
    private void draw(int... cells) {
        TouchDraw.draw(activity.findViewById(R.id.pattern_view), cells);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each settings row holds a checkbox with the shared id switch_btn, so the row is found first
     * and the box is searched inside it.
     */
    private CheckBox box(int row) {
        return (CheckBox) activity.findViewById(row).findViewById(R.id.switch_btn);
    }

    /**
     * The current screen is the fragment in the R.id.root container.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }
}
