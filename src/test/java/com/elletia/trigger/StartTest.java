package com.elletia.trigger;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchSendsEnterForeground() {
        UnityPlayer.messages.clear();
        Robolectric.buildActivity(MworldSdkMainActivity.class).setup();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.toString(),
                UnityPlayer.messages.contains("AppStart UnityCall_EnterForegroundCallback 0"));
    }
}
