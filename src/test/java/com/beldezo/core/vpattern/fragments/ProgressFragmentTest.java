/*
 * Shows ProgressFragment as a dialog over a bare FragmentActivity and checks that it cannot be
 * cancelled, dims what lies behind it, and shows the processing string in its percent_tv view.
 */
package com.beldezo.core.vpattern.fragments;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressFragmentTest {

    @Test
    public void showsDimmedNonCancelableProcessingDialog() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ProgressFragment progress = new ProgressFragment();
        progress.show(activity.getSupportFragmentManager(), null);
        // show() commits the fragment asynchronously, so the looper has to idle before getDialog()
        // returns a showing dialog.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = progress.getDialog();
        assertTrue(dialog.isShowing());
        assertFalse(progress.isCancelable());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dimming needs both a positive dimAmount and the FLAG_DIM_BEHIND bit, so both are
        // checked.
        assertTrue(params.dimAmount > 0);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(activity.getString(R.string.processing),
                ((TextView) progress.getView().findViewById(R.id.percent_tv)).getText().toString());
    }
}
