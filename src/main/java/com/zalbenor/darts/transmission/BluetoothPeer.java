/*
 * Empty marker interface shared by the scanning and serving Bluetooth roles.
 */
package com.zalbenor.darts.transmission;

public interface BluetoothPeer {
}
