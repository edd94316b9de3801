/*
 * Uses the version-2 change-passcode layout and a ClassicBlurController for the passcode-change
 * flow shared in PasscodeFragment2.
 */
package com.beldezo.core.vpattern.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.core.vpattern.controller.BaseLockController;
import com.beldezo.core.vpattern.controller.classic.ClassicBlurController;
import com.lockscreen.lucyagilar.lock.pattern.R;

public class ClassicPasscodeFragment extends PasscodeFragment2 {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_layout_ver2, container, false);
    }

    @Override
    protected BaseLockController createController() {
        // Called from the base onViewCreated, so getView() already returns the layout inflated
        // above.
        return new ClassicBlurController(getView());
    }
}
