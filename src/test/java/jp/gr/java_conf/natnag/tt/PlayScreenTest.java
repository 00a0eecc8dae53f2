/*
 * Robolectric tests of the play screen around the game: the sound icon near 295,25, the result's
 * Share button, the ad banners chosen by locale and connection, and the nend callbacks that
 * PlayActivity handles. Tests drive the activity with the App and Play helpers. They then inspect
 * BaseLogStatus, AdLog and FriendLog fields, started intents and toasts.
 */
package jp.gr.java_conf.natnag.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;

import net.nend.android.NendAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The play screen's sound icon, sharing and ads. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    @Before
    public void start() {
        Play.start();
    }

    @Test
    public void theSoundIconTogglesSoundAndSavesIt() throws Exception {
        App.play(PlayMain.MODE_REAR);
        // A touch on the icon turns sound off and saves it: load(320) brings back false over a
        // field set to true.
        App.tap(1, 295, 25);
        assertFalse(BaseLogStatus.soundFlg);
        BaseLogStatus.soundFlg = true;
        BaseLogStatus.load(320);
        assertFalse(BaseLogStatus.soundFlg);
    }

    @Test
    public void theIconTogglesOnceAFrameOnlyStrictlyInsideAndNotInMannerMode() throws Exception {
        App.play(PlayMain.MODE_REAR);
        // Two touches still leave sound off, so the icon toggles at most once here.
        App.tap(2, 295, 25);
        assertFalse(BaseLogStatus.soundFlg);

        // Touches 20 units left, right, above and below the centre must not toggle it.
        Play.queue(1, 275, 25);
        Play.queue(1, 315, 25);
        Play.queue(1, 295, 5);
        App.tap(1, 295, 45);
        assertFalse(BaseLogStatus.soundFlg);

        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // With the ringer silent, a touch on the icon leaves soundFlg false.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        App.play(PlayMain.MODE_REAR);
        App.tap(1, 295, 25);
        assertFalse(BaseLogStatus.soundFlg);
    }

    @Test
    public void sharingSendsTheResultOnlineAndOfflineShowsTheToast() throws Exception {
        BaseLogStatus.zanTapCnta[0] = 1;
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        Play.click(act, "Share");
        // Online, Share starts a chooser wrapping a plain-text SEND intent that carries the result
        // message, the store link and the tags.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Tap Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Tap Game [Level:1] Cleared! " + BaseLogStatus.stageMsgNames[0] + " says thank you!"
                + " https://play.google.com/store/apps/details?id=jp.gr.java_conf.natnag.tt #tapgame @tapgame",
                send.getStringExtra(Intent.EXTRA_TEXT));

        Play.offline();
        BaseLogStatus.zanTapCnta[0] = 1;
        act = App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        Play.click(act, "Share");
        // Offline, nothing is started and a toast says so.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());
    }

    private static View ad(PlayActivity act, int layout) {
        // Returns the ad container's first child, or null when no ad view was added.
        ViewGroup g = act.findViewById(layout);
        return g.getChildCount() == 0 ? null : g.getChildAt(0);
    }

    @Test
    @Config(qualifiers = "ja")
    public void japanesePutsANendBannerBelowOtherLocalesShowTheAdMobHeader() throws Exception {
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        // Under ja, a nend banner goes into ad_layout_b and the header stays hidden.
        assertTrue(ad(act, R.id.ad_layout_b) instanceof NendAdView);
        assertEquals(View.GONE, Play.shown(act, R.id.header));

        // Switching to en for the next activity puts an AdMob AdView into ad_layout and shows the
        // header.
        RuntimeEnvironment.setQualifiers("en");
        act = App.play(PlayMain.MODE_REAR);
        assertNull(ad(act, R.id.ad_layout_b));
        assertTrue(ad(act, R.id.ad_layout) instanceof AdView);
        assertEquals(View.VISIBLE, Play.shown(act, R.id.header));
    }

    @Test
    @Config(qualifiers = "ja")
    public void offlineNoLocaleGetsABanner() throws Exception {
        // Offline, neither locale adds a banner, and en keeps the header hidden too.
        Play.offline();
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        assertNull(ad(act, R.id.ad_layout_b));

        RuntimeEnvironment.setQualifiers("en");
        act = App.play(PlayMain.MODE_REAR);
        assertNull(ad(act, R.id.ad_layout));
        assertEquals(View.GONE, Play.shown(act, R.id.header));
    }

    @Test
    @Config(qualifiers = "ja")
    public void nendCallbacksCountTheAdAndTheDaysFirstTapPushesTheFriendAndFillsTheGauge() throws Exception {
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        NendAdView nend = (NendAdView) ad(act, R.id.ad_layout_b);
        int y = Play.friendTop() + Play.FRIEND / 2;
        long views = AdLog.viewCnt;
        long clicks = AdLog.clickCnt;
        // A received ad counts as a view, and a click as a click.
        act.onReceiveAd(nend);
        assertEquals(views + 1, AdLog.viewCnt);

        Play.callFriend();
        // One hit lands on the friend before the click; the click fills busCnt to 200 and moves
        // the friend, so nine more hits at x 295 make the ten that catch it.
        App.tap(1, 375, y);
        act.onClick(nend);
        assertEquals(clicks + 1, AdLog.clickCnt);
        assertEquals(200, BaseLogStatus.busCnt);
        App.tap(9, 295, y);
        assertEquals("pushed from 348..349 to the right edge, 320 - 50", 1, FriendLog.friendCnt);

        BaseLogStatus.busCnt = 0;
        // A second click is still counted but leaves an empty gauge at 0.
        act.onClick(nend);
        assertEquals(clicks + 2, AdLog.clickCnt);
        assertEquals(0, BaseLogStatus.busCnt);
    }

    @Test
    @Config(qualifiers = "ja")
    public void anAdTapLeavesAFriendNotYetHitWhereItIs() throws Exception {
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        Play.callFriend();
        // With no hit yet, the ad tap leaves the friend at x 375, where ten hits catch it.
        act.onClick((NendAdView) ad(act, R.id.ad_layout_b));
        App.tap(10, 375, Play.friendTop() + Play.FRIEND / 2);
        assertEquals(1, FriendLog.friendCnt);
    }
}
