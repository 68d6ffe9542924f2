/*
 * Overrides checkEdited so that it sets RESULT_CANCELED and closes the activity at once, without
 * running the parent class's version.
 */
package net.lantafen.android.heiasportsfree.activities;

public class TrainingProgramActivity extends
		net.lantafen.android.heiasports.activities.TrainingProgramActivity {
	@Override
	public void checkEdited() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
