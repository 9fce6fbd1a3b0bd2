/*
 * Turns system Bluetooth broadcasts into updates on the BluetoothScanner it was built with. When a
 * device is found, it is added to the scanner's device set and reported to the scanner's listener.
 * When discovery finishes, the listener is notified and then the scanner cancels any discovery the
 * adapter still reports. The receiver reads and writes the scanner's package-private listener and
 * devices fields directly.
 */
package com.zalbenor.darts.transmission;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The bluetooth event receiver, for internal use only.
 * This class handles the system broadcast events and invokes
 * BluetoothScanner's callbacks.
 */
class BluetoothEventReceiver extends BroadcastReceiver {
    final BluetoothScanner scanner;

    BluetoothEventReceiver (BluetoothScanner scanner) { this.scanner = scanner; }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Devices without a name are dropped, so the listener only ever receives named
            // devices.
            if (device ==null || device.getName() == null) return ;
            if (scanner.listener != null) {
                if (device.getBondState() != BluetoothDevice.BOND_BONDING) {
                }
                // A device is recorded only while a listener is set. The listener is called on
                // every found broadcast, even for a device already in the set.
                scanner.devices.add(device);
                scanner.listener.onDeviceFound(device.getName(),device.getAddress());
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            if (scanner.listener != null) {
                scanner.listener.onDiscoveryFinished();
            }
            // The listener is told first; stopDiscovery then cancels only if the adapter still
            // reports discovering.
            scanner.stopDiscovery();
        }
        else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (bondDevice.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    break;
                case BluetoothDevice.BOND_BONDED:
                    break;
                case BluetoothDevice.BOND_NONE:
                    break;
            }
        } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
        }
    }
}
