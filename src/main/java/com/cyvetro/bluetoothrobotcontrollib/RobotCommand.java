package com.cyvetro.bluetoothrobotcontrollib;

/**
 * One message of the robot protocol: an opcode and its arguments. BluetoothRobot frames it into
 * 20-byte packets on the way out and rebuilds it from notifications on the way in.
 */
public class RobotCommand {
    private final byte command;
    private final byte[] data;

    public RobotCommand(byte command, byte... data) {
        this.command = command;
        this.data = data;
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getData() {
        return data;
    }
}
