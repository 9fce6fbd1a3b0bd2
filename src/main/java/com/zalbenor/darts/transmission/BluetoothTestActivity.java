/*
 * Activity that creates one BluetoothScanner and one BluetoothServer when it is constructed. It
 * also keeps request codes 101 and 102, plus device name and address strings that start empty.
 */
package com.zalbenor.darts.transmission;

import android.app.Activity;
import android.os.Bundle;

public class BluetoothTestActivity extends Activity{

    BluetoothScanner scanner = new BluetoothScanner();
    final int discoverRequestCode = 101;

    BluetoothServer server = new BluetoothServer();
    String deviceName = "";
    String deviceAddress = "";
    final int serverRequestCode = 102;


    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
    }
}
