package com.beldezo.core.vpattern.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFragmentTest {
    private MainActivity activity;
    private PatternPhotoView pattern;

    @Test
    public void pickedImageIsCroppedSquareScaledSavedAndShownOnTheCell() throws Exception {
        open();
        Intent chooser = tap(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, RESULT_OK, new Intent().setData(Uri.fromFile(image(new File(activity.getCacheDir(), "src.png"), 300, 200))));
        int result = crop();
        assertEquals(RESULT_OK, result);
        for (int i = 0; i < 100 && pixel(4) != Color.BLUE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Color.BLUE, pixel(4));
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "p4.jpg").getPath());
        int max = Math.min(activity.getResources().getDimensionPixelSize(R.dimen.icon_size_xlarge), 200);
        assertEquals(max, saved.getWidth());
        assertEquals(max, saved.getHeight());
        assertNotNull(tap(0));
    }

    @Test
    public void cancelledPickLetsCellTapsThroughAgain() {
        open();
        Intent chooser = tap(0);
        assertNull(tap(1));
        shadowOf(activity).receiveResult(chooser, RESULT_CANCELED, null);
        assertNotNull(tap(1));
    }

    @Test
    public void cropErrorShowsErrorImage() throws Exception {
        open();
        File text = new File(activity.getCacheDir(), "not_an_image.txt");
        new FileOutputStream(text).close();
        shadowOf(activity).receiveResult(tap(3), RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        crop();
        assertEquals(activity.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "p3.jpg").exists());
        assertNotNull(tap(3));
    }

    @Test
    public void chosenMaskIsStoredAndRedrawsTheCells() {
        open();
        Bitmap before = snapshot();
        shadowOf(activity).clickMenuItem(R.id.action_shape);
        shadowOf(getMainLooper()).idle();
        RecyclerView shapes = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PictureFragment.ShapePickerSheet) shapes = (RecyclerView) f.getView();
        }
        assertEquals(CustomMaskType.icons.length, shapes.getAdapter().getItemCount());
        shapes.getChildAt(1).performClick();
        assertEquals(1, LockerPreferences.getMaskType(activity));
        assertFalse(before.sameAs(snapshot()));
    }

    @Test
    public void resetAsksAndYesDeletesPhotosWhileNoKeepsThem() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        File photo = image(new File(activity.getFilesDir(), "p2.jpg"), 50, 50);
        open();
        assertEquals(Color.BLUE, pixel(2));
        confirmReset(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(photo.exists());
        confirmReset(AlertDialog.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        assertEquals(Color.rgb(229, 57, 53), pixel(2));
    }

    private void confirmReset(int button) {
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void open() {
        if (activity == null) activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root, new PictureFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        pattern = (PatternPhotoView) activity.findViewById(R.id.pattern_view);
    }

    /** Runs the crop activity the screen started and hands its result back; returns the result code. */
    private int crop() {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), request.getComponent().getClassName());
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, request).create().get());
        if (cropper.getResultCode() != RESULT_OK) ((Exception) cropper.getResultIntent().getSerializableExtra("com.yalantis.ucrop.Error")).printStackTrace(System.out);
        shadowOf(activity).receiveResult(request, cropper.getResultCode(), cropper.getResultIntent());
        return cropper.getResultCode();
    }

    /** A green image with a blue square in its middle. */
    private File image(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        int side = Math.min(width, height);
        new Canvas(bitmap).drawRect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2, blue);
        bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                100, new FileOutputStream(file));
        return file;
    }

    private float[] center(int index) {
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        return new float[]{(pattern.getWidth() - 3 * cell) / 2 + (index % 3 + 0.5f) * cell,
                (pattern.getHeight() - 3 * cell) / 2 + (index / 3 + 0.5f) * cell};
    }

    /** Taps a cell; returns the intent the screen started, or null. */
    private Intent tap(int index) {
        float[] c = center(index);
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c[0], c[1], 0));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(pattern.getWidth(), pattern.getHeight(), Bitmap.Config.ARGB_8888);
        pattern.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The cell's centre colour, rounded to the nearest pure colour step to absorb JPEG noise. */
    private int pixel(int index) {
        float[] c = center(index);
        int p = snapshot().getPixel((int) c[0], (int) c[1]);
        return Color.rgb(round(Color.red(p)), round(Color.green(p)), round(Color.blue(p)));
    }

    private int round(int channel) {
        return channel < 16 ? 0 : channel > 239 ? 255 : channel;
    }
}
