/*
 * Runnable that asks the main activity's status view to redraw by invalidating it when run.
 */
package com.zalbenor.darts;

class InvalidateTask implements Runnable {

	final MainActivity mainActivity;

	InvalidateTask(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		this.mainActivity.statusView.invalidate();
	}

}
