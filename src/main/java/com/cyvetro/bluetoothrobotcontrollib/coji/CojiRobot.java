/*
 * Adds the Coji message set to the generic robot link. Most coji* calls pack an opcode, one byte
 * per integer argument and optional UTF-8 text into a RobotCommand and hand it to send, which
 * queues it for the framed write. Each whole message from the robot arrives on the main looper in
 * didReceiveCommand. That method records the version reply and offers the command to the listener
 * first; unless the listener claims it, the command is decoded by opcode into a typed callback.
 * linkReady asks for the versions and the activation status, and the first activation reply sets
 * ready and tells the finder and the listener; linkClosed undoes both.
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

import android.bluetooth.BluetoothDevice;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.RobotCommand;
import com.cyvetro.bluetoothrobotcontrollib.util.AdRecord;

import java.util.ArrayList;
import java.util.List;

import static com.cyvetro.bluetoothrobotcontrollib.coji.CojiCommandValues.*;

/**
 * A Coji robot. Each coji* command is written as one message of the protocol in CojiCommandValues;
 * each message from the robot is handed to the callback interface, on the main looper. Once the
 * link is up the robot is asked for its versions and its activation status; with that reply it
 * joins the finder's connected list and cojiDeviceReady follows.
 */
public class CojiRobot extends BluetoothRobot {

    public interface COJIRobotInterface {
        void cojiDeviceReady(CojiRobot coji);
        void cojiDeviceDisconnected(CojiRobot coji);
        /**
         * The level is the two-byte millivolt reply divided by 1000, so it is in volts: bytes 0x0E
         * 0x10 give 3600, which gives 3.6.
         */
        void cojiDidReceiveBatteryInfo(CojiRobot coji, float batteryLevel);
        void cojiDidReceiveToyActivationStatus(CojiRobot coji, boolean activated, boolean uploadedActivation);
        /**
         * The status and the id are the first two reply bytes, passed through as signed bytes.
         */
        void cojiDidReceiveAnimationStatus(CojiRobot coji, byte status, byte arbitraryAnimationId);
        void cojiDidReceiveImageStatus(CojiRobot coji, byte status, byte arbitraryAnimationId);
        void cojiDidReceiveSoundStatus(CojiRobot coji, byte status);
        /**
         * Each flag is passed on as received.
         */
        void cojiDidReceiveButtonPressed(CojiRobot coji, byte headLeftSW, byte headCenterSW, byte headRightSW);
        void cojiDidReceiveAccelerometerStatus(CojiRobot coji, byte tiltLeft, byte tiltRight, byte tiltForward,
                byte tiltBackward, byte lieDownForward, byte lieDownBackward, byte shake, byte pickUp);
        /**
         * Each channel is masked to 0..255 before it is passed on.
         */
        void cojiDidReceiveChestLEDStatus(CojiRobot coji, int red, int green, int blue);
        void cojiDidReceiveFirmwareVersion(CojiRobot coji, String firmwareVersion);
        void cojiDidReceiveUserStatus(CojiRobot coji, int address, int data);
        void cojiDidReceiveSetTimeBetweenIdleAnimationResponse(CojiRobot coji, int time);
        void cojiDidReceiveVolumeLevel(CojiRobot coji, int volume);
        void cojiDidReceiveSetVolumeLevelResponse(CojiRobot coji, int volume);
        void cojiDidReceiveLCDDisplayBackLight(CojiRobot coji, boolean isEnable);
        void cojiDidReceiveSetLCDDisplayBackLightResponse(CojiRobot coji, boolean isEnable);
        void cojiDidReceiveSaveResourceResponse(CojiRobot coji, int status);
        void cojiDidReceiveDeleteFileResponse(CojiRobot coji, boolean isSuccess);
        void cojiDidReceiveCreateFileResponse(CojiRobot coji, boolean isSuccess);
        void cojiDidReceiveChangeFileResponse(CojiRobot coji, boolean isSuccess);
        void cojiDidReceiveCheckFileExistResponse(CojiRobot coji, boolean isSuccess, int fileSize);
        void cojiDidReceiveUpdateChecksumResponse(CojiRobot coji, boolean isSuccess, int errorCode);
        /**
         * pathLength is the length of the decoded String in chars, not in bytes: a two-byte UTF-8
         * character counts as 1.
         */
        void cojiDidReceiveCurrentDirectory(CojiRobot coji, int pathLength, String path);
        /**
         * The first element is the opcode cut back to a signed byte, followed by the data bytes;
         * event 0xE5 would start the list with -27.
         */
        void cojiDidReceiveRawData(CojiRobot coji, ArrayList<Byte> data);
        /** Returns true when it has handled the message itself, which skips the default handling. */
        boolean cojiBluetoothDidProcessedReceiveRobotCommand(CojiRobot coji, RobotCommand command);
    }

    public enum COJIType {
        COJI, RAMP
    }

    /**
     * Set from the text after the first NUL of the version reply; it stays null when the reply has
     * no NUL.
     */
    public String bleModuleSoftwareVersion;
    private String softwareVersion;
    /**
     * Keeps robotDidConnect and cojiDeviceReady to one call per link even if activation replies
     * repeat; linkClosed clears it so the next link announces the robot again.
     */
    private boolean ready;
    /**
     * Volatile so that a listener set on another thread is seen by the reads on the main looper.
     */
    private volatile COJIRobotInterface callbackInterface;

    public CojiRobot(BluetoothDevice device, List<AdRecord> adRecords) {
        super(device, adRecords);
    }

    /**
     * From the advertised product id; null for an unknown one.
     */
    public COJIType getCojiType() {
        if (getProductId() == CojiRobotFinder.PRODUCT_ID_COJI) {
            return COJIType.COJI;
        }
        // getProductId is -1 when no matching manufacturer data was advertised, which gives null
        // here.
        return getProductId() == CojiRobotFinder.PRODUCT_ID_RAMP ? COJIType.RAMP : null;
    }

    /**
     * The firmware version the robot last reported, null before that.
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * The listener may be null; events are then dropped.
     */
    public void setCallbackInterface(COJIRobotInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }

    /**
     * Renames the robot here and, when connected, on the robot, which advertises the new name.
     */
    public void setName(String name) {
        // The local name changes even without a link, where send drops the message.
        mName = name;
        sendCommand(COJI_SET_NAME, name);
    }

    public void setProductActivationUploaded() {
        // No arguments, so the message is the opcode alone.
        sendCommand(COJI_SET_ACTIVATION_UPLOADED, null);
    }

    /**
     * v[0] steers (-1 left .. 1 right), v[1] drives (-1 back .. 1 forward). The values are copied
     * at once, so the caller may reuse the array.
     */
    public void cojiDrive(float[] v) {
        // percent scales and clamps each axis: {0.5f, -1.3f} gives 50 and -100, sent as bytes 0x32
        // and 0x9C.
        sendCommand(COJI_DRIVE, null, percent(v[0]), percent(v[1]));
    }

    public void cojiPlayAnimation(boolean replace, int arbitraryAnimationId, String path) {
        // The path text follows the two value bytes; an id above 255 keeps only its low byte.
        sendCommand(COJI_PLAY_ANIMATION, path, replace ? 1 : 0, arbitraryAnimationId);
    }

    public void cojiPlaySound(int arbitrarySoundId, String path) {
        sendCommand(COJI_PLAY_SOUND, path, arbitrarySoundId);
    }

    /**
     * The duration is in tenths of a second (0 is the robot's default); the image status echoes
     * the id.
     */
    public void cojiShowImage(byte duration, int transition, int arbitraryImageId, String path) {
        sendCommand(COJI_SHOW_IMAGE, path, duration, transition, arbitraryImageId);
    }

    /**
     * STOP_ANIMATION, STOP_SOUND or STOP_ALL.
     */
    public void cojiStop(int type) {
        sendCommand(COJI_STOP, null, type);
    }

    public void cojiSetRGBLed(int red, int green, int blue) {
        sendCommand(COJI_SET_RGB_LED, null, red, green, blue);
    }

    /**
     * The on and off times are in 10 ms units.
     */
    public void cojiFlashRGBLed(int red, int green, int blue, int onTime, int offTime) {
        sendCommand(COJI_FLASH_RGB_LED, null, red, green, blue, onTime, offTime);
    }

    public void cojiGetBatteryLevel() {
        sendCommand(COJI_GET_BATTERY, null);
    }

    public void cojiGetChestLEDStatus() {
        sendCommand(COJI_GET_RGB_LED, null);
    }

    public void cojiReboot() {
        sendCommand(COJI_REBOOT, null);
    }

    public void cojiPowerOff() {
        sendCommand(COJI_POWER_OFF, null);
    }

    public void cojiGetUserData(int address) {
        sendCommand(COJI_GET_USER_DATA, null, address);
    }

    public void cojiSetUserData(int address, int data) {
        sendCommand(COJI_SET_USER_DATA, null, address, data);
    }

    public void cojiSetTimeBetweenIdleAnimation(int time) {
        sendCommand(COJI_SET_IDLE_TIME, null, time);
    }

    public void cojiGetSoftwareVersion() {
        sendCommand(COJI_GET_VERSION, null);
    }

    public void cojiGetVolume() {
        sendCommand(COJI_GET_VOLUME, null);
    }

    public void cojiSetVolume(int volume) {
        sendCommand(COJI_SET_VOLUME, null, volume);
    }

    public void cojiGetLCDDisplayBackLight() {
        sendCommand(COJI_GET_BACKLIGHT, null);
    }

    public void cojiSetLCDDisplayBackLight(boolean isEnable) {
        sendCommand(COJI_SET_BACKLIGHT, null, isEnable ? 1 : 0);
    }

    /**
     * Declares the file: only its length goes out here, the bytes follow in step 3.
     */
    public void cojiSaveResourceStep1(String path, byte[] data) {
        int length = data.length;
        // The length is split big endian by the shifts, and sendCommand keeps the low 8 bits of
        // each part: 70000 (0x11170) goes out as 00 01 11 70.
        sendCommand(COJI_SAVE_STEP1, path, length >>> 24, length >>> 16, length >>> 8, length);
    }

    public void cojiSaveResourceStep2(String path) {
        sendCommand(COJI_SAVE_STEP2, path);
    }

    public void cojiSaveResourceStep3(byte[] data) {
        // The bytes go out unchanged, without sendCommand. Since send allows at most 256 packets
        // of 19 bytes each, including the opcode byte, data longer than 4863 bytes makes send
        // throw IllegalArgumentException.
        send(new RobotCommand(COJI_SAVE_STEP3, data));
    }

    public void cojiCheckFileExist(String path) {
        sendCommand(COJI_CHECK_FILE, path);
    }

    public void cojiDeleteFile(String path) {
        sendCommand(COJI_DELETE_FILE, path);
    }

    public void cojiCreateFile(String path) {
        sendCommand(COJI_CREATE_FILE, path);
    }

    public void cojiChangeFile(String path) {
        sendCommand(COJI_CHANGE_FILE, path);
    }

    public void cojiCurrentDirectory() {
        sendCommand(COJI_CURRENT_DIRECTORY, null);
    }

    public void cojiUpdateChecksum(int checksum) {
        // The same big-endian four-byte split as the save length.
        sendCommand(COJI_UPDATE_CHECKSUM, null, checksum >>> 24, checksum >>> 16, checksum >>> 8, checksum);
    }

    private static int percent(float value) {
        // The value is scaled to percent, rounded, then clamped: 0.254f gives 25 and -2f gives
        // -100.
        return Math.max(-100, Math.min(100, Math.round(value * 100)));
    }

    /**
     * Sends the opcode, each value as one byte, then the text.
     */
    private void sendCommand(byte opcode, String text, int... values) {
        // Null text adds no bytes, so the message holds only the opcode and the values.
        byte[] textBytes = text == null ? new byte[0] : text.getBytes(UTF8);
        byte[] data = new byte[values.length + textBytes.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits: 300 becomes 44 and -1 becomes 0xFF.
            data[i] = (byte) values[i];
        }
        System.arraycopy(textBytes, 0, data, values.length, textBytes.length);
        send(new RobotCommand(opcode, data));
    }

    @Override
    protected void linkReady() {
        // Called on the main looper once notifications are on; both requests pass through the same
        // send queue, so they go out in this order.
        sendCommand(COJI_GET_VERSION, null);
        sendCommand(COJI_GET_ACTIVATION, null);
    }

    @Override
    protected void linkClosed() {
        // Cleared so that the first activation reply on the next link announces the robot again.
        ready = false;
        // Runs at once on the thread that closed the link, which is the caller's thread when
        // disconnect was called directly.
        CojiRobotFinder.getInstance().robotDidDisconnect(this);
        // Posted, so a caller that disconnects while iterating or before exiting runs no listener code.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, so a listener cleared between the check and the call
                // cannot be called as null.
                COJIRobotInterface listener = callbackInterface;
                if (listener != null) {
                    listener.cojiDeviceDisconnected(CojiRobot.this);
                }
            }
        });
    }

    @Override
    protected void didReceiveCommand(RobotCommand command) {
        // Masked so that reply and event opcodes compare as 0x80..0xFF; the raw byte 0x8F would
        // otherwise be -113.
        int opcode = command.getCommand() & 0xFF;
        byte[] d = command.getData();
        if (opcode == (COJI_REPLY | COJI_GET_VERSION)) {
            String[] versions = new String(d, UTF8).split("\0", 2);
            softwareVersion = versions[0];
            // Stored before any listener runs, so cojiDidReceiveFirmwareVersion and
            // getSoftwareVersion see the new value.
            bleModuleSoftwareVersion = versions.length > 1 ? versions[1] : null;
        }

        COJIRobotInterface listener = callbackInterface;
        // A listener that returns true skips only the typed dispatch; the version bookkeeping
        // above and the readiness step below still run.
        if (listener != null && !listener.cojiBluetoothDidProcessedReceiveRobotCommand(this, command)) {
            dispatch(listener, opcode, d);
        }

        // Readiness comes after dispatch, so cojiDidReceiveToyActivationStatus reaches the
        // listener before cojiDeviceReady.
        if (opcode == (COJI_REPLY | COJI_GET_ACTIVATION) && !ready) {
            ready = true;
            CojiRobotFinder.getInstance().robotDidConnect(this);
            // Read again, since the listener may have been replaced during the callbacks above.
            listener = callbackInterface;
            if (listener != null) {
                listener.cojiDeviceReady(this);
            }
        }
    }

    /**
     * Reads fixed positions of the reply data.
     */
    private void dispatch(COJIRobotInterface listener, int opcode, byte[] d) {
        switch (opcode) {
            case COJI_REPLY | COJI_PLAY_ANIMATION:
                listener.cojiDidReceiveAnimationStatus(this, d[0], d[1]);
                break;
            case COJI_REPLY | COJI_PLAY_SOUND:
                listener.cojiDidReceiveSoundStatus(this, d[0]);
                break;
            case COJI_REPLY | COJI_SHOW_IMAGE:
                listener.cojiDidReceiveImageStatus(this, d[0], d[1]);
                break;
            case COJI_EVENT_BUTTONS:
                listener.cojiDidReceiveButtonPressed(this, d[0], d[1], d[2]);
                break;
            case COJI_EVENT_ACCELEROMETER:
                listener.cojiDidReceiveAccelerometerStatus(this, d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7]);
                break;
            case COJI_REPLY | COJI_GET_BATTERY:
                // The high byte comes first: 0x0F 0xA0 gives 4000 mV, which is 4.0.
                listener.cojiDidReceiveBatteryInfo(this, ((d[0] & 0xFF) << 8 | (d[1] & 0xFF)) / 1000f);
                break;
            case COJI_REPLY | COJI_GET_RGB_LED:
                listener.cojiDidReceiveChestLEDStatus(this, d[0] & 0xFF, d[1] & 0xFF, d[2] & 0xFF);
                break;
            case COJI_REPLY | COJI_GET_USER_DATA:
                listener.cojiDidReceiveUserStatus(this, d[0] & 0xFF, d[1] & 0xFF);
                break;
            case COJI_REPLY | COJI_SET_IDLE_TIME:
                listener.cojiDidReceiveSetTimeBetweenIdleAnimationResponse(this, d[0] & 0xFF);
                break;
            case COJI_REPLY | COJI_GET_VERSION:
                listener.cojiDidReceiveFirmwareVersion(this, softwareVersion);
                break;
            case COJI_REPLY | COJI_GET_VOLUME:
                listener.cojiDidReceiveVolumeLevel(this, d[0] & 0xFF);
                break;
            case COJI_REPLY | COJI_SET_VOLUME:
                listener.cojiDidReceiveSetVolumeLevelResponse(this, d[0] & 0xFF);
                break;
            case COJI_REPLY | COJI_GET_BACKLIGHT:
                // Any nonzero byte counts as on.
                listener.cojiDidReceiveLCDDisplayBackLight(this, d[0] != 0);
                break;
            case COJI_REPLY | COJI_SET_BACKLIGHT:
                listener.cojiDidReceiveSetLCDDisplayBackLightResponse(this, d[0] != 0);
                break;
            case COJI_REPLY | COJI_SAVE_STEP1:
            case COJI_REPLY | COJI_SAVE_STEP2:
            case COJI_REPLY | COJI_SAVE_STEP3:
                // All three save steps report through the same callback with a SAVE_* status, so
                // the caller tells them apart by the step it last sent.
                listener.cojiDidReceiveSaveResourceResponse(this, d[0] & 0xFF);
                break;
            case COJI_REPLY | COJI_CHECK_FILE:
                listener.cojiDidReceiveCheckFileExistResponse(this, d[0] != 0,
                        (d[1] & 0xFF) << 24 | (d[2] & 0xFF) << 16 | (d[3] & 0xFF) << 8 | (d[4] & 0xFF));
                break;
            case COJI_REPLY | COJI_DELETE_FILE:
                listener.cojiDidReceiveDeleteFileResponse(this, d[0] != 0);
                break;
            case COJI_REPLY | COJI_CREATE_FILE:
                listener.cojiDidReceiveCreateFileResponse(this, d[0] != 0);
                break;
            case COJI_REPLY | COJI_CHANGE_FILE:
                listener.cojiDidReceiveChangeFileResponse(this, d[0] != 0);
                break;
            case COJI_REPLY | COJI_CURRENT_DIRECTORY:
                String path = new String(d, UTF8);
                // The whole data is the path, decoded as UTF-8.
                listener.cojiDidReceiveCurrentDirectory(this, path.length(), path);
                break;
            case COJI_REPLY | COJI_UPDATE_CHECKSUM:
                // The second byte carries an UPDATE_ERROR_* code, passed through even when the
                // first byte says ok.
                listener.cojiDidReceiveUpdateChecksumResponse(this, d[0] != 0, d[1] & 0xFF);
                break;
            case COJI_REPLY | COJI_GET_ACTIVATION:
                // The first byte is the activated flag and the second is the activation-uploaded
                // flag.
                listener.cojiDidReceiveToyActivationStatus(this, d[0] != 0, d[1] != 0);
                break;
            default:
                // Any opcode not matched above, including unknown robot events, reaches the
                // listener in raw form with the opcode in front.
                ArrayList<Byte> raw = new ArrayList<>();
                raw.add((byte) opcode);
                for (byte b : d) {
                    raw.add(b);
                }
                listener.cojiDidReceiveRawData(this, raw);
                break;
        }
    }
}
