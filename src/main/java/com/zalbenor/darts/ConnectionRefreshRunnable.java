/*
 * Cancels peer discovery on the UI thread; PeerDiscoveryListener posts it when the link reports
 * that discovery has finished.
 */
package com.zalbenor.darts;

class ConnectionRefreshRunnable implements Runnable {

    final PeerDiscoveryListener outer;

    ConnectionRefreshRunnable(PeerDiscoveryListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.connection.cancelDiscovery();
    }
}
