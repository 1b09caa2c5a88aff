/*
 * Drives the app from the splash screen to the main menu against CojiStandIn and captures the
 * result. Each step clicks a view, advances the main looper's clock so posted and delayed work
 * runs, and prints which fragment fills the content container. NATIVE graphics mode lets the final
 * draw of the decor view into an ARGB bitmap produce real pixels for the PNG.
 */
package com.cyvetro.coji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.standin.CojiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the real MainActivity with the Coji stand-in advertising one robot.
 * It presses Start on the splash, taps the robot on the scan screen, reaches the main menu and
 * writes a PNG of it to target/coji-start.png. Run: mvn -q test -Dtest=CojiStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CojiStart {
    private MainActivity activity;

    @Test
    public void start() throws Exception {
        // Advertised before the activity is built, so the scan screen can list the robot.
        CojiStandIn robot = CojiStandIn.advertise("Coji");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        report();
        activity.findViewById(R.id.btn_start).performClick();
        idle(1000);
        report();
        activity.findViewById(R.id.img_robot).performClick();
        // 4000 ms covers connecting and the set-up before the main menu appears.
        idle(4000);
        report();
        System.out.println("Connected robots: " + CojiRobotFinder.getInstance().getmCojiRobotConnectedList().size()
                + " (" + robot.name + ")");
        View screen = activity.getWindow().getDecorView();
        // Sized from the w800dp-h480dp mdpi configuration, where one dp is one pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/coji-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/coji-start.png");
    }

    private void report() {
        // Throws a NullPointerException if no fragment fills the content container.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.view_id_content);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }

    /**
     * Advances the main looper's clock by ms, running each task due within that time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
