/*
 * Shows a live preview of the modern lock layout inside the app. It inflates the layout, reveals
 * the datetime and idicator views, and hands the view to a PhotoPatternController. The controller
 * is activated once the view exists and released in onDestroy.
 */
package com.beldezo.core.vpattern.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lockscreen.lucyagilar.lock.pattern.R;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternController;

/**
 * Modern lock layout preview with the datetime and idicator views made visible, the counterpart
 * of ClassicLockFragment with a photo-per-cell pattern.
 */
public class PasscodeFragment extends Fragment {

    PhotoPatternController passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout_modern, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.idicator).setVisibility(View.VISIBLE);
        passcodeController = new PhotoPatternController(view);
        // Activation starts the status row updates, which run until onRelease in onDestroy.
        passcodeController.setActive(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        passcodeController.onRelease();
    }
}
