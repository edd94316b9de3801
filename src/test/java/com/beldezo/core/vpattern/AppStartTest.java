/*
 * Launches MainActivity under Robolectric after checking the application class. It asserts that
 * the fragment in R.id.root is MainFragment and that its sub-title reads "Classic". It then walks
 * that fragment's view tree and prints every visible label and toggle state to standard output.
 */
package com.beldezo.core.vpattern;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.beldezo.core.vpattern.fragments.MainFragment;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as the launcher does and prints what its home screen shows; the README's start
 * command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // setup() drives the activity through create, start, resume and visible, so its fragment
        // transactions have run and the fragment's view exists before it is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.root);
        assertTrue(home instanceof MainFragment);
        assertEquals("Classic", ((TextView) home.getView().findViewById(R.id.sub_title)).getText().toString());

        StringBuilder screen = new StringBuilder("Home screen:\n");
        print(home.getView(), screen);
        System.out.println(screen);
    }

    /**
     * Depth-first walk. A hidden view is skipped along with all of its children, a checkable view
     * prints as [on] or [off], and empty text views print nothing.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is tested before TextView because it is a TextView subclass; the other
        // order would print a switch's label instead of its state.
        if (view instanceof CompoundButton) {
            out.append("  [").append(((CompoundButton) view).isChecked() ? "on" : "off").append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
