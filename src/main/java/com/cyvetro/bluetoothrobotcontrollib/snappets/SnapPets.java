package com.cyvetro.bluetoothrobotcontrollib.snappets;

import android.bluetooth.BluetoothDevice;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.List;

/**
 * A SnapPets toy found by SnapPetsFinder. Product id 12 is a toy, 13 a toy in DFU mode.
 */
public class SnapPets extends BluetoothRobot {
    /**
     * Receives the events of one SnapPets toy; this library sends none yet.
     */
    public interface SnapPetsRobotInterface {
    }

    public boolean isDFUMode;
    private int colorID = -1;
    private SnapPetsRobotInterface callbackInterface;

    public SnapPets(BluetoothDevice device, List<AdRecord> adRecords, SnapPetsRobotInterface callbackInterface) {
        super(device, adRecords);
        this.callbackInterface = callbackInterface;
    }

    public void setColorID(int colorID) {
        this.colorID = colorID;
    }
}
