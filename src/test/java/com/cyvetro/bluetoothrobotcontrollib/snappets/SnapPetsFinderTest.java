/*
 * Checks SnapPetsFinder's scan filters, its found and connected lists and its broadcasts, under
 * Robolectric. Before each test the shared finder is given the application and the adapter. Each
 * connected toy is then passed to robotDidDisconnect, the found list is cleared, and the filters
 * are set to product id plus services. Tests hand zero-padded scan records to the registered LE
 * callbacks, then check the lists, the broadcast intents and, through reflection, a toy's colorID
 * field.
 */
package com.cyvetro.bluetoothrobotcontrollib.snappets;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnapPetsFinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final SnapPetsFinder finder = SnapPetsFinder.getInstance();

    @Before
    public void freshFinder() {
        finder.setApplicationContext(app);
        finder.setBluetoothAdapter(adapter);
        // Walks a copy, since robotDidDisconnect takes the toy out of the connected list being
        // walked.
        for (SnapPets p : new ArrayList<>(finder.getDevicesConnected())) {
            finder.robotDidDisconnect(p);
        }
        // Cleared after the disconnects, because clearing keeps toys that are still connected.
        finder.clearFoundSnapPetsRobotList();
        finder.setScanOptionsFlagMask(SnapPetsFinder.RPFScanOptionMask_FilterByProductId | SnapPetsFinder.RPFScanOptionMask_FilterByServices);
    }

    /** Flags, the manufacturer data (company 0xFFFF, two colour bytes, product id), the name; zero padded. */
    static byte[] scanRecord(String name, int colour1, int colour2, int productId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A flags record, then a 6-byte manufacturer record: type 0xFF, company bytes 0xFF 0xFF,
        // the two colour bytes and the product id.
        out.write(new byte[] { 2, 0x01, 0x06, 6, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) colour1, (byte) colour2, (byte) productId }, 0, 10);
        // The length counts the 0x09 type byte, so "Toy" gives 4, 0x09, 'T', 'o', 'y'.
        out.write(name.length() + 1);
        out.write(0x09);
        out.write(name.getBytes(), 0, name.length());
        // 62 bytes minus the 12 used leaves room for a name of at most 50 bytes; a longer one
        // makes arraycopy throw.
        byte[] record = new byte[62];
        System.arraycopy(out.toByteArray(), 0, record, 0, out.size());
        return record;
    }

    BluetoothDevice advertise(String address, String name, int colour1, int colour2, int productId) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, scanRecord(name, colour1, colour2, productId));
        }
        return device;
    }

    List<String> broadcasts() {
        List<String> seen = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            BluetoothDevice device = intent.getParcelableExtra("BluetoothDevice");
            seen.add(intent.getAction().replace("com.cyvetro.bluetoothrobotcontrollib.SnapPetsFinder_", "")
                    + (device != null ? " " + device.getAddress() : ""));
        }
        return seen;
    }

    static int colour(SnapPets pet) throws ReflectiveOperationException {
        // colorID is read with getDeclaredField and setAccessible, so the test can see a field it
        // could not reach directly.
        java.lang.reflect.Field field = SnapPets.class.getDeclaredField("colorID");
        field.setAccessible(true);
        return field.getInt(pet);
    }

    @Test
    public void scanFindsSnapPetsToysWithColourAndDfuMode() throws ReflectiveOperationException {
        shadowOf(app).clearBroadcastIntents();
        finder.scanForSnapPetsRobots();
        // The two colour bytes combine into one value: 0x10 and 0x04 give 0x14, and 0x20 and 0x01
        // give 0x21. Here the toy advertising 13 is in DFU mode and the one advertising 12 is not.
        // The record named Coji with product 20 is not kept.
        advertise("00:00:00:00:00:01", "SnapPets", 0x10, 0x04, 12);
        advertise("00:00:00:00:00:01", "SnapPets", 0x10, 0x04, 12); // seen again: no second report
        advertise("00:00:00:00:00:02", "SnapPets", 0x20, 0x01, 13);
        advertise("00:00:00:00:00:03", "Coji", 0, 0, 20);

        List<SnapPets> found = finder.getDevicesFound();
        assertEquals(2, found.size());
        assertEquals("SnapPets", found.get(0).getName());
        assertEquals(0x14, colour(found.get(0)));
        assertFalse(found.get(0).isDFUMode);
        assertEquals(0x21, colour(found.get(1)));
        assertTrue(found.get(1).isDFUMode);
        assertSame(found.get(1), finder.findSnapPetsRobot(adapter.getRemoteDevice("00:00:00:00:00:02")));
        assertEquals("[SnapPetsFound 00:00:00:00:00:01, SnapPetsFound 00:00:00:00:00:02]", broadcasts().toString());

        finder.stopScanForSnapPetsRobots();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Stopping the scan adds a broadcast after the two found ones, at index 2.
        assertEquals("BluetoothStoppedScanning", broadcasts().get(2));
    }

    @Test
    public void nameFilterAndClearingKeepTheConnectedToy() {
        // With the name filter in place of services, MYPETS and pets pass here and Toy does not.
        finder.setScanOptionsFlagMask(SnapPetsFinder.RPFScanOptionMask_FilterByProductId | SnapPetsFinder.RPFScanOptionMask_FilterByDeviceName);
        finder.scanForSnapPetsRobots();
        advertise("00:00:00:00:00:01", "Toy", 0, 0, 12);
        advertise("00:00:00:00:00:02", "MYPETS", 0, 0, 12);
        advertise("00:00:00:00:00:03", "pets", 0, 0, 12);
        assertEquals(2, finder.getDevicesFound().size());
        SnapPets mine = finder.getDevicesFound().get(0);
        assertEquals("MYPETS", mine.getName());

        finder.robotDidConnect(mine);
        // A second connect of the same toy adds no duplicate.
        finder.robotDidConnect(mine);
        assertEquals(1, finder.getDevicesConnected().size());
        shadowOf(app).clearBroadcastIntents();
        // Clearing keeps the connected toy and sends only the cleared broadcast.
        finder.clearFoundSnapPetsRobotList();
        assertEquals(1, finder.getDevicesFound().size());
        assertSame(mine, finder.getDevicesFound().get(0));
        assertSame(mine, finder.firstConnectedSnapPets());
        assertEquals("[SnapPetsListCleared]", broadcasts().toString());
        // The toy at 03 was dropped by the clear, so it is found and counted again.
        advertise("00:00:00:00:00:03", "pets", 0, 0, 12); // reported again after the clear
        assertEquals(2, finder.getDevicesFound().size());

        finder.robotDidDisconnect(mine);
        // After the disconnect no toy is connected, so the lookup gives null.
        assertNull(finder.firstConnectedSnapPets());
        finder.stopScanForSnapPetsRobots();
    }
}
