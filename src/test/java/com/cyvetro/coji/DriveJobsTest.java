package com.cyvetro.coji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.fragment.CojiScanFragment;
import com.cyvetro.coji.fragment.DriveViewFragment;
import com.cyvetro.coji.joystick.AlphaFadingRunnable;
import com.cyvetro.coji.joystick.CircularProgressView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DriveJobsTest extends AppTestBase {
    /**
     * Set by openDrive and left null in tests that never open Drive, which is how releaseStick
     * knows it has nothing to release.
     */
    private View touchArea;

    /**
     * The instanceof check fails the test at once if the Drive button led anywhere else, before
     * any touch is sent to a missing area.
     */
    private void openDrive() {
        connect();
        click(R.id.btn_drive);
        assertTrue(screen() instanceof DriveViewFragment);
        touchArea = find(R.id.view_id_touch_area);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time share one uptime stamp, so each event stands alone; the last
        // argument of obtain is the meta state, zero for no modifier keys.
        long now = SystemClock.uptimeMillis();
        touchArea.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A stick left held would go on driving the robots of the next tests. */
    @After
    public void releaseStick() {
        if (touchArea != null) {
            touch(MotionEvent.ACTION_UP, 0, 0);
        }
    }

    /** Lets the drive thread run in real time, then delivers its writes to the robot. */
    private void drive(long ms) throws InterruptedException {
        Thread.sleep(ms);
        idle(50);
    }

    /** The ids of the live drive threads of every Drive screen opened so far. */
    private static List<Long> driveThreads() {
        List<Long> ids = new ArrayList<>();
        // getAllStackTraces snapshots every live thread, and a thread counts when any frame on its
        // stack belongs to the joystick runnable, so it is found whether it is sleeping or
        // sending.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("DriveViewFragment$JoystickRunnable")) {
                    ids.add(thread.getKey().getId());
                }
            }
        }
        return ids;
    }

    /** The CPU time (ms) that the drive threads of every Drive screen opened so far use in 300 ms. */
    private static long driveThreadsCpuMs() throws InterruptedException {
        // The thread bean reports CPU time in nanoseconds per thread id, for the ids found before
        // the wait.
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        List<Long> ids = driveThreads();
        long used = 0;
        // The first loop subtracts each thread's time and the second adds it back after a real 300
        // ms sleep, so used ends as the time spent in between; dividing by one million gives ms,
        // e.g. 12,000,000 ns becomes 12.
        for (long id : ids) {
            used -= cpu.getThreadCpuTime(id);
        }
        Thread.sleep(300);
        for (long id : ids) {
            used += cpu.getThreadCpuTime(id);
        }
        return used / 1000000;
    }

    @Test
    public void draggingDrivesTheRobotEvery50msAndReleaseStops() throws InterruptedException {
        openDrive();
        // Timing starts before the first touch, so the rate below covers the whole drag plus the
        // wait.
        long start = System.nanoTime();
        touch(MotionEvent.ACTION_DOWN, 140, 140);
        touch(MotionEvent.ACTION_MOVE, 140, 80); // a whole ring radius (60 dp) up: full speed ahead
        drive(500);
        int packets = robot.drivePackets;
        double perFifty = packets * 50.0 / ((System.nanoTime() - start) / 1e6); // about 1: a packet every 50 ms
        // The bounds, 0.2 to 1.5 packets per 50 ms, are loose because real sleeps on a test
        // machine jitter.
        assertTrue("packets per 50 ms: " + perFifty, perFifty > 0.2 && perFifty < 1.5);
        assertEquals(0, robot.driveX);
        assertEquals(100, robot.driveY);

        touch(MotionEvent.ACTION_MOVE, 170, 200); // half right, full back: steering is mirrored
        drive(200);
        // From the centre (140,140) to (170,200) is 30 px right and 60 down, about 67 px, past the
        // 60 px ring; pulled back onto it that is 26.8 and 53.7 px, i.e. 45 and 89 percent, with
        // both signs negative.
        assertEquals(-45, robot.driveX);
        assertEquals(-89, robot.driveY);

        // One short wait first lets any packet already in flight land; only then is the count
        // taken, and a further 300 ms must add none.
        touch(MotionEvent.ACTION_UP, 170, 200);
        drive(100);
        packets = robot.drivePackets;
        drive(300);
        assertEquals(packets, robot.drivePackets);
        assertTrue("the resting drive thread sleeps between checks", driveThreadsCpuMs() < 30);
    }

    /**
     * getChildAt counts only laid-out children, so the position must be a cell that is on screen.
     */
    private void tapIcon(int position) {
        GridView icons = find(R.id.grid_view_drive);
        icons.getChildAt(position).findViewById(R.id.img_bg).performClick();
        idle(50);
    }

    @Test
    public void tapPlaysTheSoundThenShowsTheImageAndWaitsForTheSound() {
        openDrive();
        // Waits first so whatever the screen sends on opening is already in the list before the
        // count is taken.
        idle(500);
        int before = robot.commands.size();
        tapIcon(1);
        // Only the commands after the tap are compared, as a list string: at first only the sound
        // is sent, and home is locked.
        assertEquals("[COJI_PLAY_SOUND]", robot.commands.subList(before, robot.commands.size()).toString());
        assertFalse(find(R.id.btn_home).isEnabled());
        idle(200);
        assertEquals("[COJI_PLAY_SOUND, COJI_SHOW_IMAGE]", robot.commands.subList(before, robot.commands.size()).toString());
        tapIcon(2); // ignored while the sound plays
        assertEquals(before + 2, robot.commands.size());
        // After another 400 ms the sound has ended, home is enabled again, and the same icon that
        // was ignored now plays.
        idle(400);
        assertTrue(find(R.id.btn_home).isEnabled());
        tapIcon(2);
        assertEquals("COJI_PLAY_SOUND", robot.commands.get(before + 2));
    }

    /** Without a robot, or with the sound stopped, the controls come back. */
    @Test
    public void controlsComeBackWithoutARobotOrAfterAStoppedSound() {
        // skipToMenu reaches the menu without a robot, so the tap has nothing to play on and home
        // must stay usable.
        skipToMenu();
        click(R.id.btn_drive);
        tapIcon(1);
        assertTrue(find(R.id.btn_home).isEnabled());
        click(R.id.btn_home);

        openDrive();
        tapIcon(1);
        CojiRobotFinder.getInstance().firstConnectedCOJI().cojiStop(1); // as another screen's stop would
        idle(100);
        assertTrue(find(R.id.btn_home).isEnabled());
    }

    /** Each visit's drive thread ends when the screen goes. */
    @Test
    public void driveThreadsEndWithTheirScreen() throws InterruptedException {
        // Counted before opening because earlier tests in the same JVM may still have drive
        // threads; after two visits and a 200 ms real wait the count must not have grown.
        int before = driveThreads().size();
        openDrive();
        click(R.id.btn_home);
        click(R.id.btn_drive);
        click(R.id.btn_home);
        Thread.sleep(200);
        assertTrue(driveThreads().size() <= before);
    }

    @Test
    public void losingTheRobotWhileDrivingGoesBackToScan() throws InterruptedException {
        openDrive();
        touch(MotionEvent.ACTION_DOWN, 140, 140);
        touch(MotionEvent.ACTION_MOVE, 200, 140);
        drive(200);
        assertTrue(robot.drivePackets > 0);
        robot.dropLink();
        idle(100);
        assertTrue(screen() instanceof CojiScanFragment);
        assertTrue(CojiRobotFinder.getInstance().getmCojiRobotConnectedList().isEmpty());
    }

    /** A progress ring whose animation thread the test can wait for. */
    static class Ring extends CircularProgressView {
        Ring(Context context) {
            super(context);
        }

        Thread animation() {
            // Reads the superclass's current animation thread, which a later setProgress replaces,
            // so it is read right after each setProgress to get that call's thread.
            return threadAnimating;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressRingShowsTrackArcAndLabelAndTheLastAnimationWins() throws InterruptedException {
        // Built on a bare Activity so the ring is measured and drawn outside any app screen.
        Ring ring = new Ring(Robolectric.buildActivity(Activity.class).get());
        ring.setProgress(1f, true); // 1 s
        Thread first = ring.animation();
        ring.setProgress(0.5f, true, 0, "7"); // 0.5 s, and the first one stops
        // Both are real threads, so the test waits for each to end; idle(0) then lets their posted
        // main-thread work run before the reads.
        first.join();
        ring.animation().join();
        idle(0);
        // The later target, 0.5, wins over the first call's 1.
        assertEquals(0.5f, ring.getProgress(), 0.001f);
        Bitmap drawn = ((BitmapDrawable) ring.getDrawable()).getBitmap();
        int size = drawn.getWidth(), edge = 10; // the boundary: 10 dp at mdpi
        // At half progress the arc runs clockwise from the top down the right side, so the
        // right-hand middle just inside the boundary is arc colour, while the left-hand middle
        // shows the grey track.
        assertEquals(Color.parseColor("#FFDB4C"), drawn.getPixel(size - edge - 1, size / 2)); // clockwise from the top
        assertEquals(Color.parseColor("#c4c4c4"), drawn.getPixel(edge, size / 2)); // the track on the left
        boolean label = false;
        // Any pixel that is not fully transparent in the middle third counts as the label "7"
        // having been drawn.
        for (int x = size / 3; x < size * 2 / 3; x++) {
            for (int y = size / 3; y < size * 2 / 3; y++) {
                label |= Color.alpha(drawn.getPixel(x, y)) > 0;
            }
        }
        assertTrue(label);
    }

    @Test
    public void fadingPulsesBetweenItsBounds() {
        Paint paint = new Paint();
        AlphaFadingRunnable fading = new AlphaFadingRunnable(new ImageView(RuntimeEnvironment.getApplication()),
                0.5, 1.0, 0.1, true, new Handler(Looper.getMainLooper()), 0.05f);
        fading.setM_PaintForeground(paint);
        List<Integer> alphas = new ArrayList<>();
        // Run once by hand, then sampled four times 50 ms apart; the expected alphas are 0.8, 0.9,
        // 1.0 and 0.9 of 255 dropped to whole numbers, so the value climbs to its upper bound and
        // turns back.
        fading.run();
        for (int i = 0; i < 4; i++) {
            alphas.add(Color.alpha(paint.getColor()));
            idle(50);
        }
        // Stop ends the pulse so it does not keep posting work after the test.
        fading.Stop();
        assertEquals(Arrays.asList(204, 229, 255, 229), alphas);
    }
}
