package com.cyvetro.bluetoothrobotcontrollib.coji;

/**
 * The Coji protocol. A message is [opcode][arguments]; BluetoothRobot frames it into 20-byte
 * packets ([fragments still to follow][up to 19 bytes]) on the write characteristic, and the
 * robot answers the same way on the notify characteristic. A reply carries its command's opcode
 * with the high bit set (0x80 | opcode); the robot's own events use 0xE0 and up. Numbers are
 * unsigned bytes unless noted, multi-byte numbers big endian, text UTF-8 to the end of the message.
 */
public class CojiCommandValues {
    // App to robot
    public static final byte COJI_DRIVE = 0x01;                // x, y: signed -100..100 (right, forward)
    public static final byte COJI_PLAY_ANIMATION = 0x02;       // replace (0/1), id, path -> animation status
    public static final byte COJI_PLAY_SOUND = 0x03;           // id, path -> sound status
    public static final byte COJI_SHOW_IMAGE = 0x04;           // duration, transition, id, path -> image status
    public static final byte COJI_STOP = 0x05;                 // STOP_* -> status 2 of what it stops
    public static final byte COJI_SET_RGB_LED = 0x06;          // r, g, b
    public static final byte COJI_FLASH_RGB_LED = 0x07;        // r, g, b, on time, off time (10 ms units)
    public static final byte COJI_GET_BATTERY = 0x08;          // -> battery millivolts (2 bytes)
    public static final byte COJI_GET_RGB_LED = 0x09;          // -> r, g, b
    public static final byte COJI_REBOOT = 0x0A;               // the robot drops the link
    public static final byte COJI_POWER_OFF = 0x0B;            // the robot drops the link
    public static final byte COJI_GET_USER_DATA = 0x0C;        // address -> address, data
    public static final byte COJI_SET_USER_DATA = 0x0D;        // address, data
    public static final byte COJI_SET_IDLE_TIME = 0x0E;        // time between idle animations -> time
    public static final byte COJI_GET_VERSION = 0x0F;          // -> firmware version, 0, BLE module version
    public static final byte COJI_GET_VOLUME = 0x10;           // -> volume
    public static final byte COJI_SET_VOLUME = 0x11;           // volume -> volume
    public static final byte COJI_GET_BACKLIGHT = 0x12;        // -> on (0/1)
    public static final byte COJI_SET_BACKLIGHT = 0x13;        // on (0/1) -> on
    public static final byte COJI_SAVE_STEP1 = 0x14;           // length (4 bytes), path -> save status
    public static final byte COJI_SAVE_STEP2 = 0x15;           // path -> save status
    public static final byte COJI_SAVE_STEP3 = 0x16;           // file bytes -> save status
    public static final byte COJI_CHECK_FILE = 0x17;           // path -> exists (0/1), size (4 bytes)
    public static final byte COJI_DELETE_FILE = 0x18;          // path -> ok (0/1)
    public static final byte COJI_CREATE_FILE = 0x19;          // directory path -> ok (0/1)
    public static final byte COJI_CHANGE_FILE = 0x1A;          // directory path -> ok (0/1)
    public static final byte COJI_CURRENT_DIRECTORY = 0x1B;    // -> path
    public static final byte COJI_UPDATE_CHECKSUM = 0x1C;      // sum of the patch bytes (4 bytes) -> ok (0/1), UPDATE_ERROR_*
    public static final byte COJI_SET_NAME = 0x1D;             // name
    public static final byte COJI_GET_ACTIVATION = 0x1E;       // -> activated (0/1), activation uploaded (0/1)
    public static final byte COJI_SET_ACTIVATION_UPLOADED = 0x1F;
    public static final int COJI_REPLY = 0x80;

    // Robot to app, unasked
    public static final int COJI_EVENT_BUTTONS = 0xE0;        // left, center, right (1 = pressed)
    public static final int COJI_EVENT_ACCELEROMETER = 0xE1;  // tilt left, right, forward, backward, lie down forward, backward, shake, pick up

    // Statuses of animation, sound and image
    public static final byte STATUS_STARTED = 0;
    public static final byte STATUS_FINISHED = 1;
    public static final byte STATUS_STOPPED = 2;
    public static final byte STATUS_FAILED = 3;

    // What COJI_STOP stops
    public static final int STOP_ANIMATION = 0;
    public static final int STOP_SOUND = 1;
    public static final int STOP_ALL = 2;

    // Save statuses
    public static final int SAVE_FAIL = 0;
    public static final int SAVE_NAME_USED = 1;
    public static final int SAVE_CARD_FULL = 2;
    public static final int SAVE_SUCCESS = 3;
    public static final int SAVE_DATA_MORE_THAN_LENGTH = 4;
    public static final int SAVE_WRITE_ERROR = 5;
    public static final int SAVE_TIMEOUT = 6;
    public static final int SAVE_SPACE_CHECKED = 7;
    public static final int SAVE_READY_FOR_DATA = 0x55;

    // Update checksum errors
    public static final int UPDATE_ERROR_NO_PATCH = 1;
    public static final int UPDATE_ERROR_CHECKSUM = 2;

    /**
     * How long an image stays shown, in tenths of a second; 0 is the robot's default.
     */
    public enum kCojiShowImageDuration {
        kCojiDuration30((byte) 30);

        private final byte value;

        kCojiShowImageDuration(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
}
