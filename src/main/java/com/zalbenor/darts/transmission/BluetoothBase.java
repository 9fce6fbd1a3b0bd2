/*
 * Shared base for the Bluetooth scanner and server: holds the default Bluetooth adapter and an
 * enabled flag.
 */
package com.zalbenor.darts.transmission;

import android.bluetooth.BluetoothAdapter;

public class BluetoothBase implements BluetoothPeer {

    protected BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    protected boolean enabled = false;
}
