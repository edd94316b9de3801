/*
 * Checks that an AdManager's closed listener stays silent while an ad is requested and loaded, and
 * fires exactly once when showIfReady is called after the load.
 */
package com.lorrono.aesadsnetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void closedListenerHearsTheCloseAndNotTheLoad() {
        final int[] closed = {0};
        AdManager ads = new AdManager(RuntimeEnvironment.getApplication()).setListener(new AdManager.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        });
        ads.requestAd();
        // Idling lets the request finish, and the count must still be 0 at that point.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, closed[0]);
        ads.showIfReady();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, closed[0]);
    }
}
