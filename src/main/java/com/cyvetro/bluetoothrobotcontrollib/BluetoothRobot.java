package com.cyvetro.bluetoothrobotcontrollib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A robot seen in a Bluetooth LE scan, and its link. connect() opens a GATT client, discovers the
 * robot service and turns on notifications of its notify characteristic through the CCC
 * descriptor; then the link is ready. Messages go out through a queue that writes one packet at
 * a time, the next one when the previous write is confirmed. A message (an opcode and its
 * arguments) is framed into packets of at most 20 bytes, each one [fragments still to follow]
 * [up to 19 message bytes]; notifications from the robot are framed the same way. Every GATT
 * callback only posts its work to the main looper, so the link state is touched on one thread and
 * no callback thread is ever held.
 */
public class BluetoothRobot {
    public static final UUID ROBOT_SERVICE_UUID = UUID.fromString("a3c80001-7b2e-4d5a-9c61-0e7f3b2a5d10");
    public static final UUID ROBOT_WRITE_CHARACTERISTIC_UUID = UUID.fromString("a3c80002-7b2e-4d5a-9c61-0e7f3b2a5d10");
    public static final UUID ROBOT_NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("a3c80003-7b2e-4d5a-9c61-0e7f3b2a5d10");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Manufacturer specific data of a robot: the company id (2 bytes, little endian), two model
     * bytes, then the product id.
     */
    public static final int MANUFACTURER_COMPANY_ID = 0xFFFF;
    public static final int MANUFACTURER_PRODUCT_ID_INDEX = 4;
    public static final int PACKET_SIZE = 20;
    public static final Charset UTF8 = Charset.forName("UTF-8");

    private static final int EVENT_STATE = 0, EVENT_SERVICES = 1, EVENT_DESCRIPTOR_WRITTEN = 2, EVENT_WRITTEN = 3, EVENT_CHANGED = 4;
    private static final Set<BluetoothRobot> openRobots = new HashSet<>();

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected String mName;
    private final BluetoothDevice mBluetoothDevice;
    private int mProductId = -1;

    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean mLinkReady;
    private boolean mWriting;
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();

    /**
     * The name is the advertised local name, else the device name, else "". The product id comes
     * from the manufacturer data with this library's company id, else it stays -1.
     */
    public BluetoothRobot(BluetoothDevice device, List<AdRecord> adRecords) {
        mBluetoothDevice = device;
        for (AdRecord record : adRecords) {
            byte[] data = AdRecord.getRawData(record);
            if (record.getType() == AdRecord.TYPE_LOCAL_NAME_COMPLETE || record.getType() == AdRecord.TYPE_LOCAL_NAME_SHORT) {
                mName = new String(data, UTF8);
            } else if (record.getType() == AdRecord.TYPE_MANUFACTURER_SPECIFIC_DATA && data.length > MANUFACTURER_PRODUCT_ID_INDEX
                    && ((data[0] & 0xFF) | (data[1] & 0xFF) << 8) == MANUFACTURER_COMPANY_ID) {
                mProductId = data[MANUFACTURER_PRODUCT_ID_INDEX] & 0xFF;
            }
        }
        if (mName == null) {
            mName = device.getName() != null ? device.getName() : "";
        }
    }

    /**
     * The scan filter: every robot of this library advertises this service.
     */
    public static UUID[] getAdvertisedServiceUUIDs() {
        return new UUID[] { ROBOT_SERVICE_UUID };
    }

    /**
     * Closes every link still open, connecting ones included.
     */
    public static void unbindBluetoothLeService(Context context) {
        for (BluetoothRobot robot : new ArrayList<>(openRobots)) {
            robot.disconnect();
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public String getName() {
        return mName;
    }

    public int getProductId() {
        return mProductId;
    }

    /**
     * Does nothing while a link is open or opening.
     */
    public void connect(Context context) {
        if (mGatt == null) {
            mGatt = mBluetoothDevice.connectGatt(context, false, mGattCallback);
            if (mGatt != null) {
                openRobots.add(this);
            }
        }
    }

    /**
     * Acts at once on the calling thread: the GATT client is disconnected and closed, and the
     * link is reported lost.
     */
    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
            closeLink();
        }
    }

    /**
     * Queues a message; it is dropped when no link is open or opening. Any thread may call this.
     */
    protected void send(RobotCommand command) {
        byte[] data = command.getData();
        byte[] message = new byte[data.length + 1];
        message[0] = command.getCommand();
        System.arraycopy(data, 0, message, 1, data.length);

        int chunk = PACKET_SIZE - 1;
        int count = (message.length + chunk - 1) / chunk;
        if (count > 256) {
            throw new IllegalArgumentException("Message too long: " + message.length + " bytes");
        }
        final List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int start = i * chunk;
            int end = Math.min(message.length, start + chunk);
            byte[] packet = new byte[end - start + 1];
            packet[0] = (byte) (count - 1 - i);
            System.arraycopy(message, start, packet, 1, end - start);
            packets.add(packet);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGatt != null) {
                    mWriteQueue.addAll(packets);
                    writeNext();
                }
            }
        });
    }

    /** Called on the main looper once notifications are on. */
    protected void linkReady() {
    }

    /** Called on the calling or main thread once the link is closed, whatever closed it. */
    protected void linkClosed() {
    }

    /** Called on the main looper with each whole message from the robot. */
    protected void didReceiveCommand(RobotCommand command) {
    }

    private void closeLink() {
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mLinkReady = false;
        mWriting = false;
        mWriteQueue.clear();
        mIncoming.reset();
        openRobots.remove(this);
        gatt.close();
        linkClosed();
    }

    private void writeNext() {
        if (mLinkReady && !mWriting && !mWriteQueue.isEmpty()) {
            mWriteCharacteristic.setValue(mWriteQueue.peek());
            mWriting = mGatt.writeCharacteristic(mWriteCharacteristic);
            if (mWriting) {
                mWriteQueue.poll();
            } else {
                // The stack is busy: try the same packet again shortly.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeNext();
                    }
                }, 50);
            }
        }
    }

    private void handleGattEvent(BluetoothGatt gatt, int event, int state, byte[] value) {
        switch (event) {
            case EVENT_STATE:
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    closeLink();
                }
                break;
            case EVENT_SERVICES:
                BluetoothGattService service = gatt.getService(ROBOT_SERVICE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(ROBOT_NOTIFY_CHARACTERISTIC_UUID);
                BluetoothGattDescriptor ccc = notify == null ? null : notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
                mWriteCharacteristic = service == null ? null : service.getCharacteristic(ROBOT_WRITE_CHARACTERISTIC_UUID);
                if (mWriteCharacteristic == null || ccc == null || !gatt.setCharacteristicNotification(notify, true)) {
                    disconnect();
                } else {
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(ccc);
                }
                break;
            case EVENT_DESCRIPTOR_WRITTEN:
                if (!mLinkReady) {
                    mLinkReady = true;
                    linkReady();
                    writeNext();
                }
                break;
            case EVENT_WRITTEN:
                mWriting = false;
                writeNext();
                break;
            case EVENT_CHANGED:
                if (value != null && value.length > 0) {
                    mIncoming.write(value, 1, value.length - 1);
                    if (value[0] == 0) {
                        byte[] message = mIncoming.toByteArray();
                        mIncoming.reset();
                        if (message.length > 0) {
                            didReceiveCommand(new RobotCommand(message[0], Arrays.copyOfRange(message, 1, message.length)));
                        }
                    }
                }
                break;
        }
    }

    private void post(final BluetoothGatt gatt, final int event, final int state, final byte[] value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == mGatt) {
                    handleGattEvent(gatt, event, state, value);
                }
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            post(gatt, EVENT_STATE, newState, null);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            post(gatt, EVENT_SERVICES, status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            post(gatt, EVENT_DESCRIPTOR_WRITTEN, status, null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            post(gatt, EVENT_WRITTEN, status, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            post(gatt, EVENT_CHANGED, 0, characteristic.getValue());
        }
    };
}
