package net.lantafen.android.heiasports.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Spinner dialog with no progress value that shows the message passed to newInstance.
 */
public class AddFragment$ProgressDialogFragment extends SherlockDialogFragment {
    public static final String TAG = "AddFragment.ProgressDialogFragment";

    public static AddFragment$ProgressDialogFragment newInstance(CharSequence message) {
        AddFragment$ProgressDialogFragment fragment = new AddFragment$ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key and outside touches cannot close it, so the code that shows it must also
        // dismiss it.
        setCancelable(false);

        Bundle args = getArguments();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(args.getCharSequence("message"));
        return dialog;
    }

}
