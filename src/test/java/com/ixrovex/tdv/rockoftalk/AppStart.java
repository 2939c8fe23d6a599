package com.ixrovex.tdv.rockoftalk;

import android.app.Activity;

import com.ixrovex.tdv.rockoftalk.activities.OnBoardingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * The app's start on Robolectric, its host here: starts the stand-in servers from stubs/, points the app at
 * them, sends the launcher intent to SplashScreenActivity and then does only what the host does (AppDriver):
 * runs the main looper, grants the permissions the app asks for (as a user tapping Allow), starts each
 * activity the app starts and hands results back to the one that asked. For each screen it prints the
 * activity class and the texts it shows and saves a PNG under target/screens/. It stops when the app waits
 * for the user: on a first run, the terms of OnBoardingActivity.
 * Run: mvn -B -o test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private AppDriver driver;

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @After
    public void end() {
        if (driver != null) {
            driver.finish();
        }
    }

    @Test
    public void start() throws Exception {
        driver = new AppDriver(true);
        Activity waiting = driver.launch(AppDriver.launcherIntent());
        assertEquals(OnBoardingActivity.class, waiting.getClass());
    }
}
