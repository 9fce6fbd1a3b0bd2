/*
 * Shows the multi_my_turn string as a pop message on the status view, using the activity reached
 * through EngineCallback's ConnectionCallback.
 */
package com.zalbenor.darts;

// 异步弹出页面消息
class PopMessageTask implements Runnable {

	final EngineCallback owner;

	PopMessageTask (EngineCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run () {
		owner.owner.owner.statusView.setPopMessage(
			owner.owner.owner.getString(R.string.multi_my_turn));
	}

}
