/*
 * RemoteConnectionListener.onConnecting posts this to show client_connecting in the wait dialog.
 * It passes false, while onConnect passes true for its own connecting message.
 */
package com.zalbenor.darts;

class ShowConnectingRunnable implements Runnable {

    final RemoteConnectionListener listener;

    ShowConnectingRunnable(RemoteConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.waitDialog.setMessage(R.string.client_connecting, "", false);
        listener.activity.waitDialog.show();
    }
}
