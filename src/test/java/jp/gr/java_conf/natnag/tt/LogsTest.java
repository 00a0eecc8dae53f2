/*
 * Tests the ad, added-character and friend logs, each starting from SplashActivity's init. They
 * check the daily ad reward, the random unlock draw and its texts, the counts and levels of
 * unlocked characters, the lines that a gathered friend gives, and a save followed by a load for
 * each log.
 */
package jp.gr.java_conf.natnag.tt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log classes that the first commit lacked, after SplashActivity's init. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Before
    public void start() {
        App.splash();
    }

    @Test
    public void adTapEarnsItsRewardOnceADay() {
        // A click date of 0 counts as no click yet. A second click on the same day earns nothing,
        // and a stored old date makes the reward due again.
        AdLog.clickYMD = 0;
        assertTrue(AdLog.adClick());
        assertFalse(AdLog.adClick());

        AdLog.clickYMD = 20000101;
        assertTrue(AdLog.adClick());
    }

    @Test
    public void randomDrawUnlocksALockedCharacterOrAnswersWithTheRepeatText() {
        Arrays.fill(AddCharLog.stageFlga, 0);
        // With every character locked, the draw unlocks the one in selChar, which is 1-based and
        // sits at stageFlga[sel - 1]. The result is its name in 【】 followed by the text for a new
        // character.
        String res = AddCharLog.setRandAddCharOn("NEW", "AGAIN");
        int sel = AddCharLog.selChar;
        assertEquals(1, AddCharLog.stageFlga[sel - 1]);
        assertEquals(1, AddCharLog.getAddCharCnt());
        assertEquals("【" + AddCharLog.stageMsgNames[sel - 1] + "】NEW", res);

        // With all of group 2 unlocked, the draw returns the repeat text and leaves selChar at 3.
        Arrays.fill(AddChar2Log.stageFlga, 1);
        AddChar2Log.selChar = 3;
        res = AddChar2Log.setRandAddCharOn("NEW", "AGAIN");
        assertTrue(res.startsWith("【") && res.endsWith("】AGAIN"));
        assertEquals(3, AddChar2Log.selChar);
    }

    @Test
    public void unlockedAndLockedCountsAndLevels() {
        Arrays.fill(AddCharLog.stageFlga, 0);
        // isAddChar is true once any character is unlocked, and isZanAddChar stays true while any
        // is still locked. Unlocking all 50 of group 2 makes it false.
        assertFalse(AddCharLog.isAddChar());
        assertTrue(AddCharLog.isZanAddChar());
        AddCharLog.stageFlga[39] = 1;
        assertTrue(AddCharLog.isAddChar());
        assertTrue(AddCharLog.isZanAddChar());
        Arrays.fill(AddChar2Log.stageFlga, 1);
        assertEquals(50, AddChar2Log.getAddCharCnt());
        assertFalse(AddChar2Log.isZanAddChar());

        Arrays.fill(AddCharLog.stageCnta, 1);
        AddCharLog.stageCnta[0] = 3;
        AddCharLog.stageCnta[39] = 5;
        // The levels are the counts minus 1, so (3 - 1) + (5 - 1) = 6 and the highest is 4.
        assertEquals(6, AddCharLog.getTotalLevelAdd());
        assertEquals(4, AddCharLog.getMaxLevel());
    }

    @Test
    public void tenGatheredFriendsGiveTheFriendDialogItsLines() {
        Arrays.fill(FriendLog.friendLv, 0);
        long total = FriendLog.totalFriendCnt;
        long atk = FriendLog.atk;

        // With every friend level at 0, entries 1 to 3 of the result read 1, 10 and 10, the friend
        // total rises by 1 and atk rises by 10. At level 1 the entries read 2, 20 and 30.
        String[] frd = FriendLog.getFriend();
        assertTrue(Arrays.asList(BaseLogStatus.stageMsgNames).contains(frd[0]));
        assertArrayEquals(new String[] {"1", "10", "10"}, Arrays.copyOfRange(frd, 1, 4));
        assertEquals(total + 1, FriendLog.totalFriendCnt);
        assertEquals(atk + 10, FriendLog.atk);

        Arrays.fill(FriendLog.friendLv, 1);
        frd = FriendLog.getFriend();
        assertArrayEquals(new String[] {"2", "20", "30"}, Arrays.copyOfRange(frd, 1, 4));
    }

    @Test
    public void eachLogLoadsWhatItSaved() {
        // Each block saves a value, overwrites it in memory and then loads, so each check passes
        // only when the value was stored.
        AdLog.peaceMedalCnt = 7;
        AdLog.save();
        AdLog.peaceMedalCnt = 0;
        AdLog.load();
        assertEquals(7, AdLog.peaceMedalCnt);

        AddCharLog.stageCnta[2] = 9;
        AddCharLog.zanTapCnta[2] = 190;
        AddCharLog.stageFlga[2] = 1;
        AddCharLog.char26Name = "Mine";
        AddCharLog.save();
        AddCharLog.stageCnta[2] = 1;
        AddCharLog.zanTapCnta[2] = 110;
        AddCharLog.stageFlga[2] = 0;
        AddCharLog.char26Name = "";
        AddCharLog.load();
        assertEquals(9, AddCharLog.stageCnta[2]);
        assertEquals(190, AddCharLog.zanTapCnta[2]);
        assertEquals(1, AddCharLog.stageFlga[2]);
        assertEquals("Mine", AddCharLog.char26Name);

        AddChar2Log.selCharGroup = 2;
        AddChar2Log.stageCnta[49] = 4;
        AddChar2Log.save();
        AddChar2Log.selCharGroup = 0;
        AddChar2Log.stageCnta[49] = 1;
        AddChar2Log.load();
        assertEquals(2, AddChar2Log.selCharGroup);
        assertEquals(4, AddChar2Log.stageCnta[49]);

        FriendLog.friendCnt = 6;
        FriendLog.friendLv[25] = 3;
        FriendLog.save();
        FriendLog.friendCnt = 0;
        FriendLog.friendLv[25] = 0;
        FriendLog.load();
        assertEquals(6, FriendLog.friendCnt);
        assertEquals(3, FriendLog.friendLv[25]);
    }
}
