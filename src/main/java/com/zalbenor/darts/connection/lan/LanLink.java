/*
 * Implements DeviceLink over the local network, using port 11002 for both UDP and TCP. A
 * discoverable host broadcasts its model name over UDP (BroadcastTask) and accepts TCP clients
 * (TcpAcceptTask). A seeker listens for those broadcasts (ListenTask) until FinishDiscoveryTask
 * closes the socket, then connects by TCP to the reported IP (TcpConnectTask). All tasks run on
 * one five-thread scheduler and share this object's package-private sockets and flags.
 */
package com.zalbenor.darts.connection.lan;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.zalbenor.darts.connection.DeviceLink;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LanLink implements DeviceLink {

    ServerSocket serverSocket = null;
    /**
     * BroadcastTask and ListenTask both assign this field, so it holds whichever socket was opened
     * last. stopBroadcast and cancelDiscovery close it only while their own flag is set.
     */
    DatagramSocket udpSocket = null;

    boolean tcpRunning = false;
    /**
     * A client dial and an accepted server connection both store their socket here.
     */
    Socket clientSocket = null;

    ServerListener serverListener = null;
    ConnectionListener clientListener = null;
    DiscoveryListener discoveryListener = null;
    boolean broadcasting = false;
    boolean listening = false;

    /**
     * Where the announcements go; the setting lan_broadcast_address can point them elsewhere.
     */
    String broadcastAddress;

    private ScheduledExecutorService scheduler;
    private Activity activity;

    public LanLink(Activity activity) {
        this.activity = activity;
        scheduler = Executors.newScheduledThreadPool(5);
        // Defaults to the limited broadcast address when the setting is absent.
        broadcastAddress = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("lan_broadcast_address", "255.255.255.255");
    }

    @Override
    public void startDiscovery(int timeout) {
        // Both delays count from this call, so the listening window is about timeout minus one
        // seconds; a timeout of 10 gives roughly 9 seconds of listening.
        scheduler.schedule(new ListenTask(this), 1, TimeUnit.SECONDS);
        scheduler.schedule(new FinishDiscoveryTask(this), timeout, TimeUnit.SECONDS);
    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {
        this.clientListener = listener;
    }

    @Override
    public void setDiscoveryListener(DiscoveryListener listener) {
        this.discoveryListener = listener;
    }

    @Override
    public void setServerListener(ServerListener listener) {
        this.serverListener = listener;
    }

    @Override
    public void connectTo(String name, String address) {

        // Each call makes a fresh unconnected socket, and name is ignored. address is the IP that
        // onDeviceFound reported.
        clientSocket = new Socket();
        scheduler.execute(new TcpConnectTask(this, address));

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void requestDiscoverable(int requestCode) {
        // On the LAN, becoming discoverable means starting BroadcastTask at once; no user prompt
        // is involved.
        scheduler.schedule(new BroadcastTask(this), 0, TimeUnit.SECONDS);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getLocalName() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // 如果不是回环地址（127.0.0.1）
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // 返回本机IP地址
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }


        return "";
    }

    @Override
    public void requestEnable(int requestCode) {

    }

    @Override
    public void close() {
        // Only stops the scheduler from taking new tasks. Sockets stay open unless stopServer or
        // disconnect has closed them.
        scheduler.shutdown();
    }

    @Override
    public void cancelDiscovery() {
        // Closing the socket makes ListenTask's blocked receive throw, which ends its loop.
        if (udpSocket != null && listening) {
            listening = false;
            udpSocket.close();
            udpSocket = null;
        }
    }

    @Override
    public void startListening() {
        try {
            // If port 11002 is already bound this throws, and nothing is scheduled.
            serverSocket = new ServerSocket(11002);
            scheduler.execute(new TcpAcceptTask(this));
        } catch (IOException e) {
            if (serverListener != null) {
                serverListener.onServerError();
            }
        }
    }

    @Override
    public void disconnect() {
        try {
            if (clientListener != null) {
                clientListener.onClose();
            }
            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }

            // Disconnecting also ends any discovery listening that is still open.
            cancelDiscovery();
        } catch (IOException ex) {
        }
    }

    @Override
    public void stopServer() {
        try {
            if (serverListener != null) {
                serverListener.onClose();
            }

            // tcpRunning is cleared before the close, so the exception from the blocked accept
            // ends TcpAcceptTask.
            tcpRunning = false;
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
            if (clientSocket != null) {
                clientSocket.close();
            }
            stopBroadcast();
        } catch (IOException ex) {
        }
    }

    /**
     * TcpAcceptTask also calls this once a client arrives, so the host stops announcing itself.
     */
    public void stopBroadcast() {
        if (udpSocket != null && broadcasting) {
            broadcasting = false;
            udpSocket.close();
            udpSocket = null;
        }
    }
}
