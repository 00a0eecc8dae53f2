/*
 * Tests the rules kept by the static log classes: saving and reloading, coin spending, the timed
 * item, level totals, boxes, achievement flags and omake stages. Each test starts from
 * SplashActivity's init. Running App.splash again plays the part of the next app start. The
 * helpers coins and limitIn come from ShopActivityTest.
 */
package jp.gr.java_conf.natnag.tt;

import static jp.gr.java_conf.natnag.tt.ShopActivityTest.coins;
import static jp.gr.java_conf.natnag.tt.ShopActivityTest.limitIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import jp.gr.java_conf.natnag.tt.log.AchiLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.BoxLog;
import jp.gr.java_conf.natnag.tt.log.EtcLog;
import jp.gr.java_conf.natnag.tt.log.ReviewLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BaseLogStatus, BoxLog, AchiLog, ReviewLog and EtcLog, after SplashActivity's init. */
@RunWith(RobolectricTestRunner.class)
public class LogRulesTest {

    @Before
    public void start() {
        App.splash();
    }

    @Test
    public void theNextStartLoadsWhatTheLogsSaved() {
        BaseLogStatus.stageCnta[3] = 9;
        coins(12);
        BaseLogStatus.shopCoinMV = 5;
        BaseLogStatus.save();
        // Setting the box count to 0 first means addBox(4) leaves exactly 4 to be saved.
        BoxLog.nowcnt = 0;
        BoxLog.addBox(4);
        // Clearing the flag before setting it makes the set a fresh one, so achig[2] is captured
        // with this item counted.
        AchiLog.delFlg(3, 2);
        AchiLog.setFlg(3, 2);
        int achieved = AchiLog.achig[2];
        ReviewLog.viewCnt = 6;
        ReviewLog.sinceNoViewFlg = true;
        ReviewLog.save();
        EtcLog.ver = 12;
        EtcLog.etc = "note";
        EtcLog.save();

        // Every field is overwritten in memory, so the checks after App.splash pass only if the
        // init reloads what was saved.
        BaseLogStatus.shopCoinMV = 0;
        BaseLogStatus.stageCnta[3] = 1;
        BoxLog.nowcnt = 0;
        AchiLog.achi[2][1] = 0;
        AchiLog.achig[2] = 0;
        ReviewLog.viewCnt = 0;
        ReviewLog.sinceNoViewFlg = false;
        EtcLog.ver = 0;
        EtcLog.etc = "";
        App.splash();

        // getAllCoins counts the 12 from coins plus the 5 held in shopCoinMV.
        assertEquals(17, BaseLogStatus.getAllCoins());
        assertEquals(5, BaseLogStatus.shopCoinMV);
        assertEquals(9, BaseLogStatus.stageCnta[3]);
        assertEquals(4, BoxLog.nowcnt);
        assertEquals(1, AchiLog.achi[2][1]);
        assertEquals(achieved, AchiLog.achig[2]);
        assertEquals(6, ReviewLog.viewCnt);
        assertTrue(ReviewLog.sinceNoViewFlg);
        assertEquals(12, EtcLog.ver);
        assertEquals("note", EtcLog.etc);
    }

    @Test
    public void coinsAreSpentFromTheHeldBackPartFirstAndRefusedWhenShort() {
        // The 20 from coins plus 10 in shopCoinMV make 30. decCoin(4) takes its coins from
        // shopCoinMV first, which leaves 6 there and 26 in all.
        coins(20);
        BaseLogStatus.shopCoinMV = 10;
        assertTrue(BaseLogStatus.decCoin(4));
        assertEquals(6, BaseLogStatus.shopCoinMV);
        assertEquals(26, BaseLogStatus.getAllCoins());

        // Asking for 27 when 26 are held is refused, and neither part changes.
        assertFalse(BaseLogStatus.isCoin(27));
        assertFalse(BaseLogStatus.decCoin(27));
        assertEquals(6, BaseLogStatus.shopCoinMV);
        assertEquals(26, BaseLogStatus.getAllCoins());

        assertTrue(BaseLogStatus.decCoin(26));
        assertEquals(0, BaseLogStatus.shopCoinMV);
        assertEquals(0, BaseLogStatus.getAllCoins());
    }

    @Test
    public void timeItemRunsUpToItsEndMinuteAndShowsItsEndTime() {
        // itemlimitYtime is a yyyyMMddHHmm number. The clock minute may roll over during the call,
        // so the end is bounded between five minutes from before the call and five minutes from
        // after it.
        long from = limitIn(5);
        BaseLogStatus.itemBusharAdd = 0;
        BaseLogStatus.itemEffectSet(5);
        assertTrue(BaseLogStatus.itemlimitYtime >= from && BaseLogStatus.itemlimitYtime <= limitIn(5));
        assertEquals(1, BaseLogStatus.itemBusharAddGet());

        long now;
        int active;
        // The loop repeats if the minute changed during a pass, so the end minute really equals
        // the current minute when it is read. An item is still active in its end minute and has
        // stopped one minute later.
        do {
            now = limitIn(0);
            BaseLogStatus.itemlimitYtime = now;
            active = BaseLogStatus.itemBusharAddGet();
        } while (now != limitIn(0));
        assertEquals(1, active);
        BaseLogStatus.itemlimitYtime = limitIn(-1);
        assertEquals(0, BaseLogStatus.itemBusharAddGet());

        BaseLogStatus.itemlimitYtime = 202401020304L;
        assertEquals("2024/01/02 03:04", BaseLogStatus.getItemEndTime());
        // An end of 0, meaning no item, gives the empty text.
        BaseLogStatus.itemlimitYtime = 0;
        assertEquals("", BaseLogStatus.getItemEndTime());
    }

    @Test
    public void levelsCountFromOneAndMinLv25LeavesOutTheLastCharacter() {
        Arrays.fill(BaseLogStatus.stageCnta, 5);
        BaseLogStatus.stageCnta[7] = 12;
        BaseLogStatus.stageCnta[25] = 1;
        // Each level is the count minus 1. Twenty-four characters at count 5 give 4 each,
        // character 8 at count 12 gives 11 and character 26 at count 1 gives 0, so the total is 96
        // + 11 = 107.
        assertEquals(24 * 4 + 11, BaseLogStatus.getTotalLevel());
        assertEquals(11, BaseLogStatus.getMaxLevel());
        // The minimum covers the first 25 characters only. Character 26 at level 0 does not pull
        // it down, but character 25 at level 0 does.
        assertEquals(4, BaseLogStatus.setMinLv25());
        assertEquals(4, BaseLogStatus.minLv25);

        BaseLogStatus.stageCnta[24] = 1;
        assertEquals(0, BaseLogStatus.setMinLv25());
        assertEquals(0, BaseLogStatus.minLv25);
    }

    @Test
    public void boxesAreUsedOnlyWhenHeldAndConvertedUpToWhatIsHeld() {
        BoxLog.nowcnt = 0;
        BoxLog.getcnt = 0;
        BoxLog.usecnt = 0;
        BoxLog.cnvcnt = 0;
        BoxLog.addBox(5);
        // Using 6 boxes with only 5 held is refused and leaves the count alone.
        assertFalse(BoxLog.useBox(6));
        assertEquals(5, BoxLog.nowcnt);
        assertTrue(BoxLog.useBox(2));
        assertEquals(3, BoxLog.nowcnt);
        assertEquals(2, BoxLog.usecnt);

        // cnvBox converts at most what is held and returns how many it converted. With 3 held,
        // asking for 2 converts 2, then asking for 5 converts the last 1, and after that nothing
        // is left to convert. getcnt still counts all 5 boxes ever added.
        assertEquals(2, BoxLog.cnvBox(2));
        assertEquals(1, BoxLog.cnvBox(5));
        assertEquals(0, BoxLog.cnvBox(1));
        assertEquals(0, BoxLog.nowcnt);
        assertEquals(3, BoxLog.cnvcnt);
        assertEquals(5, BoxLog.getcnt);
    }

    @Test
    public void achievementFlagsCountEachItemOnce() {
        Arrays.fill(AchiLog.achi[4], 0);
        AchiLog.achig[4] = 0;
        // setFlg(5, 3) stores into achi[4][2], and calling it twice counts the item once. Clearing
        // a flag twice, or clearing one that was never set, takes nothing more off achig.
        AchiLog.setFlg(5, 3);
        AchiLog.setFlg(5, 3);
        AchiLog.setFlg(5, 10);
        assertEquals(2, AchiLog.achig[4]);
        assertEquals(1, AchiLog.achi[4][2]);
        AchiLog.delFlg(5, 3);
        AchiLog.delFlg(5, 3);
        AchiLog.delFlg(5, 4);
        assertEquals(1, AchiLog.achig[4]);
        assertEquals(0, AchiLog.achi[4][2]);
        // After load, achig[4] is back to 1, so a count written only in memory does not survive
        // the load.
        AchiLog.achig[4] = 7;
        AchiLog.load();
        assertEquals(1, AchiLog.achig[4]);
    }

    @Test
    public void omakeStagesStepOneAtATimeAndStageThreePays200Once() {
        Arrays.fill(AchiLog.omakeflg, 0);
        coins(0);
        // A stage is accepted only when it is one past the current stage, so stage 2 is ignored
        // while at stage 0.
        AchiLog.setOmake(1, 2);
        assertEquals(0, AchiLog.getOmake(1));
        AchiLog.setOmake(1, 1);
        // The text is the first part plus the stage number, then the second part at stage 1 or the
        // third part at stage 2. At stage 3 only the first part and its number are left.
        assertEquals("a1b1", AchiLog.getCampMsg("a", "b", "c"));
        AchiLog.setOmake(1, 2);
        assertEquals("a1c1", AchiLog.getCampMsg("a", "b", "c"));
        AchiLog.setOmake(1, 3);
        // Reaching stage 3 twice pays 200 coins only once, as the coin count going from 0 to 200
        // shows.
        AchiLog.setOmake(1, 3);
        assertEquals(3, AchiLog.getOmake(1));
        assertEquals(200, BaseLogStatus.getAllCoins());
        assertEquals("a1", AchiLog.getCampMsg("a", "b", "c"));
        // Clearing the flag in memory and then reloading shows that setOmake stored stage 3.
        AchiLog.omakeflg[0] = 0;
        AchiLog.load();
        assertEquals(3, AchiLog.getOmake(1));
    }
}
