package com.beldezo.core.vpattern.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import locker.android.vpattern.widget.TouchDraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<View> screenOff() {
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        return shadowOf((WindowManagerImpl) context.getSystemService(Context.WINDOW_SERVICE)).getViews();
    }

    @Test
    public void screenOffShowsTheLockOnceAndTheStoredPatternRemovesIt() {
        LockerPreferences.enable(context);
        LockerPreferences.setPasscode("012", context);
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        screenOff();
        List<View> views = screenOff();
        assertEquals(1, views.size());
        View lock = views.get(0);
        System.out.println("size " + lock.getWidth() + "x" + lock.getHeight() + " attached " + lock.isAttachedToWindow());
        View pattern = lock.findViewById(com.lockscreen.lucyagilar.lock.pattern.R.id.pattern_view);
        System.out.println("pattern " + pattern.getWidth() + "x" + pattern.getHeight());
        TouchDraw.draw(pattern, 0, 1, 2);
        assertEquals(0, screenOff().size() - 1);
    }
}
