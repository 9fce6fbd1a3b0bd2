package com.zalbenor.darts;

/**
 * Run when discovery finishes. Cancels discovery on the UI thread.
 */
class CancelDiscoveryRunnable implements Runnable {

    final PeerDiscoveryListener outer;

    CancelDiscoveryRunnable(PeerDiscoveryListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.connection.cancelDiscovery();
    }
}
