/*
 * Runs the blocking RFCOMM connect for BluetoothLink.connectTo off the caller's thread and reports
 * through the connection listener. On success the listener gets the socket's streams in
 * onConnected. If the connect fails, the socket is closed and onError follows; onError also
 * follows if the streams cannot be obtained.
 */
package com.zalbenor.darts.connection.bluetooth;

import java.io.IOException;

class ConnectTask implements Runnable {
    final BluetoothLink connector;
    private int counter;

    ConnectTask(BluetoothLink connector) {
        this.connector = connector;
        this.counter = 0;
    }

    @Override
    public void run() {
        try {
            connector.connectSocket.connect();
        } catch (IOException ex) {
            try {
                connector.connectSocket.close();
            } catch (IOException ex2) {}
            if (connector.connectionListener != null) {
                connector.connectionListener.onError();
            }
            return;
        }
        if (connector.connectionListener != null) {
            try {
                connector.connectionListener.onConnected(connector.connectSocket.getInputStream(), connector.connectSocket.getOutputStream());
            } catch (IOException ex) {
                connector.connectionListener.onError();
            }
        }
    }
}
