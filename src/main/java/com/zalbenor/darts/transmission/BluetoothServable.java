/*
 * Serving role of the Bluetooth link, declaring a server callback type.
 */
package com.zalbenor.darts.transmission;

public interface BluetoothServable extends BluetoothPeer {


    interface ServerCallback {}

}
