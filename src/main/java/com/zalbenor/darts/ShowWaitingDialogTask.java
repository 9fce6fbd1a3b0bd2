/*
 * Uses the same wait dialog as the disconnect task, but with the waiting title. ConnectionCallback
 * posts it from onServerError, so a server error shows the waiting message.
 */
package com.zalbenor.darts;

// 异步显示等待框
class ShowWaitingDialogTask implements Runnable {

	final ConnectionCallback owner;

	ShowWaitingDialogTask (ConnectionCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run () {
		owner.owner.waitDialog.setMessage(R.string.multi_waiting_title, 
			"", false);
		owner.owner.waitDialog.show();
	}

}
