/*
 * Sets up the landscape host activity: it records the screen size and a scale ratio in shared
 * settings, shows the splash fragment and hands itself to the audio player. Leaving through onStop
 * or onDestroy disconnects every connected robot and ends the process with System.exit.
 */
package com.cyvetro.coji;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.cyvetro.bluetoothrobotcontrollib.BluetoothRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobot;
import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.fragment.SplashFragment;
import com.cyvetro.coji.utils.FragmentHelper;
import com.cyvetro.coji.utils.Settings;
import com.cyvetro.coji.utils.SimpleAudioPlayer;

public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Screen size is stored in static fields on CojiApplication for other code to read.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        CojiApplication.SCREEN_WIDTH = size.x;
        CojiApplication.SCREEN_HEIGHT = size.y;
        Log.d(MainActivity.class.getSimpleName(),"SCREEN WIDTH: "+size.x);
        Log.d(MainActivity.class.getSimpleName(),"SCREEN HEIGHT: "+size.y);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density  = metrics.density;
        int densityDpi = metrics.densityDpi;

        // Scales by the longer screen side over dpi: 1920 px at 480 dpi gives 0.2676 × 4 ≈ 1.07,
        // and the check below snaps that to 1.0 because it is within 0.1.
        Settings.scaleRatio = 0.26755852f * (metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels) / densityDpi;
        Settings.density = density;
        if(Math.abs(Settings.scaleRatio-1.0f) < 0.1f){
            Settings.scaleRatio = 1.0f;
        }

        FragmentHelper.switchFragment(getSupportFragmentManager(), new SplashFragment(), R.id.view_id_content, false);

        BluetoothAdapter.getDefaultAdapter();

        SimpleAudioPlayer.getInstance().setActivityContext(this);

    }

    @Override
    public void onStop(){
        super.onStop();
        for(CojiRobot robot : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
            robot.disconnect();
        }
        System.exit(0);
    }

    protected void onResume(){
        super.onResume();
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onDestroy(){
        super.onDestroy();
        for(CojiRobot robot : CojiRobotFinder.getInstance().getmCojiRobotConnectedList()){
            robot.disconnect();
        }
        BluetoothRobot.unbindBluetoothLeService(this);
        System.exit(0);
    }

    @Override
    public void onBackPressed() {

        // Clears the fragment back stack through FragmentHelper before the default back handling
        // runs.
        if (getSupportFragmentManager() != null) {
            FragmentHelper.clearAllBackStackFragments(getSupportFragmentManager());
        }

        super.onBackPressed();
    }
}
