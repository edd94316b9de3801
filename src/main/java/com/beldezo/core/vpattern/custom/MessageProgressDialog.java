/*
 * Progress dialog with its own layout. onCreate puts in a transparent window background and a
 * custom view, hides the message text when no message was given, and tints the spinner with the
 * accent color. Both static create methods return the dialog set as indeterminate and not
 * cancelable, so the caller must dismiss it.
 */
package com.beldezo.core.vpattern.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lockscreen.lucyagilar.lock.pattern.R;

public class MessageProgressDialog extends ProgressDialog {

    /**
     * Null when the dialog is built without a message. It is read only in onCreate, so it must be
     * set before the dialog is shown.
     */
    private String message;


    public MessageProgressDialog(Context context) {
        super(context);
    }

    public MessageProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public MessageProgressDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent window means only the custom layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // This replaces ProgressDialog's default content, and the ids looked up below must exist
        // in this layout.
        setContentView(R.layout.custom_progress_dialog);

        TextView messageTextView = (TextView) findViewById(R.id.text_message);

        if (message == null) messageTextView.setVisibility(View.GONE);
        else messageTextView.setText(message);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // MULTIPLY blends the accent color with the spinner drawable's pixels instead of replacing
        // them.
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
    }

    public static ProgressDialog create(Context context) {
        MessageProgressDialog dialog = new MessageProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        return dialog;
    }

    public static ProgressDialog create(Context context, String message) {
        MessageProgressDialog dialog = new MessageProgressDialog(context, message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

}
