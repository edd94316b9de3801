/*
 * Runs a three-step pattern change: confirm the stored pattern, draw a new one, then draw it again
 * to confirm. Subclasses supply the layout and the lock controller. onViewCreated wires the
 * controller's success and failure callbacks into handlePasscode, which moves to the next step,
 * resets the controller's expected passcode and updates the title. The new pattern is saved in
 * LockerPreferences only after confirmation. The listener receives the saved pattern on success,
 * or null when the fragment is destroyed first.
 */
package com.beldezo.core.vpattern.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.beldezo.core.vpattern.controller.BaseLockController;
import com.beldezo.core.vpattern.controller.LockerPreferences;
import com.beldezo.core.vpattern.utils.ImageUtils;
import com.lockscreen.lucyagilar.lock.pattern.R;

import locker.android.vpattern.widget.LockPatternView;
import locker.android.vpattern.widget.PatternUtils;

public abstract class PasscodeFragment2 extends Fragment{

    protected static final int STEP_OLD =1;
    protected static final int STEP_NEW =2;
    protected static final int STEP_CONFIRM =3;

    /**
     * Holds one of the STEP_ constants and decides both the title and how handlePasscode treats
     * the next pattern.
     */
    protected int step;
    private TextView titleView;
    protected OnPasscodeChangedListener listener;
    protected BaseLockController controller;

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created after super.onViewCreated so subclasses can build the controller from getView();
        // everything below assumes it is non-null.
        controller = createController();

        setupToolbar();
        titleView = (TextView) getView().findViewById(android.support.design.R.id.title);

        controller.setLockListener(new BaseLockController.LockListener() {
                          @Override
                          public void onSuccess(LockPatternView view) {
                              String passcode = PatternUtils.patternToString(view.getPattern());
                              handlePasscode(passcode,true);
                          }

                          @Override
                          public void onFailure(LockPatternView view) {
                              String passcode = PatternUtils.patternToString(view.getPattern());
                              handlePasscode(passcode,false);
                          }
                      }
        );

        //if the old pattern doesnt exists set the fragment to set new pattern.
        if (LockerPreferences.getPasscode(getActivity()) == null) {
            step = STEP_NEW;
        } else {
            step = STEP_OLD;
            // Giving the controller the stored pattern makes its success callback mean the drawing
            // matched it.
            controller.setPasscode(LockerPreferences.getPasscode(getActivity()));
        }

        updateTitle();
    }

    protected abstract BaseLockController createController();

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("onDestroy");
        if (listener != null){
            // A listener is still set here only when no confirmed change happened, because the
            // success path clears it, so null reports that the pattern was not changed.
            listener.onPasscodeChanged(null);
        }

        if (controller != null) {
            controller.onRelease();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.set_passwd);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    protected void handlePasscode(String pass, boolean success) {

        // Runs on every failure before the step is checked, whichever step is active.
        if (!success){
            ImageUtils.handleWrongAttempt(getActivity());
        }

        switch (step){
            case STEP_OLD:
                if (success){
                    setStep(STEP_NEW);
                    // Clears the expected value so the first new pattern is not checked against
                    // the old one.
                    controller.setPasscode(null);
                }else{
                    ImageUtils.showMessage(getActivity(),R.string.error_old_passcode);
                }
                return;
            case STEP_NEW:
                // The first new pattern becomes the expected value for the confirmation step; here
                // the success flag only matters for the wrong-attempt handling above.
                controller.setPasscode(pass);
                setStep(STEP_CONFIRM);
                return;
            case STEP_CONFIRM:
                if (success){
                    // Saved only once the second drawing matched the first.
                    LockerPreferences.setPasscode(pass,getActivity());
                    ImageUtils.showMessage(getActivity(),R.string.msg_change_passcode_successfully);
                    getFragmentManager().popBackStack();
                    if (listener  != null){
                        listener.onPasscodeChanged(pass);
                        // Cleared after notifying so onDestroy does not send a second, null
                        // callback.
                        listener = null;
                    }
                }else{
                    ImageUtils.showMessage(getActivity(),R.string.error_new_passcode_not_match);
                    // Clears the expected value so the fresh new pattern is not checked against the
                    // first one.
                    setStep(STEP_NEW);
                    controller.setPasscode(null);
                }
        }
    }

    protected void setStep(int step){
        this.step = step;
        updateTitle();
    }

    /**
     * Needs titleView from onViewCreated; a step outside the three constants leaves the title as
     * it was.
     */
    protected void updateTitle(){
        switch (step){
            case STEP_OLD:
                titleView.setText(R.string.text_07);
                return;
            case STEP_NEW:
                titleView.setText(R.string.text_05);
                return;
            case STEP_CONFIRM:
                titleView.setText(R.string.text_06);
                return;
        }
    }

    public void setListener(OnPasscodeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasscodeChangedListener{
        void onPasscodeChanged(String pass);
    }
}
