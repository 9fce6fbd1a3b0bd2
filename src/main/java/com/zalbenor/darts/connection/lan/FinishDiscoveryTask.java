/*
 * Ends LAN discovery after the timeout: closes the UDP listening socket, then tells the discovery
 * listener the search is over.
 */
package com.zalbenor.darts.connection.lan;

class FinishDiscoveryTask implements Runnable {
    final LanLink link;

    FinishDiscoveryTask(LanLink link) {
        this.link = link;
    }

    @Override
    public void run() {
        link.cancelDiscovery();
        if (link.discoveryListener != null) {
            link.discoveryListener.onDiscoveryFinished();
        }
    }
}
