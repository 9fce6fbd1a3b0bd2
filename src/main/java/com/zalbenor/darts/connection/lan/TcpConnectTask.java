/*
 * Dials the host's TCP port 11002 on the socket that connectTo prepared, from a scheduler thread.
 * On failure it reports onError and then closes the socket; on success it passes the socket's
 * streams to the connection listener. The connect is given no timeout, so it waits as long as the
 * system allows.
 */
package com.zalbenor.darts.connection.lan;

import java.io.IOException;
import java.net.InetSocketAddress;

class TcpConnectTask implements Runnable {
    final LanLink link;
    final String address;

    TcpConnectTask(LanLink link, String address) {
        this.link = link;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            link.clientSocket.connect(new InetSocketAddress(address, 11002));
        } catch (IOException ex) { // connect failed
            if (link.clientListener != null) {
                link.clientListener.onError();
            }
            try {
                link.clientSocket.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            return;
        }
        if (link.clientListener != null) {
            try {
                link.clientListener.onConnected(link.clientSocket.getInputStream(), link.clientSocket.getOutputStream());
            } catch (IOException ex) {
            }
        }
    }
}
