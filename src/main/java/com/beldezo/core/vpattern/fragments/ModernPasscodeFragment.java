/*
 * Uses the change-passcode layout with a PhotoPatternController for the passcode-change flow
 * shared in PasscodeFragment2.
 */
package com.beldezo.core.vpattern.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.core.vpattern.controller.BaseLockController;
import com.beldezo.core.vpattern.controller.photo.PhotoPatternController;
import com.lockscreen.lucyagilar.lock.pattern.R;

public class ModernPasscodeFragment extends PasscodeFragment2 {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_layout, container, false);
    }

    @Override
    protected BaseLockController createController() {
        // The base class calls this from onViewCreated, so the view passed to the controller is
        // the layout inflated above.
        return new PhotoPatternController(getView());
    }
}
