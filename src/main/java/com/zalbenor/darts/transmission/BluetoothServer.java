/*
 * Server side of the Bluetooth link, built on the shared adapter. It holds a server socket, a
 * connected socket, a listening flag and a single-thread scheduled executor.
 */
package com.zalbenor.darts.transmission;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BluetoothServer extends BluetoothBase implements BluetoothServable {

    private ServerCallback callback = null;

    private BluetoothServerSocket serverSocket = null;
    private BluetoothSocket socket = null;

    private boolean listening = false;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

}
