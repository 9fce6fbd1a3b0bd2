/*
 * Turns discovery callbacks into UI work. Each new name/address pair is recorded in seenPeers, and
 * a radio button for it is posted to the UI thread. When discovery ends, a posted runnable cancels
 * discovery.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.connection.DeviceLink;

class PeerDiscoveryListener implements DeviceLink.DiscoveryListener {

    final MultiPlayerMainActivity activity;

    PeerDiscoveryListener(MultiPlayerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDiscoveryFinished() {
        activity.connectButton.post(new ConnectionRefreshRunnable(this));
    }

    @Override
    public void onDeviceFound(String name, String address) {

        // Devices reported without a name or address are dropped.
        if (name != null && address != null) {
            addPeer(name, address);
        }
    }

    protected void addPeer(String name, String address) {

        if (activity.seenPeers.contains(activity.new PeerInfo(name, address))) {
            return;
        }

        activity.seenPeers.add(activity.new PeerInfo(name, address));
        activity.connectButton.post(new AddPeerRadioRunnable(this, name, address));
    }
}
