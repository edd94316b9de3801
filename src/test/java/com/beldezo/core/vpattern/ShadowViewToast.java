package com.beldezo.core.vpattern;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host side, listed in robolectric.properties for every run: Robolectric builds toasts without a
 * view, while a device gives an app below target SDK 30 a view that shows the toast's text (the
 * wallpaper screen styles it).
 */
@Implements(Toast.class)
public class ShadowViewToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
