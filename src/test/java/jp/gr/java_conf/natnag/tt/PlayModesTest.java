/*
 * Robolectric tests of million mode and the 30-second mode, run through the same App and Play
 * helpers as level mode. Million mode counts zanTapCnt2 down by funaCnt per touch, and reaching
 * zero raises funaCnt, sets the next goal to funaCnt million and pays coins. The 30-second mode
 * counts touches over 900 frames, adds 100 for a full gauge and keeps the best in second30.
 */
package jp.gr.java_conf.natnag.tt;

import static org.junit.Assert.assertEquals;

import android.view.View;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Million mode (MODE 2) and 30-second mode (MODE 3). */
@RunWith(RobolectricTestRunner.class)
public class PlayModesTest {

    @Before
    public void start() {
        Play.start();
    }

    @Test
    public void clearingAMillionRaisesFunaCntSetsTheNextMillionAndPays() throws Exception {
        // Each touch costs funaCnt, 3 here: 6 goes to 3, then to 0, which clears.
        BaseLogStatus.funaCnt = 3;
        BaseLogStatus.zanTapCnt2 = 6;
        long coins = BaseLogStatus.getAllCoins();
        long views = AdLog.viewCnt;
        PlayActivity act = App.play(PlayMain.MODE_MILL);

        App.tap(1, 100, 200);
        assertEquals(3, BaseLogStatus.zanTapCnt2);
        App.tap(1, 100, 200);
        assertEquals(4, BaseLogStatus.funaCnt);
        // The raised funaCnt of 4 gives the next goal of 4 * 1000000.
        assertEquals(4000000L, BaseLogStatus.zanTapCnt2);
        assertEquals(View.VISIBLE, Play.popup(act).getVisibility());
        assertEquals(" Million Taps", App.text(act, R.id.dlgTitle));
        assertEquals("Next goal: 4 million taps", App.text(act, R.id.tv_comp_tapna));
        assertEquals("4,000,000", App.text(act, R.id.tv_next_tapna));
        assertEquals("[3 Million Taps] Cleared! Next goal: 4 million taps — keep it up!",
                App.text(act, R.id.res_msg1));
        assertEquals(views + 1, AdLog.viewCnt);
        assertEquals("＋500", App.text(act, R.id.tv_comp_coin));
        assertEquals("coins credited, against the ＋500 shown", coins + 500, BaseLogStatus.getAllCoins());
    }

    @Test
    public void atOneHundredMillionsTheGoalStops() throws Exception {
        // At funaCnt 100, one touch of 100 clears, but funaCnt and the goal stay at 100 million.
        BaseLogStatus.funaCnt = 100;
        BaseLogStatus.zanTapCnt2 = 100;
        PlayActivity act = App.play(PlayMain.MODE_MILL);
        App.tap(1, 100, 200);
        assertEquals(100, BaseLogStatus.funaCnt);
        assertEquals("Next goal: 100 million taps（MAX）", App.text(act, R.id.tv_comp_tapna));
    }

    @Test
    public void thirtySecondsCountDownAndAHigherScoreIsTheNewBestToShare() throws Exception {
        BaseLogStatus.second30 = 3;
        PlayActivity act = App.play(PlayMain.MODE_30SE);
        App.tap(5, 100, 200); // 900 frames: this one, 898, then the last
        Play.frames(898);
        assertEquals(PlayMain.STATUS_PLAY, PlayMain.status);
        assertEquals(View.GONE, Play.popup(act).getVisibility());

        Play.frames(1);
        assertEquals(PlayMain.STATUS_RES, PlayMain.status);
        // 5 beats the best of 3, so it is stored and offered for sharing; the reload proves it was
        // saved.
        assertEquals(5, BaseLogStatus.second30);
        assertEquals("30-Second Challenge", App.text(act, R.id.dlgTitle));
        assertEquals("5", App.text(act, R.id.tv_now_res));
        assertEquals(View.VISIBLE, Play.shown(act, R.id.rl_share));
        assertEquals("[30-Second Challenge] New record! Taps: 5", App.text(act, R.id.tv_share_base));
        BaseLogStatus.second30 = 0;
        BaseLogStatus.load(320);
        assertEquals(5, BaseLogStatus.second30);
    }

    @Test
    public void aFullGaugeAddsOneHundredAndAnEqualScoreIsNoRecord() throws Exception {
        // 201 touches plus the gauge's 100 equal the best of 301, so there is no new record, no
        // toast, and the share row stays hidden.
        BaseLogStatus.second30 = 301;
        int toasts = ShadowToast.shownToastCount();
        PlayActivity act = App.play(PlayMain.MODE_30SE);
        App.tap(198, 100, 200);
        App.tap(3, 100, 200);
        Play.frames(898);

        assertEquals(PlayMain.STATUS_RES, PlayMain.status);
        assertEquals("201 taps + 100", "301", App.text(act, R.id.tv_now_res));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(301, BaseLogStatus.second30);
        assertEquals("301", App.text(act, R.id.tv_top_res));
        assertEquals(View.GONE, Play.shown(act, R.id.rl_share));
    }
}
