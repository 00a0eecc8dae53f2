/*
 * Checks the app start. App.splash runs SplashActivity's init, which raises AdLog.actCount by one
 * and copies AddCharLog.char26Name into the 26th base character name. The splash starts nothing
 * until App.afterSplash moves it on, after which it opens TitleActivity and finishes.
 */
package jp.gr.java_conf.natnag.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLoadsTheLogsThenOpensTheTitleScreen() {
        long starts = AdLog.actCount;
        SplashActivity splash = App.splash();

        assertEquals(starts + 1, AdLog.actCount);
        assertEquals(AddCharLog.char26Name, BaseLogStatus.stageMsgNames[25]);
        // Nothing is started during init, so the title screen waits for App.afterSplash.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = App.afterSplash(splash);
        assertEquals(TitleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
