/*
 * Hides the wait dialog, reached through the RemoteConnectionListener's owner; as a Runnable it
 * can be posted to the UI thread.
 */
package com.zalbenor.darts;

// 异步关闭提示框
class DismissDialogTask implements Runnable {

	final RemoteConnectionListener owner;

	DismissDialogTask (RemoteConnectionListener owner) {
		this.owner = owner;
	}

	@Override
	public void run () {
		this.owner.owner.waitDialog.hide();
	}

}
