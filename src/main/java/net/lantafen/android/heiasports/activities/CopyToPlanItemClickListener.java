/*
 * Keeps the shared selection list in step with the checkboxes of the copy-to-plan dialog, adding
 * or removing the index of each toggled item.
 */
package net.lantafen.android.heiasports.activities;

import android.content.DialogInterface;

import java.util.List;

/**
 * Listens for a checkbox clicks
 * 
  */
class CopyToPlanItemClickListener implements DialogInterface.OnMultiChoiceClickListener {

	final CopyToPlanDialogFragment fragment;
	private final List selectedItems;
	
	CopyToPlanItemClickListener(CopyToPlanDialogFragment fragment, List selectedItems) {
		this.fragment = fragment;
		this.selectedItems = selectedItems;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked) {
            selectedItems.add(which);
        } else {
            // Integer.valueOf makes remove drop the element equal to the index rather than the
            // element at that position.
            selectedItems.remove(Integer.valueOf(which));
        }
	}
	
}
