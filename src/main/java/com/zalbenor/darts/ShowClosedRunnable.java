/*
 * RemoteConnectionListener.onClose posts this to show client_closed in the wait dialog on the UI
 * thread. It passes the same false flag that the failed message uses.
 */
package com.zalbenor.darts;

class ShowClosedRunnable implements Runnable {

    final RemoteConnectionListener listener;

    ShowClosedRunnable(RemoteConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.waitDialog.setMessage(R.string.client_closed, "", false);
        listener.activity.waitDialog.show();
    }
}
