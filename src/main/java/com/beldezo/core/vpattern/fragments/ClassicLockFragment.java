/*
 * Shows the classic-style lock screen inside a fragment. It inflates the classic passcode layout,
 * makes the date/time block and the indicator visible, and hands the inflated view to a
 * ClassicBlurController. The controller is activated when the view is created and released in
 * onDestroy.
 */
package com.beldezo.core.vpattern.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lockscreen.lucyagilar.lock.pattern.R;
import com.beldezo.core.vpattern.controller.classic.ClassicBlurController;

public class ClassicLockFragment extends Fragment {

    ClassicBlurController passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout_classic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.idicator).setVisibility(View.VISIBLE);
        // The controller is built from getView() after inflation, so it gets the complete layout.
        // onDestroy relies on this assignment having happened.
        passcodeController = new ClassicBlurController(getView());
        passcodeController.setActive(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        passcodeController.onRelease();
    }
}
