package net.lantafen.android.heiasports.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import net.lantafen.android.content.Responder;
import net.lantafen.android.heiasports.content.TrainingEvent;

/**
 * Handles TrainingEventsService results for AddFragment.
 */
class AddFragment$TrainingEventsResponder extends Responder {
    public static final String TAG = "AddFragment.TrainingEventsResponder";

    public AddFragment$TrainingEventsResponder(Bundle savedInstanceState) {
        super(savedInstanceState);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        AddFragment fragment = (AddFragment) getOwner();
        if (fragment != null) {
            // Needed so the TrainingEvent parcelable in the result can be read.
            resultData.setClassLoader(TrainingEvent.class.getClassLoader());
            switch (resultCode) {
                case 5:
                    // Allows another save from SavingFailedDialogFragment.
                    clearStarted(5);
                    Intent intent = new Intent();
                    intent.putExtra("net.lantafen.android.heiasports.TrainingEvent",
                            (Parcelable) resultData.getParcelable("RESULT_TRAINING_EVENT"));
                    // The saved event is returned to the calling activity with RESULT_OK, and the
                    // activity finishes.
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                    break;
                // Other result codes leave the started flags and the screen unchanged.
                default:
                    // Ignore.
                    break;
            }
        } else {
            Log.e(TAG, "Add fragment is not attached.");
        }
    }
}
