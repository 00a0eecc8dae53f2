/*
 * Tests LoginLog's daily login counting and its gacha draw. start zeroes the login fields before
 * App.splash, so the init's load treats the run as a first start. It then sets base character 1 to
 * count 31, the lowest count at which the gacha is offered. login writes a set of fields, saves
 * them and loads them back, so load judges them against today. ymd and limitAt build the date
 * numbers that LoginLog uses. Because results depend on the current hour band, the time-sensitive
 * tests repeat their readings until the hour is the same before and after.
 */
package jp.gr.java_conf.natnag.tt;

import static jp.gr.java_conf.natnag.tt.ShopActivityTest.coins;
import static jp.gr.java_conf.natnag.tt.ShopActivityTest.limitIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.LoginLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginLogTest {

    @Before
    public void start() {
        LoginLog.startYMD = 0;
        LoginLog.totalLogin = 0;
        LoginLog.combLogin = 0;
        LoginLog.maxCombLogin = 0;
        LoginLog.befLoginYMD = 0;
        LoginLog.bonusFlg = false;
        LoginLog.loginCheatSend = false;
        LoginLog.gachaCheatSend = false;
        App.splash();
        Arrays.fill(BaseLogStatus.stageCnta, 1);
        BaseLogStatus.stageCnta[0] = 31;
        BaseLogStatus.itemlimitYtime = 0;
        LoginLog.befGachaYMD = 0;
        LoginLog.dayGachaCnt = 0;
        LoginLog.gacha1CoinCnt = 0;
        Arrays.fill(LoginLog.gachaNo, 0);
        // gachaNo[8] set to 1 marks the first-pull grant as already taken, so pulls in most tests
        // give ordinary prizes.
        LoginLog.gachaNo[8] = 1;
    }

    /**
     * Returns today shifted by the given number of days as a yyyyMMdd number, for example
     * 20240102.
     */
    private static long ymd(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
    }

    private static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** How many pulls the current hour band allows in a day. */
    private static int cap(int h) {
        // Hours 0 to 4 allow 1 pull, 5 to 9 allow 2, 10 to 13 allow 3, 14 to 18 allow 4 and 19 to
        // 23 allow 5.
        return h < 5 ? 1 : h < 10 ? 2 : h < 14 ? 3 : h < 19 ? 4 : 5;
    }

    /** Writes the login fields, then loads them as a start on today would. */
    private static void login(long start, long before, long total, long comb, long max) {
        LoginLog.startYMD = start;
        LoginLog.befLoginYMD = before;
        LoginLog.totalLogin = total;
        LoginLog.combLogin = comb;
        LoginLog.maxCombLogin = max;
        LoginLog.bonusFlg = false;
        LoginLog.save();
        LoginLog.load();
    }

    private static void assertCounts(long total, long comb, long max, boolean bonus) {
        assertEquals(total, LoginLog.totalLogin);
        assertEquals(comb, LoginLog.combLogin);
        assertEquals(max, LoginLog.maxCombLogin);
        assertEquals(bonus, LoginLog.bonusFlg);
    }

    @Test
    public void firstStartCountsDayOneWithTheBonusDue() {
        // A first start counts day 1 with the bonus due, but the streak and its maximum stay at 0.
        assertCounts(1, 0, 0, true);
        assertEquals(ymd(0), LoginLog.startYMD);
        assertEquals(ymd(0), LoginLog.befLoginYMD);
    }

    @Test
    public void newDayExtendsOrResetsTheStreakAndChecksTheCountAgainstTheDays() {
        LoginLog.dayGachaCnt = 3;
        // The last login was yesterday, so the total goes from 1 to 2, the streak and maximum
        // become 1, the bonus is due and the day's pull count resets.
        login(ymd(-1), ymd(-1), 1, 0, 0);
        assertCounts(2, 1, 1, true);
        assertEquals(ymd(0), LoginLog.befLoginYMD);
        assertEquals(0, LoginLog.dayGachaCnt);

        // The same day again changes nothing.
        LoginLog.bonusFlg = false;
        LoginLog.load();
        assertCounts(2, 1, 1, false);

        // The last login was two days ago, so the streak drops to 0 while the maximum of 4 stays.
        // The total still goes up and the bonus is due.
        login(ymd(-5), ymd(-2), 3, 2, 4);
        assertCounts(4, 0, 4, true);

        // More logins than days since the start: the counts are reset, no bonus.
        login(ymd(-1), ymd(-1), 2, 1, 1);
        assertCounts(0, 0, 0, false);
    }

    @Test
    public void dateGoneBackKeepsTheCountsAndIsReportedOnce() {
        for (int i = 0; i < 2; i++) {
            // The last login is dated tomorrow. The counts and that date are kept, no bonus is
            // given and the cheat flag is set. The second round finds the flag already set, so
            // only one LoginCheat report reaches the Tracker log.
            login(ymd(-3), ymd(1), 3, 2, 2);
            assertCounts(3, 2, 2, false);
            assertEquals(ymd(1), LoginLog.befLoginYMD);
            assertTrue(LoginLog.loginCheatSend);
        }
        long reports = ShadowLog.getLogsForTag("Tracker").stream().filter(l -> l.msg.contains("LoginCheat")).count();
        assertEquals(1, reports);
    }

    @Test
    public void streakBonusIsPaidOnceOnTopOfTheCoin() {
        coins(0);
        // With a streak of 10 and the bonus due, the first call pays 3 coins and a second call
        // pays none.
        LoginLog.combLogin = 10;
        LoginLog.bonusFlg = true;
        LoginLog.getLoginBonus();
        assertEquals(3, BaseLogStatus.getAllCoins());
        LoginLog.getLoginBonus();
        assertEquals(3, BaseLogStatus.getAllCoins());
    }

    @Test
    public void gachaCodesFollowLevelDateAndHourBand() {
        // A count of 30 is below the gacha's need, so it returns code 89 and the pull gives the
        // empty text.
        BaseLogStatus.stageCnta[0] = 30;
        assertEquals(89, LoginLog.isViewGacha());
        assertEquals("", LoginLog.doGacha());
        BaseLogStatus.stageCnta[0] = 31;

        // A last pull dated tomorrow gives code 99 and sets the gacha cheat flag.
        LoginLog.befGachaYMD = ymd(1);
        assertEquals(99, LoginLog.isViewGacha());
        assertTrue(LoginLog.gachaCheatSend);

        int h;
        int open;
        int full;
        String pull;
        // This takes the code with one pull left and the code with the band's cap reached, all
        // within one hour band. With one left the code is 10 plus the cap. At the cap it is 1
        // before 5 o'clock, the cap itself up to 18 o'clock and 0 from 19 o'clock. A pull at the
        // cap gives the empty text and leaves the count unchanged.
        do {
            h = hour();
            LoginLog.befGachaYMD = ymd(0);
            LoginLog.dayGachaCnt = cap(h) - 1;
            open = LoginLog.isViewGacha();
            LoginLog.dayGachaCnt = cap(h);
            full = LoginLog.isViewGacha();
            pull = LoginLog.doGacha();
        } while (h != hour());
        assertEquals(10 + cap(h), open);
        assertEquals(h < 5 ? 1 : h < 19 ? cap(h) : 0, full);
        assertEquals("", pull);
        assertEquals(cap(h), LoginLog.dayGachaCnt);
    }

    @Test
    public void pullWhileATimeItemRunsGivesACoin() {
        coins(0);
        // A pull while the item runs gives 1 coin, counted in gacha1CoinCnt and gachaNo[0]. The
        // day's count is set to the band's cap, and either hour read is accepted in case the band
        // changed. The gacha cheat flag is cleared.
        BaseLogStatus.itemEffectSet(60);
        LoginLog.gachaCheatSend = true;
        int h = hour();
        assertEquals("You got 1 coin.", LoginLog.doGacha());
        assertTrue(LoginLog.dayGachaCnt == cap(h) || LoginLog.dayGachaCnt == cap(hour()));
        assertEquals(ymd(0), LoginLog.befGachaYMD);
        assertFalse(LoginLog.gachaCheatSend);
        assertEquals(1, BaseLogStatus.getAllCoins());
        assertEquals(1, LoginLog.gacha1CoinCnt);
        assertEquals(1, LoginLog.gachaNo[0]);
    }

    @Test
    public void afterFiveCoinsInARowThePullIsATimePrize() throws Exception {
        coins(0);
        // Five coin pulls in a row make the next pull a prize. The message is compared with the
        // string resources msg_gacha1 to msg_gacha7, looked up by name through reflection. Prize k
        // starts the item for minutes[k], gives no coin and resets the coin streak.
        LoginLog.gacha1CoinCnt = 5;
        int[] minutes = {0, 2, 3, 5, 10, 30, 60, 1440};
        long t0 = System.currentTimeMillis();
        String msg = LoginLog.doGacha();
        long t1 = System.currentTimeMillis();
        int prize = 0;
        for (int k = 1; k <= 7; k++) {
            if (msg.equals(RuntimeEnvironment.getApplication().getString(R.string.class.getField("msg_gacha" + k).getInt(null)))) {
                prize = k;
            }
        }
        assertTrue(msg, prize > 0);
        assertEquals(1, LoginLog.gachaNo[prize]);
        assertEquals(0, LoginLog.gacha1CoinCnt);
        assertEquals(0, BaseLogStatus.getAllCoins());
        assertEquals(1, BaseLogStatus.itemBusharAddGet());
        long end = BaseLogStatus.itemlimitYtime;
        assertTrue(end >= limitAt(t0, minutes[prize]) && end <= limitAt(t1, minutes[prize]));
    }

    private static long limitAt(long millis, int minutes) {
        // Formats the time millis plus minutes as a yyyyMMddHHmm number, the same form as
        // itemlimitYtime.
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(millis + minutes * 60000L));
    }

    @Test
    public void firstPullGrantsTheTimeOfEarlierPrizesInstead() {
        coins(0);
        // The first-pull grant is not taken yet, and prizes 5 and 7 were won earlier. They are
        // worth 30 and 1440 minutes, so the pull starts the item for 1470 minutes.
        LoginLog.gachaNo[8] = 0;
        LoginLog.gachaNo[5] = 1;
        LoginLog.gachaNo[7] = 1;
        long from = limitIn(1470);
        assertEquals("You received 1470 minutes of tap bonus from earlier draws.", LoginLog.doGacha());
        assertTrue(BaseLogStatus.itemlimitYtime >= from && BaseLogStatus.itemlimitYtime <= limitIn(1470));
        assertEquals(1, LoginLog.gachaNo[8]);
        assertEquals(0, BaseLogStatus.getAllCoins());
        // Reloading after clearing the flag in memory shows that the grant was saved as taken.
        LoginLog.gachaNo[8] = 0;
        LoginLog.load();
        assertEquals(1, LoginLog.gachaNo[8]);
    }
}
