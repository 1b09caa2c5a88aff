package com.cyvetro.bluetoothrobotcontrollib.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One advertising data structure of a Bluetooth LE scan record: a length byte, a type byte and
 * length - 1 data bytes. The type is kept as a signed byte, so manufacturer specific data (0xFF)
 * reads as -1.
 */
public class AdRecord {
    public static final byte TYPE_LOCAL_NAME_SHORT = 0x08;
    public static final byte TYPE_LOCAL_NAME_COMPLETE = 0x09;
    public static final byte TYPE_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;

    private final byte type;
    private final byte[] data;

    public AdRecord(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Reads the structures in order and stops at a length of 0 (Android pads the record with
     * zeros) or at a structure that runs past the end. Never returns null.
     */
    public static List<AdRecord> parseScanRecord(byte[] scanRecord) {
        List<AdRecord> records = new ArrayList<>();
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            records.add(new AdRecord(scanRecord[index + 1], Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length)));
            index += length + 1;
        }
        return records;
    }

    public byte getType() {
        return type;
    }

    /**
     * The data after the length and type bytes. For manufacturer data, bytes 0 and 1 are the
     * company id.
     */
    public static byte[] getRawData(AdRecord record) {
        return record.data;
    }
}
