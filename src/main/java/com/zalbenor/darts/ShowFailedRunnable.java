package com.zalbenor.darts;

/**
 * Posted from onError. Shows its message in the wait dialog on the UI thread.
 */
class ShowFailedRunnable implements Runnable {

    final RemoteConnectionListener listener;

    ShowFailedRunnable(RemoteConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.waitDialog.setMessage(2131689529, "", false);
        listener.activity.waitDialog.show();
    }
}
