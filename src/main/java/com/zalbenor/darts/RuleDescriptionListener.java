/*
 * Spinner listener for the rule picker. On each selection it turns the shown label white and
 * displays the matching rule description. The label text is first mapped to a case number from 1
 * to 5, or -1 when no label matches, and that number then picks the description string. A null
 * item is treated as "301", and unknown labels also get the 301 description.
 */
package com.zalbenor.darts;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class RuleDescriptionListener implements AdapterView.OnItemSelectedListener {

	final LevelActivity levelActivity;
	final TextView descriptionView;

	RuleDescriptionListener(LevelActivity levelActivity, TextView descriptionView) {
		this.levelActivity = levelActivity;
		this.descriptionView = descriptionView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// The spinner's own text1 view holds the shown item in standard simple item layouts; the
		// null check covers layouts that have no such view.
		TextView selectedView = parent.findViewById(android.R.id.text1);
		if(selectedView != null) {
			selectedView.setTextColor(Color.WHITE);
		}
		Object item = parent.getItemAtPosition(position);
		String text = item != null ? item.toString() : "301";
		int result;
		// Matching is exact and case-sensitive on the displayed text, so a label worded any other
		// way falls to the default case.
		switch(text) {
			case "301":
				result = 1;
				break;
			case "501":
				result = 2;
				break;
			case "Cricket":
				result = 3;
				break;
			case "Baseball":
				result = 4;
				break;
            case "Round the world":
                result = 5;
                break;
			default:
				result = -1;
				break;
		}
		switch(result) {
			case 1:
				descriptionView.setText(this.levelActivity.getString(R.string.description_301));
				break;
			case 2:
				descriptionView.setText(this.levelActivity.getString(R.string.description_501));
				break;
			case 3:
				descriptionView.setText(this.levelActivity.getString(R.string.description_cricket));
				break;
			case 4:
				descriptionView.setText(this.levelActivity.getString(R.string.description_baseball));
				break;
            case 5:
                descriptionView.setText(this.levelActivity.getString(R.string.description_round_the_world));
                break;
			default:
				descriptionView.setText(this.levelActivity.getString(R.string.description_301));
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
