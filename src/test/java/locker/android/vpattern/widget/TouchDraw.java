package locker.android.vpattern.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.lockscreen.lucyagilar.lock.pattern.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: shows a layout laid out on screen and draws patterns on a pattern view by touch. */
public class TouchDraw {

    public static View show(int layout) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        controller.get().setTheme(R.style.AppTheme);
        controller.get().setContentView(layout);
        controller.start().resume().visible();
        shadowOf(getMainLooper()).idle();
        return controller.get().findViewById(android.R.id.content);
    }

    /** Centre of cell position (row * 3 + column), for a grid centred in the view. */
    public static float[] center(View view, int position) {
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        return new float[]{(view.getWidth() - 3 * cell) / 2 + (position % 3 + 0.5f) * cell,
                (view.getHeight() - 3 * cell) / 2 + (position / 3 + 0.5f) * cell};
    }

    /** Touches down on the first cell, moves over the others, and lifts unless lift is false. */
    public static void draw(View view, boolean lift, int... positions) {
        float[] c = null;
        for (int i = 0; i < positions.length; i++) {
            c = center(view, positions[i]);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, c[0], c[1], 0));
        }
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c[0], c[1], 0));
        }
    }

    public static void draw(View view, int... positions) {
        draw(view, true, positions);
    }

    public static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }
}
