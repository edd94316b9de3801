/*
 * Inflates the modern layout and checks PhotoPatternController's drawing by reading pixels at cell
 * centres through TouchDraw. A cell without a saved photo shows the pad asset, and cell 4 shows
 * the blue image saved as p4.jpg in the files directory. The test then checks that only
 * single-cell draws reach the cell-select listener. It also checks that changing the mask type and
 * calling refresh changes what a tile corner draws.
 */
package com.beldezo.core.vpattern.controller.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.lockscreen.lucyagilar.lock.pattern.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import locker.android.vpattern.widget.TouchDraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternPhotoControllerTest {

    @Test
    public void cellsShowTheirPhotosStealthTapsSelectAndRefreshAppliesTheMask() throws Exception {
        View root = TouchDraw.show(R.layout.core_passcode_layout_modern);
        Bitmap blue = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Cell 4's photo is written before the controller is built, so it is there when the
        // controller loads the cells.
        blue.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(root.getContext().getFilesDir(), "p4.jpg")));
        Bitmap pad = BitmapFactory.decodeStream(root.getContext().getAssets().open("pad/a0.png"));

        PhotoPatternController controller = new PhotoPatternController(root);
        View view = root.findViewById(R.id.pattern_view);
        float[] c0 = TouchDraw.center(view, 0);
        float[] c4 = TouchDraw.center(view, 4);
        assertEquals(pad.getPixel(90, 90), TouchDraw.pixel(view, c0[0], c0[1]));
        // JPEG compression can shift colour channels slightly, so the blue channel is compared
        // with a tolerance of 8.
        assertEquals(255, Color.blue(TouchDraw.pixel(view, c4[0], c4[1])), 8);

        final List<Integer> selected = new ArrayList<>();
        controller.setStealthListener(new PhotoPatternController.CellSelectListener() {
            @Override
            public void onCellSelected(int index) {
                selected.add(index);
            }
        });
        // Only the single-cell draws 7 and 5 are reported, in order; the two-cell draw 0, 1 is
        // not.
        TouchDraw.draw(view, 7);
        TouchDraw.draw(view, 0, 1);
        TouchDraw.draw(view, 5);
        assertEquals(Arrays.asList(7, 5), selected);

        // A tile corner: outside the default circle mask, inside the square one.
        float corner = (c4[0] - c0[0]) * 0.38f;
        // A pixel value of 0 is fully transparent, so the default mask leaves the corner undrawn.
        assertEquals(0, TouchDraw.pixel(view, c0[0] + corner, c0[1] + corner));
        LockerPreferences.setMaskType(1, root.getContext());
        controller.refresh();
        // The new mask type shows only after refresh redraws the cells.
        assertNotEquals(0, TouchDraw.pixel(view, c0[0] + corner, c0[1] + corner));
    }
}
