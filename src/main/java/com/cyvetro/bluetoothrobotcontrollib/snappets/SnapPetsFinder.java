/*
 * Scans for Bluetooth LE robots through one shared instance and keeps two lists: robots found and
 * robots connected. Each scan result goes to handleFoundBluetoothDevice, which parses the
 * advertising records, builds a SnapPets, applies the filters chosen in the flag mask and
 * broadcasts a found intent. Stopping and clearing broadcast their own intents, which callers
 * receive by registering with getSnapPetsFinderIntentFilter. Callers report connections through
 * robotDidConnect and robotDidDisconnect, so that clearing the found list keeps connected robots.
 * The adapter and context are inherited from the finder base, and the context must be set before
 * any call that broadcasts.
 */
package com.cyvetro.bluetoothrobotcontrollib.snappets;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SnapPetsFinder extends BluetoothRobotFinder {
    public static final String SnapPetsFinder_BluetoothError = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_BluetoothError";
    public static final String SnapPetsFinder_SnapPetsFound = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_SnapPetsFound";
    public static final String SnapPetsFinder_SnapPetsListCleared = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_SnapPetsListCleared";
    public static final String SnapPetsFinder_BluetoothStoppedScanning = "com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_BluetoothStoppedScanning";
    /**
     * Scan option bits are combined with | into scanOptionsFlagMask; ShowAllDevices is zero and
     * sets no bit, so used alone it turns every filter off.
     */
    public static final int RPFScanOptionMask_ShowAllDevices = 0;
    public static final int RPFScanOptionMask_FilterByProductId = 1; // 0 = no, 1 = yes
    public static final int RPFScanOptionMask_FilterByServices = 0b10; // 0 = no, 1 = yes
    public static final int RPFScanOptionMask_FilterByDeviceName = 0b100; // 0 = no, 1 = yes

    private static SnapPetsFinder instance = null;
    /**
     * Forwards every scan result to handleFoundBluetoothDevice; stopLeScan is given this same
     * object, so it must stay this instance.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            handleFoundBluetoothDevice(bluetoothDevice, scanRecord, rssi);
        }
    };

    /**
     * Defaults to 0b011 = 3: the product-id and service filters are on and the name filter is off.
     */
    private int scanOptionsFlagMask = RPFScanOptionMask_FilterByProductId | RPFScanOptionMask_FilterByServices;

    /**
     * The found list is deduplicated by device and the connected list by address; the getters
     * return these lists themselves.
     */
    private List<SnapPets> devicesFound = new ArrayList<>();
    private List<SnapPets> devicesConnected = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SnapPetsFinder getInstance() {
        if(instance == null){
            instance = new SnapPetsFinder();
        }

        return instance;
    }

    public static IntentFilter getSnapPetsFinderIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(SnapPetsFinder_SnapPetsFound);
        intentFilter.addAction(SnapPetsFinder_SnapPetsListCleared);
        intentFilter.addAction(SnapPetsFinder_BluetoothError);
        intentFilter.addAction(SnapPetsFinder_BluetoothStoppedScanning);

        return intentFilter;
    }

    /**
     * Adds the robot unless one with the same Bluetooth address is already connected; null is
     * ignored.
     */
    public void robotDidConnect(SnapPets snappets) {
        if (snappets != null) {
            boolean added = false;

            for (SnapPets p : devicesConnected) {
                if (p.getBluetoothDevice().getAddress().equals(snappets.getBluetoothDevice().getAddress())) {
                    added = true;
                    break;
                }
            }

            if (!added) {
                devicesConnected.add(snappets);
            }
        }
    }

    /**
     * Removes using SnapPets equality; null is ignored.
     */
    public void robotDidDisconnect(SnapPets snappets) {
        if (snappets != null) {
            devicesConnected.remove(snappets);
        }
    }

    /**
     * Returns the earliest-added connected robot, or null when none is connected.
     */
    public SnapPets firstConnectedSnapPets() {
        return devicesConnected.size() > 0 ? devicesConnected.get(0) : null;
    }

    /**
     * Starts scanning now and posts a stop on the calling thread's Looper after the interval, e.g.
     * 5 seconds becomes 5000 ms; new Handler() needs a Looper on the calling thread.
     */
    public void scanForSnapPetsRobotsForDuration(int intervalInSeconds) {
        startScan();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScanForSnapPetsRobots();
            }
        }, (intervalInSeconds * 1000));
    }

    public void scanForSnapPetsRobots() {
        startScan();
    }

    /**
     * Collects the found robots that have no connected robot with the same address, then removes
     * them in a second loop, because removing inside the for-each over devicesFound would throw
     * ConcurrentModificationException. The cleared broadcast is sent even when nothing was
     * removed.
     */
    public void clearFoundSnapPetsRobotList() {
        List<SnapPets> list = new ArrayList<>();
        for (SnapPets p : devicesFound) {
            boolean isFound = false;

            for (SnapPets p2 : devicesConnected) {
                if (p2.getBluetoothDevice().getAddress().equals(p.getBluetoothDevice().getAddress())) {
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                list.add(p);
            }
        }

        for (SnapPets p : list) {
            devicesFound.remove(p);
        }

        Intent intent = new Intent(SnapPetsFinder_SnapPetsListCleared);
        mContext.sendBroadcast(intent);
    }

    /**
     * With the service bit set, the adapter reports only devices advertising the UUIDs from
     * BluetoothRobot; otherwise every LE device reaches the callback and only the later filters
     * apply. With a null adapter it only logs.
     */
    public void startScan() {

        if (mBluetoothAdapter != null) {
            boolean filterByServices = (scanOptionsFlagMask & RPFScanOptionMask_FilterByServices) != 0;
            if (filterByServices) {
                UUID[] serviceUUIDs = BluetoothRobot.getAdvertisedServiceUUIDs();
                mBluetoothAdapter.startLeScan(serviceUUIDs, mLeScanCallback);
            }
            else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
        else {
            Log.e("BLERobotControlLib", "Could not start scan, bluetooth adapter is null. Your device may not support Bluetooth LE");
        }
    }


    /**
     * Ignores devices already in the found list, so repeated advertisements from one robot are
     * broadcast once.
     */
    private void handleFoundBluetoothDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {

        if (!isBluetoothDeviceExist(device)) {
            boolean shouldAdd = true;

            //  pre-process device
            List<AdRecord> advertisingData = AdRecord.parseScanRecord(scanRecord);
            if(advertisingData.size() == 0){
                Log.d("BLE", "Scan Record Empty");
            }

            // Stays -1 when there is no manufacturer-specific record.
            int colorID = -1;

            for (AdRecord record : advertisingData) {
                if (record.getType() == AdRecord.TYPE_MANUFACTURER_SPECIFIC_DATA) {
                    byte[] data = AdRecord.getRawData(record);
                    // The bytes at indexes 2 and 3 of the raw data are sign-extended to int and
                    // joined with bitwise OR; when there are several such records, the last one
                    // wins.
                    int rawByte1 = data[2];
                    int rawByte2 = data[3];

                    colorID = rawByte1 | rawByte2;
                }
            }
            SnapPets newDevice = new SnapPets(device, advertisingData, null);
            newDevice.setColorID(colorID);

            // apply filters
            boolean filterByProductId = (scanOptionsFlagMask & RPFScanOptionMask_FilterByProductId) != 0;
            // Keeps only product ids 12 and 13.
            if (filterByProductId) {
                if (newDevice.getProductId() != 12&& newDevice.getProductId() != 13) {
                    shouldAdd = false;
                }
            }

            boolean filterByDeviceName = (scanOptionsFlagMask & RPFScanOptionMask_FilterByDeviceName) != 0;
            // Checked only if the product filter passed; it matches "pets" anywhere in the
            // lowercased name.
            if (shouldAdd && filterByDeviceName) {
                if (!newDevice.getName().toLowerCase().contains("pets")) {
                    shouldAdd = false;
                }
            }

            if (shouldAdd) {
                // Product id 13 sets isDFUMode even when the product filter is off.
                newDevice.isDFUMode = newDevice.getProductId() == 13;
                devicesFound.add(newDevice);

                Intent intent = new Intent(SnapPetsFinder_SnapPetsFound);
                // Receivers get the device under the "BluetoothDevice" extra and can look up its
                // SnapPets with findSnapPetsRobot.
                intent.putExtra("BluetoothDevice", newDevice.getBluetoothDevice());
                mContext.sendBroadcast(intent);
            }
        }
    }

    private boolean isBluetoothDeviceExist(BluetoothDevice pDevice) {
        boolean result = false;
        for (SnapPets f : this.devicesFound) {
            if (f.getBluetoothDevice().equals(pDevice)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Stops the scan if an adapter exists and always broadcasts the stopped intent, so listeners
     * are told even when no scan ran.
     */
    public void stopScanForSnapPetsRobots() {
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        Intent intent = new Intent(SnapPetsFinder_BluetoothStoppedScanning);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the found entry whose device equals pDevice, or null.
     */
    public SnapPets findSnapPetsRobot(BluetoothDevice pDevice) {
        SnapPets foundDevice = null;
        for (SnapPets f : this.devicesFound) {
            if (f.getBluetoothDevice().equals(pDevice)) {
                foundDevice = f;
                break;
            }
        }
        return foundDevice;
    }

    public List<SnapPets> getDevicesFound() {
        return devicesFound;
    }

    public List<SnapPets> getDevicesConnected() {
        return devicesConnected;
    }

    public int getScanOptionsFlagMask() {
        return scanOptionsFlagMask;
    }

    public void setScanOptionsFlagMask(int scanOptionsFlagMask) {
        this.scanOptionsFlagMask = scanOptionsFlagMask;
    }
}
