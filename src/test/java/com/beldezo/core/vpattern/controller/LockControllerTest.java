/*
 * Drives a ClassicBlurController with synthetic input on inflated layouts. The first case draws
 * patterns through TouchDraw and records each result as a sign plus the cell digits from
 * PatternUtils. It checks that a matching passcode and a null passcode both report success, that a
 * mismatch reports failure, and that the view is empty afterwards. The second case feeds sticky
 * battery broadcasts and advances the main looper. It checks that an active controller refreshes
 * the battery percentage within a second and stops updating after onRelease.
 */
package com.beldezo.core.vpattern.controller;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldezo.core.vpattern.controller.classic.ClassicBlurController;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import locker.android.vpattern.widget.LockPatternView;
import locker.android.vpattern.widget.PatternUtils;
import locker.android.vpattern.widget.TouchDraw;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockControllerTest {

    @Test
    public void drawnPatternIsASuccessWhenItMatchesThePasscodeOrNoneIsSet() {
        View root = TouchDraw.show(R.layout.change_passcode_layout_ver2);
        BaseLockController controller = new ClassicBlurController(root);
        final List<String> results = new ArrayList<>();
        controller.setLockListener(new BaseLockController.LockListener() {
            @Override
            public void onSuccess(LockPatternView view) {
                // The pattern is read inside the callback, while the view still holds the drawn
                // cells; getPattern hands back a copy.
                results.add("+" + PatternUtils.patternToString(view.getPattern()));
            }

            @Override
            public void onFailure(LockPatternView view) {
                results.add("-" + PatternUtils.patternToString(view.getPattern()));
            }
        });
        LockPatternView view = (LockPatternView) root.findViewById(R.id.pattern_view);
        controller.setPasscode("0124");
        TouchDraw.draw(view, 0, 1, 2, 4);
        // Cells 0, 3, 6 form the left column, not "0124", so this draw must be the one failure.
        TouchDraw.draw(view, 0, 3, 6);
        controller.setPasscode(null);
        // With the passcode set to null, any pattern counts as a success, here the two cells 8
        // then 5.
        TouchDraw.draw(view, 8, 5);
        assertEquals(Arrays.asList("+0124", "-036", "+85"), results);
        assertEquals(0, view.getPattern().size());
    }

    @Test
    public void activeControllerUpdatesTheStatusRowUntilStopped() {
        View root = TouchDraw.show(R.layout.core_passcode_layout_classic);
        battery(root, 50);
        BaseLockController controller = new ClassicBlurController(root);
        // The percentage label is found by its index in the status row, so the layout's child
        // order matters to this test.
        TextView percent = (TextView) ((ViewGroup) root.findViewById(R.id.status_bar)).getChildAt(4);
        controller.setActive(true);
        // idle runs only work that is already due, which is enough for the first update after
        // activation.
        shadowOf(getMainLooper()).idle();
        assertEquals("50%", percent.getText().toString());
        battery(root, 80);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("80%", percent.getText().toString());
        // After release, a further second with a new level must leave the text at 80%, so no
        // periodic update may remain queued.
        controller.onRelease();
        battery(root, 30);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("80%", percent.getText().toString());
    }

    private void battery(View root, int level) {
        // Sticky, so the level stays readable to a receiver registered later; with scale 100 the
        // level equals the percent.
        root.getContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
