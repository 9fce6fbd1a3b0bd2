/*
 * Scanning role, with the listener contract through which found devices and the end of discovery
 * are reported.
 */
package com.zalbenor.darts.transmission;

public interface BluetoothScannable extends BluetoothPeer {

    interface ScanCallback {}
    interface DeviceListener {
        void onDeviceFound(String name, String address);
        void onDiscoveryFinished();
    }

}
