/*
 * Shows the lock style choice as two radio buttons. The button matching the stored style is
 * checked when the view is created, and clicking either one stores its style and pops this
 * fragment off the back stack. The toolbar's navigation icon goes back through the activity.
 */
package com.beldezo.core.vpattern.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.lockscreen.lucyagilar.lock.pattern.R;

/**
 * Lets the user choose the lock style, Classic (0) or Modern (1). The current style is shown
 * checked; a tap on either stores it and goes back.
 */
public class StyleModeFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.style_mode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        RadioButton classic = (RadioButton) view.findViewById(R.id.classic_btn);
        RadioButton modern = (RadioButton) view.findViewById(R.id.modern_btn);
        (LockerPreferences.getStyle(getActivity()) == 0 ? classic : modern).setChecked(true);
        classic.setOnClickListener(this);
        modern.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than modern_btn stores 0, the Classic style.
        LockerPreferences.setStyle(v.getId() == R.id.modern_btn ? 1 : 0, getActivity());
        // Returns to the previous screen only when this fragment's transaction was added to the
        // back stack.
        getFragmentManager().popBackStack();
    }
}
