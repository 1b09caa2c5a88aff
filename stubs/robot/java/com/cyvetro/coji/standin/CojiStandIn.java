/*
 * Stand-in for the Coji robot, the Bluetooth LE toy this app drives (a device, so it is not
 * rebuilt). It plays the robot through Robolectric's Bluetooth LE shadows: it advertises through
 * the LE scan callbacks of ShadowBluetoothAdapter, accepts a connection through ShadowBluetoothDevice's
 * GATT connection interceptor, offers the robot service through ShadowBluetoothGatt, reads the
 * packets the app writes and answers them as notifications on the main looper, from its own small
 * state, following the protocol in CojiCommandValues.
 *
 * Replies come later (Handler.postDelayed on the main looper), so a test lets Robolectric's clock
 * run: shadowOf(getMainLooper()).idleFor(...). The robot advertises every ADVERTISING_INTERVAL ms
 * while it is on and not connected, so use idleFor or idle, not runToEndOfTasks.
 */
package com.cyvetro.coji.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import static com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues.*;
import static org.robolectric.Shadows.shadowOf;

public class CojiStandIn {
    public static final int ADVERTISING_INTERVAL = 100;
    public static final int REPLY_DELAY = 20;
    public static final int ANIMATION_TIME = 1000;
    public static final int SOUND_TIME = 500;
    public static final int IMAGE_DEFAULT_TIME = 1000;
    public static final int SAVE_WAIT_TIME = 5000;
    public static final int REBOOT_TIME = 1000;
    public static final int CARD_SIZE = 8 * 1024 * 1024;
    public static final String UPDATE_PATCH = "/UPDATE/CojiUpdate.tmp";
    public static final String UPDATE_APPLIED = "/UPDATE/CojiUpdate.bin";

    private static final List<CojiStandIn> standIns = new ArrayList<>();
    private static final int ANIMATION = 0, SOUND = 1, IMAGE = 2;
    private static final byte[] PLAY_OPCODES = { COJI_PLAY_ANIMATION, COJI_PLAY_SOUND, COJI_SHOW_IMAGE };

    // The robot's state, for tests to read; only the robot changes it.
    public String name;
    public final String address;
    /**
     * The battery reading is fixed here and never drains, so COJI_GET_BATTERY always answers 3700
     * mV (high byte first); on the real robot the reading falls as its battery runs down.
     */
    public final int batteryMillivolts = 3700;
    public final String firmwareVersion = "1.0.3";
    public final String bleModuleVersion = "2.1";
    public final boolean activated = false;
    public boolean activationUploaded;
    public boolean poweredOn = true;
    public int ledRed, ledGreen, ledBlue;
    public boolean ledFlashing;
    public int volume = 20;
    public boolean backlight = true;
    public int idleAnimationTime = 30;
    public final Map<Integer, Integer> userData = new TreeMap<>();
    /** Files by absolute path ("/resource/ic_launcher.png"), and the directories ("/" is the root). */
    public final Map<String, byte[]> files = new TreeMap<>();
    public final TreeSet<String> directories = new TreeSet<>(Arrays.asList("/"));
    public String currentDirectory = "/";
    public int driveX, driveY, drivePackets;
    /** The name of each command received, in order, as in CojiCommandValues ("COJI_SET_RGB_LED"). */
    public final List<String> commands = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object linkToken = new Object();
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean notifying;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Runnable[] playing = new Runnable[3];
    private final byte[] playingId = new byte[3];
    private String savePath;
    private int saveLength;
    private ByteArrayOutputStream saveData;

    private CojiStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    /**
     * A new robot, on and advertising, whether the app's scan starts before or after.
     */
    public static CojiStandIn advertise(String name) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CojiStandIn robot = new CojiStandIn(name, String.format("C0:71:00:00:00:%02X", standIns.size() + 1));
        standIns.add(robot);
        robot.handler.post(robot.advertiseTick);
        return robot;
    }

    /**
     * Forgets every stand-in and what it has scheduled.
     */
    public static void reset() {
        for (CojiStandIn robot : standIns) {
            robot.handler.removeCallbacksAndMessages(null);
        }
        standIns.clear();
    }

    public void pressHeadButtons(int left, int center, int right) {
        notifyApp(0, COJI_EVENT_BUTTONS, bytes(left, center, right));
    }

    public void reportAccelerometer(int tiltLeft, int tiltRight, int tiltForward, int tiltBackward,
            int lieDownForward, int lieDownBackward, int shake, int pickUp) {
        notifyApp(0, COJI_EVENT_ACCELEROMETER,
                bytes(tiltLeft, tiltRight, tiltForward, tiltBackward, lieDownForward, lieDownBackward, shake, pickUp));
    }

    /**
     * The radio link breaks, as when the robot goes out of range.
     */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    private final Runnable advertiseTick = new Runnable() {
        @Override
        public void run() {
            if (poweredOn && gatt == null) {
                byte[] scanRecord = scanRecord();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, -50, scanRecord);
                }
                handler.postDelayed(this, ADVERTISING_INTERVAL);
            }
        }
    };

    /**
     * Flags, the robot service UUID, the manufacturer data with the Coji product id, then (the
     * scan response) the complete local name; zero padded as Android gives it.
     */
    private byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 2, 0x01, 0x06, 17, 0x07 }, 0, 5);
        long low = BluetoothRobot.ROBOT_SERVICE_UUID.getLeastSignificantBits();
        long high = BluetoothRobot.ROBOT_SERVICE_UUID.getMostSignificantBits();
        for (int i = 0; i < 16; i++) {
            out.write((int) ((i < 8 ? low : high) >>> (8 * (i % 8))));
        }
        int company = BluetoothRobot.MANUFACTURER_COMPANY_ID;
        out.write(new byte[] { 6, AdRecord.TYPE_MANUFACTURER_SPECIFIC_DATA, (byte) company, (byte) (company >> 8), 0, 0, (byte) CojiRobotFinder.PRODUCT_ID_COJI }, 0, 7);
        byte[] nameBytes = name.getBytes(BluetoothRobot.UTF8);
        out.write(nameBytes.length + 1);
        out.write(AdRecord.TYPE_LOCAL_NAME_COMPLETE);
        out.write(nameBytes, 0, nameBytes.length);
        return Arrays.copyOf(out.toByteArray(), Math.max(62, out.size()));
    }

    private void accept(final BluetoothGatt newGatt) {
        if (!poweredOn || gatt != null) {
            return; // off or taken: the connection never completes
        }
        gatt = newGatt;
        appCallback = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(radio);

        BluetoothGattService service = new BluetoothGattService(BluetoothRobot.ROBOT_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothRobot.ROBOT_WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(BluetoothRobot.ROBOT_NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothRobot.CLIENT_CHARACTERISTIC_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notifyCharacteristic);

        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (gatt == newGatt) {
                    if (shadowOf(newGatt).isClosed()) {
                        linkDown();
                    } else {
                        shadowOf(newGatt).notifyConnection(address);
                    }
                }
            }
        }, linkToken, SystemClock.uptimeMillis() + REPLY_DELAY);
    }

    /**
     * Sits between the app's GATT client and the shadow: it sees what the app writes, then passes
     * every callback on unchanged.
     */
    private final BluetoothGattCallback radio = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            BluetoothGattCallback app = appCallback;
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkDown();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothGattCallback app = appCallback;
            byte[] packet = characteristic.getValue();
            incoming.write(packet, 1, packet.length - 1);
            if (packet[0] == 0) {
                byte[] message = incoming.toByteArray();
                incoming.reset();
                handle(message[0], Arrays.copyOfRange(message, 1, message.length));
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }
    };

    private void linkDown() {
        handler.removeCallbacksAndMessages(linkToken);
        gatt = null;
        notifying = false;
        incoming.reset();
        Arrays.fill(playing, null);
        saveData = null;
        savePath = null;
        handler.removeCallbacks(advertiseTick);
        handler.postDelayed(advertiseTick, ADVERTISING_INTERVAL);
    }

    private void handle(byte opcode, byte[] d) {
        commands.add(commandName(opcode));
        String text;
        switch (opcode) {
            case COJI_DRIVE:
                // In this stub a drive packet only records its last two values and adds to a
                // count; nothing moves, unlike the real robot, which is driven by these packets.
                driveX = d[0];
                driveY = d[1];
                drivePackets++;
                break;
            // An animation, sound or image here is only a timer that reports started and then
            // finished after a fixed time (ANIMATION_TIME, SOUND_TIME, or the image time from
            // d[0]). Nothing is shown or heard, and the length does not depend on which one was
            // asked for, unlike on the robot.
            case COJI_PLAY_ANIMATION:
                play(ANIMATION, d[1], d[0] != 0, ANIMATION_TIME);
                break;
            case COJI_PLAY_SOUND:
                play(SOUND, d[0], true, SOUND_TIME);
                break;
            case COJI_SHOW_IMAGE:
                play(IMAGE, d[2], true, d[0] == 0 ? IMAGE_DEFAULT_TIME : (d[0] & 0xFF) * 100);
                break;
            case COJI_STOP:
                if (d[0] == STOP_ANIMATION || d[0] == STOP_ALL) {
                    stop(ANIMATION);
                }
                if (d[0] == STOP_SOUND || d[0] == STOP_ALL) {
                    stop(SOUND);
                }
                if (d[0] == STOP_ALL) {
                    stop(IMAGE);
                }
                break;
            case COJI_SET_RGB_LED:
            case COJI_FLASH_RGB_LED:
                ledRed = d[0] & 0xFF;
                ledGreen = d[1] & 0xFF;
                ledBlue = d[2] & 0xFF;
                ledFlashing = opcode == COJI_FLASH_RGB_LED;
                break;
            case COJI_GET_BATTERY:
                reply(opcode, bytes(batteryMillivolts >> 8, batteryMillivolts));
                break;
            case COJI_GET_RGB_LED:
                reply(opcode, bytes(ledRed, ledGreen, ledBlue));
                break;
            case COJI_REBOOT:
            case COJI_POWER_OFF:
                final boolean reboot = opcode == COJI_REBOOT;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        poweredOn = false;
                        dropLink();
                        currentDirectory = "/";
                        ledRed = ledGreen = ledBlue = 0;
                        ledFlashing = false;
                        if (reboot) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    poweredOn = true;
                                    handler.removeCallbacks(advertiseTick);
                                    handler.post(advertiseTick);
                                }
                            }, REBOOT_TIME);
                        }
                    }
                }, REPLY_DELAY);
                break;
            case COJI_GET_USER_DATA:
                Integer value = userData.get(d[0] & 0xFF);
                reply(opcode, bytes(d[0], value == null ? 0 : value));
                break;
            case COJI_SET_USER_DATA:
                userData.put(d[0] & 0xFF, d[1] & 0xFF);
                break;
            case COJI_SET_IDLE_TIME:
                idleAnimationTime = d[0] & 0xFF;
                reply(opcode, bytes(idleAnimationTime));
                break;
            case COJI_GET_VERSION:
                reply(opcode, (firmwareVersion + "\0" + bleModuleVersion).getBytes(BluetoothRobot.UTF8));
                break;
            case COJI_GET_VOLUME:
                reply(opcode, bytes(volume));
                break;
            case COJI_SET_VOLUME:
                volume = d[0] & 0xFF;
                reply(opcode, bytes(volume));
                break;
            case COJI_GET_BACKLIGHT:
                reply(opcode, bytes(backlight ? 1 : 0));
                break;
            case COJI_SET_BACKLIGHT:
                backlight = d[0] != 0;
                reply(opcode, bytes(backlight ? 1 : 0));
                break;
            case COJI_SAVE_STEP1:
                saveStep1(resolve(text(d, 4)), (d[0] & 0xFF) << 24 | (d[1] & 0xFF) << 16 | (d[2] & 0xFF) << 8 | (d[3] & 0xFF));
                break;
            case COJI_SAVE_STEP2:
                if (savePath == null || !savePath.equals(resolve(text(d, 0)))) {
                    reply(opcode, bytes(SAVE_FAIL));
                } else {
                    saveData = new ByteArrayOutputStream();
                    saveChunk(opcode, new byte[0]);
                }
                break;
            case COJI_SAVE_STEP3:
                if (saveData == null) {
                    reply(opcode, bytes(SAVE_FAIL));
                } else {
                    saveChunk(opcode, d);
                }
                break;
            case COJI_CHECK_FILE:
                text = resolve(text(d, 0));
                int size = files.containsKey(text) ? files.get(text).length : 0;
                reply(opcode, bytes(exists(text) ? 1 : 0, size >> 24, size >> 16, size >> 8, size));
                break;
            case COJI_DELETE_FILE:
                text = resolve(text(d, 0));
                boolean deletable = files.containsKey(text) || (directories.contains(text) && !text.equals("/")
                        && !text.equals(currentDirectory) && isEmptyDirectory(text));
                files.remove(text);
                if (deletable) {
                    directories.remove(text);
                }
                reply(opcode, bytes(deletable ? 1 : 0));
                break;
            case COJI_CREATE_FILE:
                text = resolve(text(d, 0));
                boolean creatable = !exists(text) && directories.contains(parent(text));
                if (creatable) {
                    directories.add(text);
                }
                reply(opcode, bytes(creatable ? 1 : 0));
                break;
            case COJI_CHANGE_FILE:
                text = resolve(text(d, 0));
                boolean changed = directories.contains(text);
                if (changed) {
                    currentDirectory = text;
                }
                reply(opcode, bytes(changed ? 1 : 0));
                break;
            case COJI_CURRENT_DIRECTORY:
                reply(opcode, currentDirectory.getBytes(BluetoothRobot.UTF8));
                break;
            case COJI_UPDATE_CHECKSUM:
                byte[] patch = files.get(UPDATE_PATCH);
                int sum = 0;
                for (int i = 0; patch != null && i < patch.length; i++) {
                    sum += patch[i] & 0xFF;
                }
                int expected = (d[0] & 0xFF) << 24 | (d[1] & 0xFF) << 16 | (d[2] & 0xFF) << 8 | (d[3] & 0xFF);
                int error = patch == null ? UPDATE_ERROR_NO_PATCH : sum != expected ? UPDATE_ERROR_CHECKSUM : 0;
                if (error == 0) {
                    files.put(UPDATE_APPLIED, files.remove(UPDATE_PATCH));
                }
                reply(opcode, bytes(error == 0 ? 1 : 0, error));
                break;
            case COJI_SET_NAME:
                name = text(d, 0);
                shadowOf(device).setName(name);
                break;
            case COJI_GET_ACTIVATION:
                reply(opcode, bytes(activated ? 1 : 0, activationUploaded ? 1 : 0));
                break;
            case COJI_SET_ACTIVATION_UPLOADED:
                activationUploaded = true;
                break;
        }
    }

    /**
     * Reports started, then finished after the given time. A new one of the same kind stops the
     * one playing, except an animation sent without replace, which fails instead.
     */
    private void play(final int kind, final byte id, boolean replace, int time) {
        if (playing[kind] != null && !replace) {
            status(kind, STATUS_FAILED, id);
            return;
        }
        if (playing[kind] != null) {
            stop(kind);
        }
        playingId[kind] = id;
        status(kind, STATUS_STARTED, id);
        playing[kind] = new Runnable() {
            @Override
            public void run() {
                playing[kind] = null;
                status(kind, STATUS_FINISHED, id);
            }
        };
        handler.postAtTime(playing[kind], linkToken, SystemClock.uptimeMillis() + REPLY_DELAY + time);
    }

    /**
     * Whatever of this kind would have finished never does; the status is stopped.
     */
    private void stop(int kind) {
        handler.removeCallbacks(playing[kind]);
        playing[kind] = null;
        status(kind, STATUS_STOPPED, playingId[kind]);
    }

    private void status(int kind, byte status, byte id) {
        notifyApp(REPLY_DELAY, COJI_REPLY | PLAY_OPCODES[kind], kind == SOUND ? bytes(status) : bytes(status, id));
    }

    private void saveStep1(String path, int length) {
        int used = 0;
        for (byte[] file : files.values()) {
            used += file.length;
        }
        saveData = null;
        savePath = null;
        int status = files.containsKey(path) ? SAVE_NAME_USED : directories.contains(path) ? SAVE_FAIL
                : used + (long) length > CARD_SIZE ? SAVE_CARD_FULL : SAVE_SPACE_CHECKED;
        if (status == SAVE_SPACE_CHECKED) {
            savePath = path;
            saveLength = length;
        }
        reply(COJI_SAVE_STEP1, bytes(status));
    }

    private final Runnable saveTimeout = new Runnable() {
        @Override
        public void run() {
            saveData = null;
            savePath = null;
            notifyApp(0, COJI_REPLY | COJI_SAVE_STEP3, bytes(SAVE_TIMEOUT));
        }
    };

    /**
     * 85 while the declared length is not reached, 3 when it is, 4 past it.
     */
    private void saveChunk(byte opcode, byte[] chunk) {
        handler.removeCallbacks(saveTimeout);
        saveData.write(chunk, 0, chunk.length);
        int status = saveData.size() > saveLength ? SAVE_DATA_MORE_THAN_LENGTH
                : saveData.size() == saveLength ? SAVE_SUCCESS : SAVE_READY_FOR_DATA;
        if (status == SAVE_SUCCESS) {
            files.put(savePath, saveData.toByteArray());
            for (String dir = parent(savePath); !dir.equals("/"); dir = parent(dir)) {
                directories.add(dir);
            }
        }
        if (status == SAVE_READY_FOR_DATA) {
            handler.postAtTime(saveTimeout, linkToken, SystemClock.uptimeMillis() + SAVE_WAIT_TIME);
        } else {
            saveData = null;
            savePath = null;
        }
        reply(opcode, bytes(status));
    }

    private boolean exists(String path) {
        return files.containsKey(path) || directories.contains(path);
    }

    private boolean isEmptyDirectory(String path) {
        List<String> entries = new ArrayList<>(directories);
        entries.addAll(files.keySet());
        for (String entry : entries) {
            if (entry.startsWith(path + "/")) {
                return false;
            }
        }
        return true;
    }

    /**
     * An absolute path without "." or ".." parts; a relative path starts at the current directory.
     */
    private String resolve(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : ((path.startsWith("/") ? "" : currentDirectory + "/") + path).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return "/" + TextUtils.join("/", parts);
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String text(byte[] data, int start) {
        return new String(data, start, data.length - start, BluetoothRobot.UTF8);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static String commandName(byte opcode) {
        for (Field field : CojiCommandValues.class.getFields()) {
            try {
                if (field.getType() == byte.class && field.getName().startsWith("COJI_") && field.getByte(null) == opcode) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return "0x" + Integer.toHexString(opcode & 0xFF);
    }

    private void reply(byte opcode, byte[] data) {
        notifyApp(REPLY_DELAY, COJI_REPLY | opcode, data);
    }

    /**
     * Sends one message after the delay, framed into notifications as BluetoothRobot reads them,
     * if the app still listens then.
     */
    private void notifyApp(int delay, int opcode, byte[] data) {
        final byte[] message = new byte[data.length + 1];
        message[0] = (byte) opcode;
        System.arraycopy(data, 0, message, 1, data.length);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || !notifying) {
                    return;
                }
                int chunk = BluetoothRobot.PACKET_SIZE - 1;
                int count = (message.length + chunk - 1) / chunk;
                for (int i = 0; i < count; i++) {
                    byte[] packet = new byte[Math.min(chunk, message.length - i * chunk) + 1];
                    packet[0] = (byte) (count - 1 - i);
                    System.arraycopy(message, i * chunk, packet, 1, packet.length - 1);
                    notifyCharacteristic.setValue(packet);
                    appCallback.onCharacteristicChanged(gatt, notifyCharacteristic, packet);
                }
            }
        }, linkToken, SystemClock.uptimeMillis() + delay);
    }
}
