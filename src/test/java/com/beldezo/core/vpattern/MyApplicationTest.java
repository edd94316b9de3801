/*
 * Re-runs the application's onCreate under Robolectric with stored preferences and reads which
 * services it asked to start from the shadow application's started-service queue. The first case
 * enables the locker and sound. It expects the image loader to load the default wallpaper, the
 * sound flag to be copied into AppSettings, and both the lock-screen and crash-report services to
 * be started. The second leaves the locker disabled and fakes an already running crash-report
 * service, and expects no service to be started.
 */
package com.beldezo.core.vpattern;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.beldezo.core.vpattern.controller.LockScreenService;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.settings.AppSettings;
import com.lorrono.aesadsnetwork.services.CrashReportService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** Runs the app start again with the stored settings and returns the services it started. */
    private List<String> start() {
        // Clears starts made by the runner's own launch of onCreate, so only this call's starts
        // are counted.
        shadowOf(app).clearStartedServices();
        app.onCreate();
        List<String> started = new ArrayList<>();
        // getNextStartedService removes each intent as it returns it, so the loop ends on null
        // once the queue is drained.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void startConfiguresTheLoaderAndStartsTheServicesWithTheLockerEnabled() {
        LockerPreferences.enable(app);
        LockerPreferences.setSoundOn(true, app);
        List<String> started = start();
        assertNotNull(ImageLoader.getInstance().loadImageSync(LockerPreferences.DEFAULT_WALLPAPER));
        assertTrue(AppSettings.soundEnabled);
        // Exactly two, so a duplicate start or an extra service fails here.
        assertEquals(2, started.size());
        assertTrue(started.contains(LockScreenService.class.getName()));
        assertTrue(started.contains(CrashReportService.class.getName()));
    }

    @Test
    public void startSkipsTheLockWhenDisabledAndARunningCrashReport() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CrashReportService.class);
        // The faked running-service list holds only the crash-report component, which is matched
        // by its class name.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        assertEquals(Collections.emptyList(), start());
    }
}
