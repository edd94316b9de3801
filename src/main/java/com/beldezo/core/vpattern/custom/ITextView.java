/*
 * TextView that applies a thin display font from the app's assets in every constructor, so
 * instances created in code and instances inflated from layouts get the same typeface.
 */
package com.beldezo.core.vpattern.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class ITextView extends TextView {

    public ITextView(Context context) {
        super(context);

        applyFont();
    }

    public ITextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont();
    }

    public ITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyFont();
    }

    /**
     * The four-argument TextView constructor exists only from API 21, hence the TargetApi marker.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ITextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyFont();
    }

    private void applyFont() {
        // A new Typeface is read from the asset file for each view instance. The path is relative
        // to the assets folder.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/SF-UI-Display-Thin.otf");
        setTypeface(typeface);
    }

}
