package net.lantafen.android.heiasports.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import net.lantafen.android.heiasports.R;

/*
 * A simple dialog fragment with a confirmation button.
 */
public class MessageDialogFragment extends SherlockDialogFragment {
    /** Fragment tag */
    public static final String TAG = "MessageDialogFragment";

    /**
     * Create a new instance of MessageDialogFragment, providing "title" and
     * "message" as arguments.
     */
    public static MessageDialogFragment newInstance(CharSequence title, CharSequence message) {
        // Title and message go into the arguments bundle, which the framework keeps when it
        // re-creates the fragment.
        MessageDialogFragment f = new MessageDialogFragment();

        // Supply title and message input as an argument.
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Expects creation through newInstance, since the arguments are read without a null check.
        // The button has no listener and only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence("title"))
                .setMessage(args.getCharSequence("message"))
                .setPositiveButton(getText(R.string.ok), null)
                .create();
    }
}
