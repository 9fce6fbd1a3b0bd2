/*
 * RemoteConnectionListener.onError posts this, including when prepare fails, to show client_failed
 * in the wait dialog on the UI thread.
 */
package com.zalbenor.darts;

class ShowFailedRunnable implements Runnable {

    final RemoteConnectionListener listener;

    ShowFailedRunnable(RemoteConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.waitDialog.setMessage(R.string.client_failed, "", false);
        listener.activity.waitDialog.show();
    }
}
