/*
 * Spinner selection listener that stores the chosen position in the level activity's throughMethod
 * field and leaves it unchanged when nothing is selected.
 */
package com.zalbenor.darts;

import android.view.View;
import android.widget.AdapterView;

class LevelPositionListener implements AdapterView.OnItemSelectedListener {

	final LevelActivity levelActivity;

	LevelPositionListener(LevelActivity levelActivity) {
		this.levelActivity = levelActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// The zero-based position is stored as it is, so the order of the spinner's items decides
		// the value.
		this.levelActivity.throughMethod = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
