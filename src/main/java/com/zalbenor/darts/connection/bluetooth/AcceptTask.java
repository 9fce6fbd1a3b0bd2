package com.zalbenor.darts.connection.bluetooth;

import java.io.IOException;

/**
 * Accepts one client on the scheduler thread.
 */
class AcceptTask implements Runnable {
    final BluetoothLink connector;

    AcceptTask(BluetoothLink connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        connector.accepting = true;
        while (connector.accepting) {
            try {
                // accept blocks until a client arrives or stopServer closes the server socket.
                // Closing makes accept throw, which ends the loop. After the first client, the
                // server socket is closed and the loop ends.
                connector.clientSocket = connector.serverSocket.accept();
                connector.serverSocket.close();
                connector.serverSocket = null;
                connector.accepting = false;
            } catch (IOException e) {
                break;
            }
            if (connector.clientSocket != null && connector.serverListener != null) {
                try {
                    connector.serverListener.onClientConnected(connector.clientSocket.getInputStream(), connector.clientSocket.getOutputStream());
                } catch (IOException ex) {
                    connector.serverListener.onServerError();
                }
            }
        }
    }
}
