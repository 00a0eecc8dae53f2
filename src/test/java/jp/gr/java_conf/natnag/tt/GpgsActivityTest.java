/*
 * Robolectric tests for GpgsActivity, the screen that shows the play statistics and posts them to
 * leaderboards once the player signs in. Before each test, SplashActivity's init runs, the map of
 * submitted scores is cleared, both cheat flags are reset and every character count is set to 1.
 * The tests then set static log fields, open the activity with App.open and read its text views.
 * They click sign-in, ranking and list buttons and check which scores landed in the map, keyed by
 * board id. A ranking button shows a toast while signed out and starts the board activity while
 * signed in.
 */
package jp.gr.java_conf.natnag.tt;

import static jp.gr.java_conf.natnag.tt.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Map;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;
import jp.gr.java_conf.natnag.tt.log.LoginLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GpgsActivityTest {

    /**
     * This is the map that Games.Leaderboards fills with one entry per submitted board id. It is
     * static state that persists between tests, so start empties it before each one.
     */
    private final Map<String, Long> sent = Games.Leaderboards.submitted;

    @Before
    public void start() {
        App.splash();
        sent.clear();
        LoginLog.loginCheatSend = false;
        LoginLog.gachaCheatSend = false;
        // A count of 1 shows as level 0, so these fills make every character's level contribute
        // nothing to the totals unless a test raises it.
        Arrays.fill(BaseLogStatus.stageCnta, 1);
        Arrays.fill(AddCharLog.stageCnta, 1);
        Arrays.fill(AddChar2Log.stageCnta, 1);
    }

    /**
     * Clicks the button that opens a list dialog, then clicks an entry of the newest AlertDialog.
     * The item index is zero-based, so item 4 picks character 5, which is shown as "5:".
     */
    private static void pick(GpgsActivity act, int list, int item) {
        act.findViewById(list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The leaderboard the button opened, or null when none was started. */
    private static String opened(GpgsActivity act) {
        // getNextStartedActivity takes the intent off the queue, so each call sees only what was
        // started since the previous call.
        Intent board = shadowOf(act).getNextStartedActivity();
        return board == null ? null : board.getStringExtra("leaderboard_id");
    }

    @Test
    public void screenShowsTheStatisticsAndSigningInSubmitsThem() {
        BaseLogStatus.stageCnta[2] = 1235;
        AddCharLog.stageCnta[0] = 3;
        AddChar2Log.stageCnta[1] = 5;
        FriendLog.totalFriendCnt = 12;
        FriendLog.atk = 3456;
        AdLog.peaceMedalCnt = 7;
        BaseLogStatus.second30 = 2500;
        LoginLog.totalLogin = 40;
        LoginLog.combLogin = 6;
        GpgsActivity act = App.open(GpgsActivity.class);

        // The totals are grouped with commas, and each count adds its level, which is the count
        // minus 1. Here 1234 comes from base character 3, 2 from added character 1 and 4 from
        // second-group character 2, for 1240 in all.
        assertEquals("1,240", text(act, R.id.tv_alv));
        assertEquals("12", text(act, R.id.tv_cno));
        assertEquals("3,456", text(act, R.id.tv_dmp));
        assertEquals("7", text(act, R.id.tv_pme));
        assertEquals("2,500", text(act, R.id.tv_30se));
        assertEquals("40", text(act, R.id.tv_tlo));
        assertEquals("6", text(act, R.id.tv_clo));
        // By default the name view shows base character 1, and its count of 1 gives Lv.0.
        assertEquals("1:" + BaseLogStatus.stageMsgNames[0] + "\nLv.0", text(act, R.id.tv_charName));
        assertEquals(View.VISIBLE, act.findViewById(R.id.sign_in_bar).getVisibility());
        assertTrue(sent.isEmpty());

        act.findViewById(R.id.sign_in_button).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.sign_in_bar).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.sign_out_bar).getVisibility());
        // The 7 summary boards plus one board per base character, LB_CLV01 through LB_CLV26. Each
        // of these per-character boards takes the level, so a count of 1235 posts 1234.
        assertEquals(7 + 26, sent.size());
        assertEquals(1240L, (long) sent.get("LB_ALV"));
        assertEquals(12L, (long) sent.get("LB_CNO"));
        assertEquals(3456L, (long) sent.get("LB_DMP"));
        assertEquals(7L, (long) sent.get("LB_PME"));
        assertEquals(2500L, (long) sent.get("LB_30SE"));
        assertEquals(40L, (long) sent.get("LB_TLO"));
        assertEquals(6L, (long) sent.get("LB_CLO"));
        assertEquals(0L, (long) sent.get("LB_CLV01"));
        assertEquals(1234L, (long) sent.get("LB_CLV03"));
        assertEquals(0L, (long) sent.get("LB_CLV26"));
    }

    @Test
    public void aReportedLoginOrGachaCheatKeepsOnlyTheLoginBoardsBack() {
        // Round 0 sets only the login cheat flag and round 1 sets only the gacha flag. Either flag
        // holds back both login boards, LB_TLO and LB_CLO, which leaves 5 summary boards plus the
        // 26 character boards.
        for (int cheat = 0; cheat < 2; cheat++) {
            sent.clear();
            LoginLog.loginCheatSend = cheat == 0;
            LoginLog.gachaCheatSend = cheat == 1;
            App.open(GpgsActivity.class).findViewById(R.id.sign_in_button).performClick();
            assertEquals(5 + 26, sent.size());
            assertFalse(sent.containsKey("LB_TLO") || sent.containsKey("LB_CLO"));
        }
    }

    @Test
    public void rankingButtonsToastTheBoardWhileSignedOutAndOpenItWhileSignedIn() {
        // The two arrays are parallel. The character button maps to LB_CLV01 because character 1
        // is selected when the screen opens.
        int[] buttons = {R.id.bt_alv_ranking, R.id.bt_cno_ranking, R.id.bt_dmp_ranking, R.id.bt_pme_ranking,
            R.id.bt_30se_ranking, R.id.bt_tlo_ranking, R.id.bt_clo_ranking, R.id.bt_clv_ranking};
        String[] boards = {"LB_ALV", "LB_CNO", "LB_DMP", "LB_PME", "LB_30SE", "LB_TLO", "LB_CLO", "LB_CLV01"};
        GpgsActivity act = App.open(GpgsActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            act.findViewById(buttons[i]).performClick();
            assertEquals(boards[i], ShadowToast.getTextOfLatestToast());
            assertNull(opened(act));
        }
        act.findViewById(R.id.sign_in_button).performClick();
        for (int i = 0; i < buttons.length; i++) {
            act.findViewById(buttons[i]).performClick();
            assertEquals(boards[i], opened(act));
        }
        // Signing out brings back the sign-in bar, and a ranking button then starts nothing.
        act.findViewById(R.id.sign_out_button).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.sign_in_bar).getVisibility());
        act.findViewById(R.id.bt_alv_ranking).performClick();
        assertNull(opened(act));
    }

    @Test
    public void characterListsSetTheBoardAndAddedCharactersFromLevelTenSubmit() {
        // Base character 5 is at Lv.49, added character 5 is at Lv.10 and second-group character
        // 12 is at Lv.9, which is one below the level at which an added character is submitted.
        BaseLogStatus.stageCnta[4] = 50;
        AddCharLog.stageCnta[4] = 11;
        AddChar2Log.stageCnta[11] = 10;
        GpgsActivity act = App.open(GpgsActivity.class);

        // The board id is LB_CLV, then the group digit, then the character number in two digits.
        // Group 0 leaves out the digit, so group 1 with character 5 gives LB_CLV105. While signed
        // out the button only toasts the id and submits nothing.
        pick(act, R.id.bt_charSel1, 4);
        act.findViewById(R.id.bt_clv_ranking).performClick();
        assertEquals("LB_CLV105", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        pick(act, R.id.bt_charSel0, 4);
        assertEquals("5:" + BaseLogStatus.stageMsgNames[4] + "\nLv.49", text(act, R.id.tv_charName));
        act.findViewById(R.id.bt_clv_ranking).performClick();
        assertEquals("LB_CLV05", ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.sign_in_button).performClick();
        // This drops everything the sign-in posted, so the checks below see only what the button
        // sends.
        sent.clear();
        act.findViewById(R.id.bt_clv_ranking).performClick();
        assertEquals("LB_CLV05", opened(act));
        // A base character's board is posted at sign-in, and clicking its button only opens the
        // board.
        assertTrue(sent.isEmpty());

        pick(act, R.id.bt_charSel1, 4);
        assertEquals("5:" + AddCharLog.stageMsgNames[4] + "\nLv.10", text(act, R.id.tv_charName));
        act.findViewById(R.id.bt_clv_ranking).performClick();
        assertEquals("LB_CLV105", opened(act));
        assertEquals(10L, (long) sent.get("LB_CLV105"));

        // Item 11 is second-group character 12, whose count of 10 gives Lv.9. No score is sent for
        // it until the count is raised to 11, which makes Lv.10, and the button is clicked again.
        pick(act, R.id.bt_charSel2, 11);
        assertEquals("12:" + AddChar2Log.stageMsgNames[11] + "\nLv.9", text(act, R.id.tv_charName));
        act.findViewById(R.id.bt_clv_ranking).performClick();
        assertEquals("LB_CLV212", opened(act));
        assertFalse(sent.containsKey("LB_CLV212"));
        AddChar2Log.stageCnta[11] = 11;
        act.findViewById(R.id.bt_clv_ranking).performClick();
        assertEquals(10L, (long) sent.get("LB_CLV212"));
    }
}
