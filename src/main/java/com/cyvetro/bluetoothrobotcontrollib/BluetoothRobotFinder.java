package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Base of the robot finders: the adapter they scan with and the context they broadcast through.
 */
public class BluetoothRobotFinder {
    protected Context mContext;
    protected BluetoothAdapter mBluetoothAdapter;

    /**
     * A null adapter is kept; scans then only log that they cannot start.
     */
    public void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Keeps the application context of the one passed in, so no activity is held.
     */
    public void setApplicationContext(Context context) {
        mContext = context.getApplicationContext();
    }
}
