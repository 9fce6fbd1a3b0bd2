/*
 * Scanner side of the Bluetooth link. It holds the listener and device set that
 * BluetoothEventReceiver fills from system broadcasts, and it cancels adapter discovery on
 * request.
 */
package com.zalbenor.darts.transmission;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BluetoothScanner extends BluetoothBase implements BluetoothScannable{

    private ScanCallback callback = null;
    /**
     * Package-private so BluetoothEventReceiver can read the listener and add found devices
     * without accessors.
     */
    DeviceListener listener = null;

    private boolean discovering = false;
    Set<BluetoothDevice> devices = new HashSet<>();

    private BluetoothSocket socket = null;
    private BroadcastReceiver receiver = new BluetoothEventReceiver(this);
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Does nothing when the adapter is not discovering; the receiver calls it after each
     * discovery-finished broadcast.
     */
    public void stopDiscovery(){
        if (adapter.isDiscovering()) adapter.cancelDiscovery();
    }

}
