/*
 * Defines one transport-neutral contract for finding peers, hosting a server and dialing a client.
 * Results come back through three listener interfaces, as stream pairs or as error and close
 * signals. Callers register the matching listener before they start discovery, listening or
 * connecting.
 */
package com.zalbenor.darts.connection;

import java.io.InputStream;
import java.io.OutputStream;

public interface DeviceLink {

    public interface ServerListener {
        public void onClientConnected(InputStream is, OutputStream os);
        public void onServerError();

        public void onClose();
    }

    public interface ConnectionListener {
        public void onConnecting();
        public void onConnected(InputStream is, OutputStream os);
        public void onError();

        public void onClose();
    }

    public interface DiscoveryListener {
        public void onDeviceFound(String name, String address);
        public void onDiscoveryFinished();
    }

    public void setServerListener(ServerListener listener);
    public void setConnectionListener(ConnectionListener listener);
    public void setDiscoveryListener(DiscoveryListener listener);

    void disconnect();
    void connectTo(String name, String address);
    void startListening();
    void stopServer();
    /**
     * timeout is a number of seconds in both the Bluetooth and the LAN implementation.
     */
    void startDiscovery(int timeout);
    void cancelDiscovery();
    boolean isSupported();
    void requestEnable(int requestCode);
    boolean isEnabled();
    void requestDiscoverable(int requestCode);
    String getLocalName();
    void close();
}
