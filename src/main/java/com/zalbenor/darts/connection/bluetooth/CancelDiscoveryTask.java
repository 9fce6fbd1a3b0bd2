/*
 * Stops the Bluetooth scan when startDiscovery's timeout expires, and does nothing if it already
 * ended.
 */
package com.zalbenor.darts.connection.bluetooth;

class CancelDiscoveryTask implements Runnable {
    final BluetoothLink connector;

    CancelDiscoveryTask(BluetoothLink connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.cancelDiscovery();
    }
}
