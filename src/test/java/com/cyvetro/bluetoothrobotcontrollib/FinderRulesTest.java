/*
 * Checks the rules CojiRobotFinder applies to LE scan results, and AdRecord's parsing of raw scan
 * records, under Robolectric with a shadow adapter that also records the service filter of each LE
 * scan. The finder is a shared instance. Before each test it is given the application and the
 * default adapter, and its found list and the recorded broadcasts are cleared. After each test
 * every connected robot is disconnected, the continuous scan is stopped and CojiStandIn is reset.
 * Tests hand built advertisements straight to the registered scan callbacks, then read the
 * finder's lists and its broadcast intents to see which devices were kept and reported.
 */
package com.cyvetro.bluetoothrobotcontrollib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;
import com.cyvetro.coji.standin.CojiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FinderRulesTest.ServiceFilterShadow.class)
public class FinderRulesTest {
    /** Keeps the service filter of the last LE scan started. */
    @Implements(BluetoothAdapter.class)
    public static class ServiceFilterShadow extends ShadowBluetoothAdapter {
        /**
         * Static so a test can read it without reaching the shadow instance; it holds the array
         * from the latest startLeScan call and is never reset between tests.
         */
        static UUID[] filter;

        @Implementation
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            // Records first, then delegates so the default shadow still registers the callback
            // that advertise() later calls.
            filter = serviceUuids;
            return super.startLeScan(serviceUuids, callback);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final CojiRobotFinder finder = CojiRobotFinder.getInstance();

    @Before
    public void freshFinder() {
        finder.setApplicationContext(app);
        finder.setBluetoothAdapter(adapter);
        finder.clearFoundCOJIList();
        shadowOf(app).clearBroadcastIntents();
    }

    @After
    public void forgetRobots() {
        // Disconnects each connected robot so none stays in the shared finder's connected list for
        // the next test.
        for (CojiRobot coji : finder.getmCojiRobotConnectedList()) {
            coji.disconnect();
        }
        finder.stopScanForCOJIContinuous();
        CojiStandIn.reset();
    }

    /**
     * Each int is cast to a byte, keeping its low 8 bits, so records can be written as unsigned
     * values and chars; 0xFF becomes -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void adRecordsAreReadUpToThePaddingOrATruncatedOne() {
        // Parsed as: [2, 0x01, 0x06] flags; [3, 0x09, 'C', 'o'] a name; [4, 0xFF, 0x34, 0x12,
        // 0x07] manufacturer data; then a length of 0 ends the parse, so three records. The raw
        // data excludes the type byte, and the type 0xFF reads back as the signed byte -1.
        List<AdRecord> records = AdRecord.parseScanRecord(bytes(2, 0x01, 0x06, 3, 0x09, 'C', 'o', 4, 0xFF, 0x34, 0x12, 0x07, 0, 0, 0, 0));
        assertEquals(3, records.size());
        assertEquals(0x09, records.get(1).getType());
        assertArrayEquals("Co".getBytes(), AdRecord.getRawData(records.get(1)));
        assertEquals(-1, records.get(2).getType());
        assertArrayEquals(bytes(0x34, 0x12, 0x07), AdRecord.getRawData(records.get(2)));

        // The second record claims 9 bytes but only 'C' follows, so the truncated record is
        // dropped and only the flags record remains.
        assertEquals(1, AdRecord.parseScanRecord(bytes(2, 0x01, 0x06, 9, 0x09, 'C')).size());
        // The first length byte is 0, so parsing ends before any record.
        assertEquals(0, AdRecord.parseScanRecord(new byte[62]).size());
        // Null input gives a list rather than an exception.
        assertNotNull(AdRecord.parseScanRecord(null));
    }

    /** The manufacturer data: company 0xFFFF (little endian), two model bytes, the product id. */
    private void advertise(String address, int company, int productId) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // A flags record, then a 6-byte manufacturer record: type 0xFF, the company's low and high
        // bytes (0x004C gives 0x4C, 0x00), two zero model bytes and the product id. Zero padding
        // to 62 bytes ends the parse after it.
        byte[] record = Arrays.copyOf(bytes(2, 0x01, 0x06, 6, 0xFF, company, company >> 8, 0, 0, productId), 62);
        // Iterates a copy so that a callback which starts or stops a scan does not change the list
        // being walked.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
        // Runs whatever was posted to the main looper, so the finder's list updates and broadcasts
        // are done before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        List<String> seen = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            BluetoothDevice device = intent.getParcelableExtra("BluetoothDevice");
            // Strips the action prefix so entries read like "COJIFound 00:00:00:00:00:01", or just
            // "COJIListCleared" when no device extra is present.
            seen.add(intent.getAction().replace("com.cyvetro.bluetoothrobotcontrollib.COJIRobotFinder_", "")
                    + (device != null ? " " + device.getAddress() : ""));
        }
        return seen;
    }

    @Test
    public void cojiFinderKeepsCojiAndRampOnceUntilCleared() {
        finder.scanForCOJIContinuous();
        assertArrayEquals(new UUID[] { BluetoothRobot.ROBOT_SERVICE_UUID }, ServiceFilterShadow.filter);

        // Of these five: the repeat of 01 is not reported again; 03 carries product id 12; 04
        // carries company 0x004C, not 0xFFFF. Only 01 and 02 are kept, in the order they arrived.
        advertise("00:00:00:00:00:01", 0xFFFF, CojiRobotFinder.PRODUCT_ID_COJI);
        advertise("00:00:00:00:00:01", 0xFFFF, CojiRobotFinder.PRODUCT_ID_COJI);
        advertise("00:00:00:00:00:02", 0xFFFF, CojiRobotFinder.PRODUCT_ID_RAMP);
        advertise("00:00:00:00:00:03", 0xFFFF, 12);
        advertise("00:00:00:00:00:04", 0x004C, CojiRobotFinder.PRODUCT_ID_COJI);
        List<CojiRobot> found = finder.getCojiFoundList();
        assertEquals(2, found.size());
        assertEquals(CojiRobot.COJIType.COJI, found.get(0).getCojiType());
        assertEquals(CojiRobot.COJIType.RAMP, found.get(1).getCojiType());
        assertEquals("[COJIFound 00:00:00:00:00:01, COJIFound 00:00:00:00:00:02]", broadcasts().toString());

        finder.clearFoundCOJIList();
        // The list read earlier empties too, so getCojiFoundList hands out the finder's own list,
        // not a copy.
        assertTrue(found.isEmpty());
        // After the clear, a device already seen is accepted and reported again.
        advertise("00:00:00:00:00:01", 0xFFFF, CojiRobotFinder.PRODUCT_ID_COJI);
        assertEquals(1, found.size());
        assertEquals("[COJIFound 00:00:00:00:00:01, COJIFound 00:00:00:00:00:02, COJIListCleared, COJIFound 00:00:00:00:00:01]",
                broadcasts().toString());

        finder.stopScanForCOJIContinuous();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void clearingKeepsTheConnectedRobotUntilItDisconnects() {
        // CojiStandIn advertises first; 200 ms of looper time lets the scan find it, and 500 ms
        // after connect lets the link come up.
        CojiStandIn.advertise("Coji");
        finder.scanForCOJIContinuous();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CojiRobot coji = finder.getCojiFoundList().get(0);
        assertEquals("Coji", coji.getName());
        coji.connect(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(coji, finder.firstConnectedCOJI());

        finder.clearFoundCOJIList();
        // Clearing keeps a robot that is still connected.
        assertEquals(Arrays.asList(coji), finder.getCojiFoundList());
        for (CojiRobot connected : finder.getmCojiRobotConnectedList()) {
            connected.disconnect(); // while iterating, as the app does
        }
        assertTrue(finder.getmCojiRobotConnectedList().isEmpty());
        // With no robot connected, the same clear now empties the list.
        finder.clearFoundCOJIList();
        assertTrue(finder.getCojiFoundList().isEmpty());
    }
}
