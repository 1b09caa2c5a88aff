package com.cyvetro.coji;

import com.cyvetro.bluetoothrobotcontrollib.coji.CojiRobotFinder;
import com.cyvetro.coji.data.CojiConfig;
import com.cyvetro.coji.fragment.CojiScanFragment;
import com.cyvetro.coji.fragment.MainMenuFragment;
import com.cyvetro.coji.fragment.SplashFragment;
import com.cyvetro.coji.utils.CojiPlayer;
import com.cyvetro.coji.utils.Settings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartJobsTest extends AppTestBase {
    @Test
    public void j1SplashStoresDefaultVolumesAndStartOpensScan() {
        startApp();
        assertTrue(screen() instanceof SplashFragment);
        assertEquals(7, Settings.getInteger(activity, CojiConfig.SETTING_APP_VOLUME));
        assertEquals(7, Settings.getInteger(activity, CojiConfig.SETTING_SFX_VOLUME));
        click(R.id.btn_start);
        assertTrue(screen() instanceof CojiScanFragment);
    }

    @Test
    public void j3TappingTheRobotConnectsAndOpensTheMenu() {
        connect();
        assertTrue(screen() instanceof MainMenuFragment);
        assertSame(CojiPlayer.getInstance().getPlayerCoji(), CojiRobotFinder.getInstance().getmCojiRobotConnectedList().get(0));
    }
}
