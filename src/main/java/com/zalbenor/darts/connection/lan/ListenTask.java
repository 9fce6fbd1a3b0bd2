/*
 * Collects LAN announcements for discovery by binding UDP port 11002. For each datagram that
 * starts with ACK_DISCOVER|, it reports the text after the prefix as the device name and the
 * sender's IP as the address. The loop ends when cancelDiscovery closes the socket and receive
 * throws.
 */
package com.zalbenor.darts.connection.lan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class ListenTask implements Runnable {
    final LanLink link;

    ListenTask(LanLink link) {
        this.link = link;
    }

    @Override
    public void run() {
        DatagramPacket dp;
        byte []msg;

        try {
            link.listening = true;
            // One 1024-byte buffer is reused for every datagram; getLength limits each read to the
            // current packet.
            msg = new byte[1024];
            dp = new DatagramPacket(msg, msg.length);
            link.udpSocket = new DatagramSocket(11002);


            while (link.listening) {
                link.udpSocket.receive(dp);
                String rcvInfo = new String(dp.getData(), 0, dp.getLength());
                if (rcvInfo.startsWith("ACK_DISCOVER|")) {
                    // 13 is the length of the prefix, so ACK_DISCOVER|Board yields the name Board.
                    String name = rcvInfo.substring(13, rcvInfo.length());
                    if (link.discoveryListener != null) {
                        link.discoveryListener.onDeviceFound(name, dp.getAddress().getHostAddress());
                    }
                }
            }
        } catch (IOException ex) {
        }
    }
}
