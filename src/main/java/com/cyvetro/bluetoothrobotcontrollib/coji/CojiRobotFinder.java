package com.cyvetro.bluetoothrobotcontrollib.coji;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton finder for Coji robots. It keeps the found list (in the order found) and the connected
 * list, both matched by address, and reports changes by broadcasting
 * the intents below through mContext. Scan results are handled on the main looper, so the found
 * list only changes there.
 */
public class CojiRobotFinder extends BluetoothRobotFinder {
    public static final String COJIRobotFinder_COJIFound = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_COJIFound";
    public static final String COJIRobotFinder_COJIListCleared = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_COJIListCleared";
    public static final String COJIRobotFinder_ConnectedBroadcastCOJIFound = "com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_ConnectedBroadcastCOJIFound";
    /** The product ids in the manufacturer data (BluetoothRobot.MANUFACTURER_PRODUCT_ID_INDEX). */
    public static final int PRODUCT_ID_COJI = 20;
    public static final int PRODUCT_ID_RAMP = 21;

    private static CojiRobotFinder instance = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CojiRobot> cojiFoundList = new ArrayList<>();
    private final List<CojiRobot> cojiConnectedList = new CopyOnWriteArrayList<>();
    private boolean autoRescanConnectedBroadcast;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleFoundBluetoothDevice(device, scanRecord);
                }
            });
        }
    };

    private final BluetoothAdapter.LeScanCallback mConnectedBroadcastScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleConnectedBroadcast(device);
                }
            });
        }
    };

    public static CojiRobotFinder getInstance() {
        if (instance == null) {
            instance = new CojiRobotFinder();
        }
        return instance;
    }

    public static IntentFilter getCojiRobotFinderIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COJIRobotFinder_COJIFound);
        intentFilter.addAction(COJIRobotFinder_COJIListCleared);
        intentFilter.addAction(COJIRobotFinder_ConnectedBroadcastCOJIFound);
        return intentFilter;
    }

    /**
     * A copy-on-write list, so callers may disconnect robots while iterating it.
     */
    public List<CojiRobot> getmCojiRobotConnectedList() {
        return cojiConnectedList;
    }

    public List<CojiRobot> getCojiFoundList() {
        return cojiFoundList;
    }

    public CojiRobot firstConnectedCOJI() {
        List<CojiRobot> connected = new ArrayList<>(cojiConnectedList);
        return connected.isEmpty() ? null : connected.get(0);
    }

    /**
     * A robot whose address is already in the connected list is not added again.
     */
    void robotDidConnect(CojiRobot coji) {
        if (findByAddress(cojiConnectedList, coji.getBluetoothDevice()) == null) {
            cojiConnectedList.add(coji);
        }
    }

    void robotDidDisconnect(CojiRobot coji) {
        cojiConnectedList.remove(coji);
    }

    /**
     * Removes the robots that are not connected and always broadcasts the list cleared, so a
     * robot still advertising is found and reported again.
     */
    public void clearFoundCOJIList() {
        List<CojiRobot> removed = new ArrayList<>();
        for (CojiRobot coji : cojiFoundList) {
            if (findByAddress(cojiConnectedList, coji.getBluetoothDevice()) == null) {
                removed.add(coji);
            }
        }
        cojiFoundList.removeAll(removed);
        mContext.sendBroadcast(new Intent(COJIRobotFinder_COJIListCleared));
    }

    /**
     * Scans until stopScanForCOJIContinuous; calling it again does not register the callback twice.
     */
    public void scanForCOJIContinuous() {
        startScan(mLeScanCallback);
    }

    public void stopScanForCOJIContinuous() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * With auto rescan the connected-broadcast scan goes on after a report; without it, it stops
     * after the first.
     */
    public void setAutoRescanConnectedBroadcast(boolean autoRescan) {
        autoRescanConnectedBroadcast = autoRescan;
    }

    /**
     * Looks for the advertising of robots that are connected already and broadcasts
     * ConnectedBroadcastCOJIFound for each one seen; the links are not touched.
     */
    public void scanForConnectedBroadcastCOJI() {
        startScan(mConnectedBroadcastScanCallback);
    }

    public void stopScanForConnectedBroadcastCOJI() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mConnectedBroadcastScanCallback);
        }
    }

    private void startScan(BluetoothAdapter.LeScanCallback callback) {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(callback);
            mBluetoothAdapter.startLeScan(BluetoothRobot.getAdvertisedServiceUUIDs(), callback);
        } else {
            Log.e("BLERobotControlLib", "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
        }
    }

    private void handleFoundBluetoothDevice(BluetoothDevice device, byte[] scanRecord) {
        if (findByAddress(cojiFoundList, device) != null) {
            return;
        }
        CojiRobot newDevice = new CojiRobot(device, AdRecord.parseScanRecord(scanRecord));
        if (newDevice.getCojiType() != null) {
            cojiFoundList.add(newDevice);

            Intent intent = new Intent(COJIRobotFinder_COJIFound);
            intent.putExtra("BluetoothDevice", device);
            mContext.sendBroadcast(intent);
        }
    }

    private void handleConnectedBroadcast(BluetoothDevice device) {
        if (findByAddress(cojiConnectedList, device) != null) {
            if (!autoRescanConnectedBroadcast) {
                stopScanForConnectedBroadcastCOJI();
            }
            Intent intent = new Intent(COJIRobotFinder_ConnectedBroadcastCOJIFound);
            intent.putExtra("BluetoothDevice", device);
            mContext.sendBroadcast(intent);
        }
    }

    private static CojiRobot findByAddress(List<CojiRobot> list, BluetoothDevice device) {
        for (CojiRobot coji : list) {
            if (coji.getBluetoothDevice().getAddress().equals(device.getAddress())) {
                return coji;
            }
        }
        return null;
    }
}
