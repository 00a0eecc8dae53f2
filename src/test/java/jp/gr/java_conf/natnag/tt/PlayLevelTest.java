/*
 * Robolectric tests of level mode, where each touch lowers the selected character's taps left and
 * reaching zero clears the stage. A clear raises stageCnta, sets the next target to stage * 10 +
 * 100 (one test shows it stopping at one billion), pays coins and shows the result dialog with
 * Next, Share and Finish. AddChar2Log.selCharGroup 1 plays from AddCharLog and 2 from AddChar2Log,
 * each at slot selChar - 1; the other tests use the base log's slot 0. Further tests cover the
 * touch cost, bonus taps from sound runs, the back-key dialog and saving on pause, which they
 * check by zeroing a field and reloading it.
 */
package jp.gr.java_conf.natnag.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Level mode (MODE 1): the stage count, the clear, leaving and the back key. */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

    @Before
    public void start() {
        Play.start();
    }

    @Test
    public void touchesClearTheStageWhichRaisesTheLevelPaysAndOffersTheNextStage() throws Exception {
        // Stage 4 with 3 taps left: two touches leave 1, and the third clears, making the stage 5
        // and the next target 5 * 10 + 100 = 150.
        BaseLogStatus.stageCnta[0] = 4;
        BaseLogStatus.zanTapCnta[0] = 3;
        long coins = BaseLogStatus.getAllCoins();
        long views = AdLog.viewCnt;
        PlayActivity act = App.play(PlayMain.MODE_REAR);

        App.tap(2, 100, 200);
        assertEquals(1, BaseLogStatus.zanTapCnta[0]);
        assertEquals(View.GONE, Play.popup(act).getVisibility());

        App.tap(1, 100, 200);
        assertEquals(5, BaseLogStatus.stageCnta[0]);
        assertEquals(5 * 10 + 100, BaseLogStatus.zanTapCnta[0]);
        // Online, a clear pays two coins and counts one ad view; the offline test gets one coin
        // and no view.
        assertEquals(coins + 2, BaseLogStatus.getAllCoins());
        assertEquals(views + 1, AdLog.viewCnt);
        assertEquals(View.VISIBLE, Play.popup(act).getVisibility());
        assertEquals("Level cleared!", App.text(act, R.id.dlgTitle));
        assertEquals("4(+1)", App.text(act, R.id.stage_comp_cm));
        assertEquals("＋2", App.text(act, R.id.tv_comp_coin));
        assertEquals("150", App.text(act, R.id.tv_next_tapna));
        assertEquals("[Level:4] Cleared! " + BaseLogStatus.stageMsgNames[0] + " says thank you!",
                App.text(act, R.id.res_msg1));

        App.tap(5, 100, 200); // the result holds play
        assertEquals(150, BaseLogStatus.zanTapCnta[0]);

        // Next hides the dialog; after the load frames, 150 touches clear stage 5, and the label
        // shows the stage just cleared plus one.
        Play.click(act, "Next");
        assertEquals(View.GONE, Play.popup(act).getVisibility());
        Play.frames(2); // the next stage loads, then plays
        App.tap(150, 100, 200);
        assertEquals(6, BaseLogStatus.stageCnta[0]);
        assertEquals("5(+1)", App.text(act, R.id.stage_comp_cm));

        Play.click(act, "Finish");
        assertTrue(act.isFinishing());
        // Finishing also resets PlayMain.mode to -1.
        assertEquals(-1, PlayMain.mode);
    }

    @Test
    public void eachTouchCostsFunaCntPlusTheActiveItemsBonus() throws Exception {
        // Each touch costs funaCnt, here 3, from the 100000 taps that a fresh stage is seen to
        // start with: two touches take 6.
        BaseLogStatus.funaCnt = 3;
        App.play(PlayMain.MODE_REAR);
        App.tap(2, 100, 200);
        assertEquals(100000 - 2 * 3, BaseLogStatus.zanTapCnta[0]);

        // A limit far ahead in yyyyMMddHHmm form keeps the item active, so itemBusharAdd raises
        // the cost to 4 a touch: 6 + 8 off in all.
        BaseLogStatus.itemlimitYtime = 999912312359L;
        BaseLogStatus.itemBusharAdd = 1;
        App.tap(2, 100, 200);
        assertEquals(100000 - 6 - 2 * 4, BaseLogStatus.zanTapCnta[0]);
    }

    @Test
    public void soundsFourteenToSixteenInARowPayBonusTapsOnTheNextTouch() throws Exception {
        BaseLogStatus.stageCnta[0] = 61; // above level 60 there are 16 sounds
        App.play(PlayMain.MODE_REAR);
        // (99999 / 100 + area + 1 + 61) % 16 + 1: areas 8, 9 and 10 give sounds 14, 15 and 16.
        App.tap(1, 260, 100);
        App.tap(1, 40, 180);
        App.tap(1, 120, 180);
        App.tap(1, 120, 180);
        App.idle();
        // The toast arrives after the fourth touch; the fifth touch then takes its own 1 plus the
        // 10 bonus.
        assertEquals("おまけタップ:10", ShadowToast.getTextOfLatestToast());
        App.tap(1, 120, 180);
        assertEquals(100000 - 5 - 10, BaseLogStatus.zanTapCnta[0]);
    }

    @Test
    public void addedCharactersCountLevelAndSaveInTheirOwnLog() throws Exception {
        // Each added log keeps its own stage and taps at slot selChar - 1: slot 2 for AddCharLog
        // and slot 4 for AddChar2Log.
        AddCharLog.selChar = 3;
        AddCharLog.stageCnta[2] = 2;
        AddCharLog.zanTapCnta[2] = 2;
        AddChar2Log.selChar = 5;
        AddChar2Log.stageCnta[4] = 7;
        AddChar2Log.zanTapCnta[4] = 2;
        long base = BaseLogStatus.zanTapCnta[0];

        // Group 1 plays from AddCharLog; two touches clear its stage 2, and reloading after
        // zeroing shows that stage 3 and target 130 were saved.
        AddChar2Log.selCharGroup = 1;
        App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        assertEquals(1, AddCharLog.zanTapCnta[2]);
        App.tap(1, 100, 200);
        AddCharLog.stageCnta[2] = 0;
        AddCharLog.load();
        assertEquals(3, AddCharLog.stageCnta[2]);
        assertEquals(3 * 10 + 100, AddCharLog.zanTapCnta[2]);

        // Group 2 does the same in AddChar2Log, stage 7 to 8, while the base log's slot 0 stays as
        // it was.
        AddChar2Log.selCharGroup = 2;
        App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        assertEquals(1, AddChar2Log.zanTapCnta[4]);
        App.tap(1, 100, 200);
        AddChar2Log.stageCnta[4] = 0;
        AddChar2Log.load();
        assertEquals(8, AddChar2Log.stageCnta[4]);
        assertEquals(8 * 10 + 100, AddChar2Log.zanTapCnta[4]);
        assertEquals(base, BaseLogStatus.zanTapCnta[0]);
    }

    @Test
    public void offlineClearPaysOnlyTheStageCoinAndTheNextTargetStopsAtOneBillion() throws Exception {
        Play.offline();
        // Clearing into stage 99999996 would give 99999996 * 10 + 100 = 1000000060 as the next
        // target; the clear stores 1000000000 instead.
        BaseLogStatus.stageCnta[0] = 99999995;
        BaseLogStatus.zanTapCnta[0] = 1;
        long coins = BaseLogStatus.getAllCoins();
        long views = AdLog.viewCnt;
        PlayActivity act = App.play(PlayMain.MODE_REAR);

        App.tap(1, 100, 200);
        assertEquals(99999996, BaseLogStatus.stageCnta[0]);
        assertEquals(1000000000L, BaseLogStatus.zanTapCnta[0]);
        assertEquals(coins + 1, BaseLogStatus.getAllCoins());
        assertEquals(views, AdLog.viewCnt);
        assertEquals("＋1", App.text(act, R.id.tv_comp_coin));
    }

    /**
     * A full back-key press, down then up, as the activity receives it.
     */
    private static void back(PlayActivity act) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backShowsTheFinishDialogWhoseCancelResumesAndWhoseFinishEnds() throws Exception {
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        back(act);
        assertEquals(View.VISIBLE, Play.popup(act).getVisibility());
        assertFalse(act.isFinishing());

        Play.click(act, "Cancel");
        assertEquals(View.GONE, Play.popup(act).getVisibility());
        assertFalse(act.isFinishing());
        // After Cancel, play goes on: a touch takes 100000 to 99999.
        App.tap(1, 100, 200);
        assertEquals(99999, BaseLogStatus.zanTapCnta[0]);

        back(act);
        Play.click(act, "Finish");
        assertTrue(act.isFinishing());
    }

    @Test
    public void backOverTheResultDialogKeepsItsNextButtonTheWayOn() throws Exception {
        BaseLogStatus.zanTapCnta[0] = 1;
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        // Back while the result shows keeps the result title, and Next still loads stage 2, whose
        // target of 120 one touch lowers to 119.
        back(act);
        assertEquals("Level cleared!", App.text(act, R.id.dlgTitle));

        Play.click(act, "Next");
        Play.frames(2);
        App.tap(1, 100, 200);
        assertEquals(2 * 10 + 100 - 1, BaseLogStatus.zanTapCnta[0]);
    }

    @Test
    public void leavingPlaySavesThePlayedCharactersCount() throws Exception {
        // Saved first so the stored value is known; one touch and the pause must store 4999, which
        // load(320) reads back after the field is zeroed.
        BaseLogStatus.zanTapCnta[0] = 5000;
        BaseLogStatus.save();
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);

        Play.pause(act);
        BaseLogStatus.zanTapCnta[0] = 0;
        BaseLogStatus.load(320);
        assertEquals(4999, BaseLogStatus.zanTapCnta[0]);
    }

    @Test
    public void leavingThroughTheBackDialogsFinishSavesTheCountToo() throws Exception {
        BaseLogStatus.zanTapCnta[0] = 5000;
        BaseLogStatus.save();
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        // Finish from the back dialog, then pause; the touch before Back must still reach storage.
        back(act);
        Play.click(act, "Finish");

        Play.pause(act);
        BaseLogStatus.zanTapCnta[0] = 0;
        BaseLogStatus.load(320);
        assertEquals("the touch before Back, Finish", 4999, BaseLogStatus.zanTapCnta[0]);
    }

    @Test
    public void leavingSavesTheLogOfTheGroupAndMode() throws Exception {
        // 500 is saved in each log, so 499 after one touch shows which log the pause wrote.
        AddCharLog.selChar = 1;
        AddCharLog.zanTapCnta[0] = 500;
        AddCharLog.save();
        AddChar2Log.selChar = 1;
        AddChar2Log.zanTapCnta[0] = 500;
        AddChar2Log.save();
        BaseLogStatus.zanTapCnt2 = 500;
        BaseLogStatus.save();

        AddChar2Log.selCharGroup = 1;
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        Play.pause(act);
        AddCharLog.load();
        assertEquals(499, AddCharLog.zanTapCnta[0]);

        AddChar2Log.selCharGroup = 2;
        act = App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        Play.pause(act);
        AddChar2Log.load();
        assertEquals(499, AddChar2Log.zanTapCnta[0]);
        assertEquals(2, AddChar2Log.selCharGroup);

        // Million mode writes the base log's zanTapCnt2 instead.
        act = App.play(PlayMain.MODE_MILL);
        App.tap(1, 100, 200);
        Play.pause(act);
        BaseLogStatus.zanTapCnt2 = 0;
        BaseLogStatus.load(320);
        assertEquals(499, BaseLogStatus.zanTapCnt2);
    }
}
