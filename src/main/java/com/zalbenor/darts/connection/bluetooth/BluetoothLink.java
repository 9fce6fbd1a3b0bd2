/*
 * Wraps the default Android Bluetooth adapter as a DeviceLink over RFCOMM, using one service UUID.
 * Discovery reports bonded devices first, then registers DeviceReceiver to add found devices to
 * foundDevices, and a scheduled CancelDiscoveryTask stops the scan after the timeout. connectTo
 * only looks devices up in foundDevices, so discovery must run first; ConnectTask then dials on
 * the scheduler thread. startListening opens a server socket and runs AcceptTask. The task classes
 * read and write this object's package-private sockets, flags and listeners directly.
 */
package com.zalbenor.darts.connection.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalbenor.darts.connection.DeviceLink;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BluetoothLink implements DeviceLink {
    /**
     * Both sides must use this same UUID, for the server record and for the client socket, or they
     * will not meet.
     */
    public static final UUID SPP_UUID = UUID.fromString("40001101-0000-1000-8000-00805F9B34FB");

    /**
     * The server socket and clientSocket belong to the hosting side and are set by AcceptTask;
     * connectSocket belongs to the dialing side.
     */
    BluetoothServerSocket serverSocket = null;
    BluetoothSocket clientSocket = null;
    BluetoothSocket connectSocket = null;

    // used to close the BT when exit process
    private boolean enabledByUs;

    /**
     * Loop flag for AcceptTask; stopServer clears it before closing the server socket.
     */
    boolean accepting = false;

    ServerListener serverListener = null;
    ConnectionListener connectionListener = null;
    DiscoveryListener discoveryListener = null;
    private BluetoothAdapter adapter;
    private ScheduledExecutorService scheduler;
    private ScheduledExecutorService worker;
    /**
     * Holds every device reported during discovery, whether bonded or found by DeviceReceiver;
     * connectTo can reach only addresses held here. Nothing in this class clears it, so devices
     * from earlier scans stay.
     */
    Set<BluetoothDevice> foundDevices = new HashSet<BluetoothDevice>();

    private boolean receiverRegistered = false;
    private BroadcastReceiver receiver = new DeviceReceiver(this);
    private Activity activity;


    /**
     * adapter is null on hardware without Bluetooth. isSupported, isEnabled and getLocalName check
     * for that; the other methods assume an adapter is present.
     */
    public BluetoothLink(Activity activity) {
        this.enabledByUs = false;
        this.activity = activity;
        enabledByUs = false;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Every task goes to this single-thread scheduler and runs in turn, so an AcceptTask
        // blocked in accept holds back any task queued after it.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        worker = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Paired devices are reported even when they are out of range. discoveryListener is called
     * here without a null check, so it must be set first.
     */
    private void loadBondedDevices() {
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                foundDevices.add(device);
                discoveryListener.onDeviceFound(device.getName(), device.getAddress());
            }
        }
    }

    @Override
    public void startDiscovery(int timeout) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Bonded devices are reported before the receiver is registered and before the scan
        // starts.
        loadBondedDevices();
        activity.registerReceiver(receiver, filter);
        receiverRegistered = true;

        adapter.startDiscovery();
        // After timeout seconds CancelDiscoveryTask stops the scan if it is still running;
        // DeviceReceiver reports the end of the scan.
        scheduler.schedule(new CancelDiscoveryTask(this), timeout, TimeUnit.SECONDS);
    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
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
        // Matches on address only; name plays no part. An unknown address returns without any
        // listener callback.
        BluetoothDevice target = null;
        for (BluetoothDevice d : foundDevices) {
            if (d.getAddress().equals(address)) {
                target = d;
                break;
            }
        }
        if (target == null) {
            return;
        }
        try {
            connectSocket = target.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException ex) {
            connectSocket = null;
        }
        scheduler.execute(new ConnectTask(this));
    }

    @Override
    public boolean isEnabled() {
        return (adapter != null) ? adapter.isEnabled() : false;
    }

    @Override
    public void requestDiscoverable(int requestCode) {
        // Asks only when the adapter is on and not already connectable and discoverable. The
        // system dialog requests 120 seconds of visibility.
        if (adapter.isEnabled() && (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
            activity.startActivityForResult(discoverableIntent, requestCode);
        }
    }

    @Override
    public boolean isSupported() {
        return (adapter != null) ? true : false;
    }

    @Override
    public String getLocalName() {
        return (adapter != null) ? adapter.getName() : "";
    }

    @Override
    public void requestEnable(int requestCode) {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableIntent, requestCode);
        // The flag is set once the request is sent, before the user answers, so close will later
        // turn the adapter off.
        enabledByUs = true;
    }

    @Override
    public void close() {
        // Bluetooth is turned off only if requestEnable was called. Then the receiver is
        // unregistered and both executors are shut down; shutdown does not interrupt a task that
        // is already running.
        if (enabledByUs && adapter != null) { // we enabled Bluetooth when start
            adapter.disable();
        }

        if (receiverRegistered) {
            activity.unregisterReceiver(receiver);
            receiverRegistered = false;
        }

        scheduler.shutdown();
        worker.shutdown();
    }

    @Override
    public void cancelDiscovery() {
        // Only acts while a scan is running, so the timeout task and DeviceReceiver can both call
        // it harmlessly.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    @Override
    public void startListening() {
        try {
            // If the server socket cannot be created, nothing is scheduled and the server listener
            // is told of the error.
            serverSocket = adapter.listenUsingRfcommWithServiceRecord("Darts_Contest", SPP_UUID);
            scheduler.execute(new AcceptTask(this));
        } catch (IOException e) {
            if (serverListener != null) {
                serverListener.onServerError();
            }
        }
    }

    @Override
    public void disconnect() {
        // The listener is told of the close before the socket closes, and an error from close is
        // swallowed.
        try {
            if (connectionListener != null) {
                connectionListener.onClose();
            }
            if (connectSocket != null) {
                connectSocket.close();
            }
        } catch (IOException ex) {
        }
    }

    @Override
    public void stopServer() {
        try {
            if (serverListener != null) {
                serverListener.onClose();
            }
            // accepting is cleared before the close, so when the close makes the blocked accept
            // throw, AcceptTask's loop does not go round again.
            accepting = false;
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (clientSocket != null) {
                clientSocket.close();
            }
        } catch (IOException ex) {
        }
    }
}
