/*
 * A stand-in for the shop dialog of the com.crs.dialog billing library, not the real library: a
 * plain DialogFragment that sells nothing and always answers unpaid (nothing is bought).
 */
package com.crs.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class CrsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Shop")
                .setMessage("Nothing is bought: purchases are not available in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
