/*
 * Adds one radio button for a discovered peer to the peer radio group. It runs on the UI thread
 * because PeerDiscoveryListener posts it through a view, and views may only be created and
 * attached there. Clicking the button hands this runnable's name and address to a
 * PeerSelectListener.
 */
package com.zalbenor.darts;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class AddPeerRadioRunnable implements Runnable {

    final String name;
    final String address;

    final PeerDiscoveryListener outer;

    AddPeerRadioRunnable(PeerDiscoveryListener outer,String name,String address) {
        this.outer = outer;
        this.name = name;
        this.address = address;
    }

    @Override
    public void run() {

        RadioGroup group = outer.activity.findViewById(R.id.peerRadioGroup);
        RadioButton button = new RadioButton(outer.activity);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 0, 0, 0);

        button.setPadding(80, 0, 0, 0);
        // The label joins both values, so two peers with the same name still show different text.
        button.setText(name + " & (" + address + ")");

        button.setOnClickListener(new PeerSelectListener(this));
        group.addView(button, params);
    }
}
