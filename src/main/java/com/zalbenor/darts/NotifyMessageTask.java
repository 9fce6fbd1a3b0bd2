/*
 * UI task that puts a round number into the main status view's notify message, then asks the block
 * engine to show it. An interruption during that call is ignored.
 */
package com.zalbenor.darts;

class NotifyMessageTask implements Runnable {

	final MainEngineListener owner;
	final int value;

	NotifyMessageTask(MainEngineListener owner, int value) {
		this.owner = owner;
		this.value = value;
	}


	public void run() {
		this.owner.mainActivity.statusView.setNotifyMessage(Integer.toString(
                this.value));
        try {
            this.owner.mainActivity.blockEngine.showMessage();
        } catch (InterruptedException ex) {
        }
	}

}
