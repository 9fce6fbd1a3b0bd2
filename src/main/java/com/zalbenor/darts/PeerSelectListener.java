/*
 * Records the clicked radio button's peer as the activity's selectedPeer and enables the connect
 * button, so onConnect can act on it.
 */
package com.zalbenor.darts;

import android.view.View;

class PeerSelectListener implements View.OnClickListener {

    final AddPeerRadioRunnable outer;

    PeerSelectListener(AddPeerRadioRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        // Each click builds a new PeerInfo, so a later click replaces the earlier choice.
        outer.outer.activity.selectedPeer = outer.outer.activity.new PeerInfo();
        outer.outer.activity.selectedPeer.name = outer.name;
        outer.outer.activity.selectedPeer.address = outer.address;
        outer.outer.activity.findViewById(R.id.btnConnect).setEnabled(true);
    }
}
