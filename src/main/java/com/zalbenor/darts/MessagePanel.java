/*
 * Wraps an overlay made of a container, a title, a message text and a progress bar, all found by
 * id in an activity. Callers fill it with setMessage and toggle it with show and hide, and the
 * constructor must run after the activity's layout is set. The container gets a touch listener
 * that returns false for every event.
 */
package com.zalbenor.darts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MessagePanel {

	private View container = null;
	private TextView titleView = null;
	private TextView messageView = null;
	private ProgressBar progressBar = null;
	private Context context = null;

	public MessagePanel(Activity activity, int containerId,
						int titleId, int messageId,	int progressBarId) {
		this.context = activity;
		// Each id must exist in the activity's current layout; a missing container makes
		// findViewById return null, and the next line then throws.
		this.container = activity.findViewById(containerId);
		this.container.setOnTouchListener(new NoOpTouchListener(this));
		this.titleView = activity.findViewById(titleId);
		this.messageView = activity.findViewById(messageId);
		this.progressBar = activity.findViewById(progressBarId);

		setup();
	}

	private void setup() {

	}


	public void hide() {
		// GONE also drops the panel from layout, unlike INVISIBLE, which would keep its space.
		this.container.setVisibility(View.GONE);
	}

	public void setMessage(int titleId, String message, boolean showProgress) {
		// The title is a string resource id, while the message is text that has already been
		// resolved.
		this.titleView.setText(titleId);
		this.messageView.setText(message);

		this.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}


	public void show() {
		this.container.setVisibility(View.VISIBLE);
	}
}
