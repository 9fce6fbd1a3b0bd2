/*
 * Handles the Bluetooth broadcasts that startDiscovery registers for. A found device that has a
 * name is added to foundDevices and reported to the discovery listener. When the scan finishes,
 * the listener is told and cancelDiscovery runs, which acts only if the adapter still reports
 * discovering. Bond-state changes are matched but lead to no action.
 */
package com.zalbenor.darts.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeviceReceiver extends BroadcastReceiver {
    final BluetoothLink connector;

    DeviceReceiver(BluetoothLink connector) {
        this.connector = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This extra is only read for device actions; adapter-level actions such as discovery
        // finished do not use it.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Unnamed devices are dropped here, so connectTo cannot reach them either.
            if (device == null || device.getName() == null) {
               return;
            }
            // A found device is stored only while a discovery listener is set.
            if (connector.discoveryListener != null) {
                if (device.getBondState() != BluetoothDevice.BOND_BONDING) {
                }
                connector.foundDevices.add(device);
                connector.discoveryListener.onDeviceFound(device.getName(), device.getAddress());
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (connector.discoveryListener != null) {
                connector.discoveryListener.onDiscoveryFinished();
            }
            connector.cancelDiscovery();
        } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            switch (device.getBondState()) {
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
