package com.zalbenor.darts.connection.lan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Announces this device by UDP broadcast (to link.broadcastAddress) on port 11002 every 500 ms.
 * stopBroadcast ends it by clearing broadcasting and closing the socket, which makes send throw.
 */
class BroadcastTask implements Runnable {
    final LanLink link;

    BroadcastTask(LanLink link) {
        this.link = link;
    }

    @Override
    public void run() {
        DatagramPacket dp;
        byte []msg;

        try {
            link.broadcasting = true;
            // The prefix must match the one ListenTask parses.
            String sendInfo = "ACK_DISCOVER|" + android.os.Build.MODEL;
            msg = sendInfo.getBytes();
            InetAddress addr = InetAddress.getByName(link.broadcastAddress);
            dp = new DatagramPacket(msg, msg.length, addr, 11002);
            link.udpSocket = new DatagramSocket();
            link.udpSocket.setBroadcast(true);

            while (link.broadcasting) {
                link.udpSocket.send(dp);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // do nothing
                }
            }
        } catch (IOException ex) {
        }
    }
}
