/*
 * Robolectric tests of LockPatternView, inflated inside a real layout and laid out on screen
 * through TouchDraw. Native graphics mode lets pixel() read real drawn colours. setUp records each
 * detected pattern as a string, so reports holds one entry per completed pattern.
 */
package locker.android.vpattern.widget;

import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternViewTest {
    private LockPatternView view;
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        view = (LockPatternView) TouchDraw.show(R.layout.change_passcode_layout_ver2).findViewById(R.id.pattern_view);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                reports.add(PatternUtils.patternToString(pattern));
            }
        });
    }

    @Test
    public void eachCellIsAddedOnceAndATouchOffTheCellsReportsNothing() {
        // Cells are numbered row * 3 + column. The path 4,1,4,2,1,8 passes back over 4 and 1, and
        // the expected "4128" shows that revisited cells are skipped.
        TouchDraw.draw(view, 4, 1, 4, 2, 1, 8);
        assertEquals("4128", reports.get(0));
        // Per the test's name, the view's corner lies off every cell. The new touch must add no
        // report and leave the earlier pattern cleared.
        TouchDraw.tap(view, 0, 0);
        assertEquals(1, reports.size());
        assertEquals(0, view.getPattern().size());
    }

    @Test
    public void stealthModeDrawsNeitherPathNorHighlight() {
        float[] a = TouchDraw.center(view, 0);
        float[] b = TouchDraw.center(view, 1);
        // A point on the row through cell 0, a small fraction of the cell spacing right of its
        // centre. With a 240 px spacing it lies 22.5 px right of the centre. The assertions expect
        // it to be painted only while the touched-cell highlight is shown.
        float ring = a[0] + 0.75f * (b[0] - a[0]) / 8;
        float middle = (a[0] + b[0]) / 2;
        // Passing false skips the lift, so the pattern is still being drawn when the pixels are
        // read.
        TouchDraw.draw(view, false, 0, 1);
        assertNotEquals(0, TouchDraw.pixel(view, middle, a[1]));
        assertNotEquals(0, TouchDraw.pixel(view, ring, a[1]));
        // Stealth mode must blank the path and the highlight, while the cell's centre stays
        // painted (checked last).
        view.setInStealthMode(true);
        assertEquals(0, TouchDraw.pixel(view, middle, a[1]));
        assertEquals(0, TouchDraw.pixel(view, ring, a[1]));
        assertNotEquals(0, TouchDraw.pixel(view, a[0], a[1]));
    }
}
