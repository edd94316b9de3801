/*
 * Shows a full-screen progress dialog that cannot be cancelled and keeps the screen on while work
 * runs. onCreateView inflates the layout. onViewCreated gives the window a transparent background
 * and a dim set by dimAmount, and fills the two view fields. onResume stretches the window to
 * match its parent each time the dialog comes back.
 */
package com.beldezo.core.vpattern.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lockscreen.lucyagilar.lock.pattern.R;

public class ProgressFragment extends DialogFragment {

    private static final String TAG = ProgressFragment.class.getSimpleName();
    /**
     * Read only in onViewCreated, so setDimAmount must be called before the view is created to
     * take effect; 0.9 dims most of what lies behind.
     */
    private float dimAmount = 0.9f;

    /**
     * Set in onViewCreated and null before then.
     */
    protected ProgressBar progressBar;
    protected TextView percentText;

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = dimAmount;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Only the inflated layout is drawn over the dimmed background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(windowParams);

        // Back presses and outside touches do not dismiss it; only code can.
        setCancelable(false);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        percentText = (TextView) getView().findViewById(R.id.percent_tv);
        percentText.setText(R.string.processing);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_saving_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
