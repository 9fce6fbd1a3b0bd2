/*
 * Runs the LAN server's accept loop. Each accepted TCP connection becomes link.clientSocket and
 * stops the UDP broadcast; after a 500 ms pause its streams go to the server listener. The loop
 * repeats until stopServer clears tcpRunning and closes the server socket, which makes accept
 * throw.
 */
package com.zalbenor.darts.connection.lan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class TcpAcceptTask implements Runnable {
    final LanLink link;
    private int counter;

    TcpAcceptTask(LanLink link) {
        this.link = link;
        this.counter = 0;
    }

    @Override
    public void run() {
        link.tcpRunning = true;
        while (link.tcpRunning) {
            Socket s;
            try {
                s = link.serverSocket.accept();
            } catch (IOException ex) {
                return;
            }
            if (s != null) {
                // A later client replaces the earlier one here, so stopServer closes only the
                // newest.
                link.clientSocket = s;
                link.stopBroadcast();
                if (link.serverListener != null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {}
                    try {
                        InputStream is = s.getInputStream();
                        OutputStream os = s.getOutputStream();
                        link.serverListener.onClientConnected(is, os);
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }
}
