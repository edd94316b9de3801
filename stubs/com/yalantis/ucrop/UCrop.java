/*
 * A small stand-in for the uCrop library (com.yalantis.ucrop), not the real library: it keeps only
 * the members this app calls and crops through its own UCropActivity.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_INPUT_URI = "input";
    static final String EXTRA_OUTPUT_URI = "output";
    static final String EXTRA_ASPECT_RATIO_X = "aspect_x";
    static final String EXTRA_ASPECT_RATIO_Y = "aspect_y";
    static final String EXTRA_COMPRESSION_FORMAT = "format";

    private final Intent cropIntent = new Intent();

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        cropIntent.putExtras(options.extras);
        return this;
    }

    public void start(Context context, Fragment fragment) {
        cropIntent.setClass(context, UCropActivity.class);
        fragment.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        private final Bundle extras = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            extras.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        public void withAspectRatio(float x, float y) {
            extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
            extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        /**
         * A switch of the real library's crop screen; this stand-in shows none, so it has no effect.
         */
        public void d(boolean enabled) {
        }

        /**
         * A switch of the real library's crop screen; this stand-in shows none, so it has no effect.
         */
        public void e(boolean enabled) {
        }
    }
}
