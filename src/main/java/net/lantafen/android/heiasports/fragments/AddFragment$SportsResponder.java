package net.lantafen.android.heiasports.fragments;

import android.os.Bundle;

import java.util.List;

import net.lantafen.android.heiasports.content.SportsResponder;
import net.lantafen.android.heiasports.content.SportsResponder$SportListType;

/**
 * Passes loaded sports to the owning AddFragment.
 */
class AddFragment$SportsResponder extends SportsResponder {
    public static final String TAG = "AddFragment.SportsResponder";

    public AddFragment$SportsResponder(Bundle savedInstanceState) {
        super(savedInstanceState);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onSports(List sports, SportsResponder$SportListType sportListType) {
        AddFragment fragment = (AddFragment) getOwner();
        // With no owner attached, the list is dropped.
        if (fragment != null) {
            // Must run before updateSport so the update sees the new list.
            fragment.setSports(sports);
            fragment.updateSport();
        }
    }
}
