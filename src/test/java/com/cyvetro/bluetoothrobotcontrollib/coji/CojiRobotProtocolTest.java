/*
 * Checks CojiRobot's command encoding and reply decoding against CojiStandIn, reached through
 * AppTestBase.connect(). listen() takes the player's robot and replaces its callback interface
 * with a dynamic proxy. The proxy logs every cojiDidReceive call into events as its short name
 * plus its arguments. Tests then compare that ordered log with the replies expected, and read
 * CojiStandIn's drive values and files for what it received.
 */
package com.cyvetro.bluetoothrobotcontrollib.coji;

import com.cyvetro.coji.AppTestBase;
import com.cyvetro.coji.standin.CojiStandIn;
import com.cyvetro.coji.utils.CojiPlayer;

import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * CojiRobot's encoding of commands and decoding of replies, as the Coji stand-in receives and
 * answers them, for what the Internal Test screen does not send; and the framing of long messages.
 */
public class CojiRobotProtocolTest extends AppTestBase {
    /** Each callback as its name without "cojiDidReceive" and its arguments after the robot. */
    private final List<String> events = new ArrayList<>();

    @Test
    public void driveIsClampedAndStatusesEchoTheIds() {
        connect();
        CojiRobot coji = listen();
        // Worked values: 0.5 arrives as 50 and -1.5 as -100, so speeds are scaled by 100 and held
        // at -100.
        coji.cojiDrive(new float[] { 0.5f, -1.5f });
        coji.cojiShowImage((byte) 0, 10, 105, "img/c/1F433.jpg");
        coji.cojiPlayAnimation(true, 9, "ani/c/001.txt");
        idle(100);
        // Stopping the animation yields AnimationStatus[2, 9]; waiting IMAGE_DEFAULT_TIME lets the
        // image end with ImageStatus[1, 105].
        coji.cojiStop(CojiCommandValues.STOP_ANIMATION);
        idle(CojiStandIn.IMAGE_DEFAULT_TIME);
        assertEquals(Arrays.asList(50, -100), Arrays.asList(robot.driveX, robot.driveY));
        assertEquals(Arrays.asList("ImageStatus[0, 105]", "AnimationStatus[0, 9]", "AnimationStatus[2, 9]", "ImageStatus[1, 105]"),
                events);
    }

    @Test
    public void longPathsAndRepliesTravelIn20BytePackets() {
        connect();
        CojiRobot coji = listen();
        String directory = "/a directory whose name spans three packets";
        coji.cojiCreateFile(directory);
        idle(100);
        List<android.bluetooth.BluetoothGatt> gatts = shadowOf(coji.getBluetoothDevice()).getBluetoothGatts();
        // The last GATT in the list belongs to the latest connection, where the packets were
        // written.
        byte[] lastPacket = shadowOf(gatts.get(gatts.size() - 1)).getLatestWrittenBytes();
        // The opcode and 37 path bytes filled two packets of 19; the last one is [0 to follow][the rest].
        assertArrayEquals(("\0" + directory.substring(37)).getBytes(), lastPacket);
        coji.cojiChangeFile(directory);
        coji.cojiCurrentDirectory();
        idle(100);
        // The path is 43 characters, so the reply reads "CurrentDirectory[43, /a directory…]".
        assertEquals(Arrays.asList("CreateFileResponse[true]", "ChangeFileResponse[true]",
                "CurrentDirectory[" + directory.length() + ", " + directory + "]"), events);
    }

    @Test
    public void fileLengthsAndSizesTakeFourBytes() {
        connect();
        CojiRobot coji = listen();
        // 70000 is above 65535, so the length cannot fit in two bytes; the i * 7 pattern makes
        // misplaced chunks show in the final comparison.
        byte[] file = new byte[70000];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 7);
        }
        List<String> expected = new ArrayList<>();
        coji.cojiSaveResourceStep1("big.bin", file);
        idle(100);
        expected.add("SaveResourceResponse[7]");
        coji.cojiSaveResourceStep2("big.bin");
        idle(100);
        // 18 chunks: 17 of 4000 bytes and one of 2000. The expected log is 7, then eighteen 85s,
        // then 3.
        for (int start = 0; start < file.length; start += 4000) {
            expected.add("SaveResourceResponse[85]");
            coji.cojiSaveResourceStep3(Arrays.copyOfRange(file, start, Math.min(file.length, start + 4000)));
            idle(100);
        }
        expected.add("SaveResourceResponse[3]");
        coji.cojiCheckFileExist("big.bin");
        idle(100);
        expected.add("CheckFileExistResponse[true, 70000]");
        assertEquals(expected, events);
        // CojiStandIn stores the file under its path with a leading slash.
        assertArrayEquals(file, robot.files.get("/big.bin"));
    }

    private CojiRobot listen() {
        CojiRobot coji = CojiPlayer.getInstance().getPlayerCoji();
        coji.setCallbackInterface((CojiRobot.COJIRobotInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { CojiRobot.COJIRobotInterface.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().startsWith("cojiDidReceive")) {
                            // substring(14) drops "cojiDidReceive", and subList(1, …) drops the
                            // robot argument; e.g. "AnimationStatus[0, 9]".
                            events.add(method.getName().substring(14) + Arrays.asList(args).subList(1, args.length));
                        }
                        // Boolean callbacks get false, because a null cannot be unboxed to a
                        // primitive boolean.
                        return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
        return coji;
    }
}
