/*
 * Checks that a key pad view draws its tag as text only while a show-number request is recent, and
 * that each new request restarts a five-second hide timer. The view is attached to a plain
 * activity at 100 by 100 pixels and then drawn onto a canvas that records text instead of
 * rendering it. Time moves forward only by idling the paused main looper.
 */
package com.beldezo.core.vpattern.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyPadViewTest {
    private KeyPadView key;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        key = new KeyPadView(activity);
        // The tag is what gets drawn, so 7 here becomes the "7" asserted below.
        key.setTag(7);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(key, 100, 100);
    }

    @Test
    public void drawsTagWhileShownAndHidesItFiveSecondsAfterTheLatestSet() {
        // Before any setShowNumber call, nothing is drawn.
        assertNull(drawnText());
        key.setShowNumber(true);
        // Idling 4900 ms and then 200 ms more checks both sides of the 5000 ms deadline.
        shadowOf(getMainLooper()).idleFor(4900, MILLISECONDS);
        assertEquals("7", drawnText());
        shadowOf(getMainLooper()).idleFor(200, MILLISECONDS);
        assertNull(drawnText());
        key.setShowNumber(true);
        shadowOf(getMainLooper()).idleFor(3000, MILLISECONDS);
        // The second request comes 3000 ms after the first and moves the deadline. The number
        // still shows 4900 ms after it, which is 7900 ms after the first request, so the first
        // timer no longer hides it.
        key.setShowNumber(true);
        shadowOf(getMainLooper()).idleFor(4900, MILLISECONDS);
        assertEquals("7", drawnText());
        shadowOf(getMainLooper()).idleFor(200, MILLISECONDS);
        assertNull(drawnText());
    }

    private String drawnText() {
        final String[] text = {null};
        // The anonymous canvas overrides drawText to keep the last string drawn, so null means
        // drawText was never called.
        key.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawn, float x, float y, Paint paint) {
                text[0] = drawn;
            }
        });
        return text[0];
    }
}
