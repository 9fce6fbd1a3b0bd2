/*
 * Sets the shared wait dialog's message to the disconnect hint, with an empty second argument and
 * false, and then shows it. ConnectionCallback.onClose posts it.
 */
package com.zalbenor.darts;

// 异步显示连接中断框
class ShowDisconnectDialogTask implements Runnable {

	final ConnectionCallback owner;

	ShowDisconnectDialogTask (ConnectionCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run () {
		owner.owner.waitDialog.setMessage(R.string.multi_disconnect_hint, 
			"", false);
		owner.owner.waitDialog.show();
	}

}
