/*
 * Tests the picture screen, where each of nine pattern cells can hold a photo. Tapping a cell asks
 * for an image, and the picked image goes through UCropActivity. The result is saved as
 * p<index>.jpg in the files directory and drawn on that cell. open() hosts a PictureFragment in
 * MainActivity's R.id.root and keeps its PatternPhotoView. tap() and pixel() both find a cell
 * through the same 3 by 3 geometry in center(). Crop results come from actually creating a
 * UCropActivity from the request and handing its result back. The menu's shape and reset actions
 * are covered as well.
 */
package com.beldezo.core.vpattern.fragments;

import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.beldezo.core.vpattern.MainActivity;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.custom.PatternPhotoView;
import com.beldezo.core.vpattern.custom.mask.CustomMaskType;
import com.lockscreen.lucyagilar.lock.pattern.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFragmentTest {
    private MainActivity activity;
    /**
     * The cell grid measured by center(). It is reassigned on each open().
     */
    private PatternPhotoView pattern;

    @Test
    public void pickedImageIsCroppedSquareScaledSavedAndShownOnTheCell() throws Exception {
        open();
        // Cell 4 is the centre cell.
        Intent chooser = tap(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A 300 by 200 image with a centred 200-pixel blue square on green, so a square crop of
        // the middle keeps only blue.
        pick(chooser, image(new File(activity.getCacheDir(), "src.png"), 300, 200));
        assertEquals(RESULT_OK, crop());
        // Saving and drawing finish later, so the loop polls for about five seconds until the cell
        // centre turns blue.
        for (int i = 0; i < 100 && !blue(4); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(blue(4));
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "p4.jpg").getPath());
        // The saved side is the xlarge icon size, capped at the 200-pixel short side of the
        // source.
        int max = Math.min(activity.getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge), 200);
        assertEquals(max + "x" + max, saved.getWidth() + "x" + saved.getHeight());
        // Once one cell is done, other cells still open the chooser.
        assertNotNull(tap(0));
    }

    @Test
    public void cancelledPickCropErrorAndUnreadableCropLetTapsThroughAndTheErrorIsShown() throws Exception {
        open();
        Intent chooser = tap(0);
        // While one request is pending, a tap on another cell starts nothing.
        assertNull(tap(1));
        // Cancelling ends the pending request, so the next tap opens a chooser again.
        shadowOf(activity).receiveResult(chooser, RESULT_CANCELED, null);
        File text = new File(activity.getCacheDir(), "not_an_image.txt");
        new FileOutputStream(text).close();
        // An empty text file fails in the cropper, which shows error_image and saves nothing.
        pick(tap(3), text);
        assertEquals(UCrop.RESULT_ERROR, crop());
        assertEquals(activity.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "p3.jpg").exists());
        pick(tap(3), image(new File(activity.getCacheDir(), "src.png"), 50, 50));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, request).create().get());
        // Here the crop succeeds, but its output is replaced with an empty file that cannot be
        // decoded. The result is a second toast, still no p3.jpg, and taps keep working.
        new FileOutputStream(UCrop.getOutput(cropper.getResultIntent()).getPath()).close();
        shadowOf(activity).receiveResult(request, cropper.getResultCode(), cropper.getResultIntent());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(new File(activity.getFilesDir(), "p3.jpg").exists());
        assertNotNull(tap(3));
    }

    @Test
    public void chosenMaskIsStoredAndRedrawsTheCells() {
        open();
        Bitmap before = snapshot();
        shadowOf(activity).clickMenuItem(R.id.action_shape);
        shadowOf(getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The shape sheet is the last fragment added. Its view is a RecyclerView with one item for
        // each CustomMaskType icon.
        RecyclerView shapes = (RecyclerView) ((PictureFragment.ShapePickerSheet) shown.get(shown.size() - 1)).getView();
        assertEquals(CustomMaskType.icons.length, shapes.getAdapter().getItemCount());
        // Choosing item 1 stores mask type 1, and the cells then draw differently from the earlier
        // snapshot.
        shapes.getChildAt(1).performClick();
        assertEquals(1, LockerPreferences.getMaskType(activity));
        assertFalse(before.sameAs(snapshot()));
    }

    @Test
    public void resetAsksAndYesDeletesPhotosWhileNoKeepsThem() throws Exception {
        // The activity is built first only to reach its files directory, so the photo exists
        // before open() reuses this activity and loads the fragment.
        activity = Robolectric.setupActivity(MainActivity.class);
        File photo = image(new File(activity.getFilesDir(), "p2.jpg"), 50, 50);
        open();
        assertTrue(blue(2));
        // A negative answer keeps the file. A positive one deletes it, and the cell falls back to
        // its bundled pad image.
        confirmReset(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(photo.exists());
        confirmReset(AlertDialog.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        assertEquals(Color.rgb(229, 57, 53), pixel(2)); // pad/a2.png
    }

    private void confirmReset(int button) {
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void open() {
        // Reuses an activity that a test built earlier. commitNow makes the fragment's view exist
        // by the time it is looked up.
        if (activity == null) activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root, new PictureFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        pattern = (PatternPhotoView) activity.findViewById(R.id.pattern_view);
    }

    private void pick(Intent chooser, File file) {
        // Replies as if the picker returned a file URI.
        shadowOf(activity).receiveResult(chooser, RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private int crop() {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), request.getComponent().getClassName());
        // Relies on create() alone leaving a result code and result intent on the crop activity,
        // which are then handed back as if it had finished.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, request).create().get());
        shadowOf(activity).receiveResult(request, cropper.getResultCode(), cropper.getResultIntent());
        return cropper.getResultCode();
    }

    private File image(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        int side = Math.min(width, height);
        // The square's side is the shorter edge, centred. For 300 by 200 the side is 200, and the
        // square spans from (50, 0) to (250, 200).
        new Canvas(bitmap).drawRect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2, blue);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        return file;
    }

    private float[] center(int index) {
        // Cells are squares a third of the shorter side, and the 3 by 3 block is centred. For a
        // 300 by 450 view a cell is 100, the block starts 75 down, and cell 4 (column 1, row 1)
        // centres at (150, 225).
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        return new float[]{(pattern.getWidth() - 3 * cell) / 2 + (index % 3 + 0.5f) * cell,
                (pattern.getHeight() - 3 * cell) / 2 + (index / 3 + 0.5f) * cell};
    }

    private Intent tap(int index) {
        float[] c = center(index);
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c[0], c[1], 0));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Null means the tap started no activity for a result.
        return started == null ? null : started.intent;
    }

    private Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(pattern.getWidth(), pattern.getHeight(), Bitmap.Config.ARGB_8888);
        pattern.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int pixel(int index) {
        float[] c = center(index);
        // Draws a fresh snapshot and samples it at the cell centre, truncated to whole pixels.
        return snapshot().getPixel((int) c[0], (int) c[1]);
    }

    /** The cell's centre is the test image's blue, give or take JPEG noise. */
    private boolean blue(int index) {
        int p = pixel(index);
        return Color.blue(p) > 200 && Color.red(p) + Color.green(p) < 60;
    }
}
