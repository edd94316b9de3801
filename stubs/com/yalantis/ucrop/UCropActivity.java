/*
 * A small stand-in for the uCrop library's crop screen (com.yalantis.ucrop), not the real library:
 * it shows nothing, crops the source centred to the requested aspect ratio, writes the destination
 * (a file: URI, as uCrop takes it) in the requested format and returns at once.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    /**
     * Larger sources are decoded at a power-of-two fraction of their size.
     */
    private static final int MAX_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source = decode((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            float ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f)
                    / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f);
            int width = source.getWidth();
            int height = source.getHeight();
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            String format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
            OutputStream out = new FileOutputStream(output.getPath());
            try {
                cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                        90, out);
            } finally {
                out.close();
            }
            // Only the output URI is returned. The real uCrop also puts the cropped image's width,
            // height and aspect ratio in the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // The throwable goes under the plain key "error". The real library stores it under its
            // own key, which UCrop.getError reads back.
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra("error", e));
        }
        finish();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
