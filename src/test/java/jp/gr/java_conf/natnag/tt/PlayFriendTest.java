/*
 * Robolectric tests of the friend that appears at the stop in level mode and of the bus gauge that
 * leads to it. Each test starts from Play.start() and opens play with play(), which also fixes y
 * on the friend's middle row. It then drives frames through App.tap, Play.queue and Play.frames
 * and checks FriendLog and BaseLogStatus statics and the popup. Ten hits catch a friend, and the
 * tenth friend caught resets friendCnt and opens the friend dialog. A friend left unhit long
 * enough walks off and takes one from the count.
 */
package jp.gr.java_conf.natnag.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The bus gauge and the friends at the stop. A friend arrives at x 350 and walks 1 or 2 units
 * left after each frame's hits, so right after it arrives a touch at x 375 lands on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFriendTest {

    /**
     * Vertical middle of the friend row, set by play() once the activity exists; tests touch at x
     * 375 on this row to hit a friend that has just arrived.
     */
    private int y;

    @Before
    public void start() {
        Play.start();
    }

    private PlayActivity play() throws Exception {
        PlayActivity act = App.play(PlayMain.MODE_REAR);
        y = Play.friendTop() + Play.FRIEND / 2;
        return act;
    }

    @Test
    public void tenCaughtFriendsOpenTheFriendDialogWhoseContinueResumesPlay() throws Exception {
        // Nine friends are already caught, so the next catch is the tenth; zeroing friendLv lets
        // indexOf find the one friend that joins at Lv. 1.
        FriendLog.friendCnt = 9;
        Arrays.fill(FriendLog.friendLv, 0);
        long total = FriendLog.totalFriendCnt;
        long atk = FriendLog.atk;
        int toasts = ShadowToast.shownToastCount();
        PlayActivity act = play();

        Play.letFriendToastShow();
        // 200 touches show no toast and the 201st shows one, after which busCnt reads 0.
        App.tap(150, 100, 200);
        App.tap(50, 100, 200);
        assertEquals(toasts, ShadowToast.shownToastCount());
        App.tap(1, 100, 200);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(0, BaseLogStatus.busCnt);
        App.tap(9, 375, y);
        assertEquals(9, FriendLog.friendCnt);
        assertEquals(View.GONE, Play.popup(act).getVisibility());

        App.tap(1, 375, y);
        assertEquals(0, FriendLog.friendCnt);
        assertEquals(PlayMain.STATUS_FRIE, PlayMain.status);
        assertEquals(View.VISIBLE, Play.popup(act).getVisibility());
        // The joining friend's name comes from the first friendLv slot now at 1.
        assertEquals(BaseLogStatus.stageMsgNames[indexOf(FriendLog.friendLv, 1)] + " joined you (Lv. 1). ", App.text(act, R.id.tv_detail2));
        assertEquals("Power gained: +10", App.text(act, R.id.tv_detail3));
        assertEquals("Power from this friend: 10. ", App.text(act, R.id.tv_detail4));
        assertEquals("Friends so far: " + (total + 1) + ", total power: " + (atk + 10) + ".",
                App.text(act, R.id.tv_detail6));
        assertEquals(View.GONE, Play.shown(act, R.id.tv_detaillv));

        Play.click(act, "Continue");
        // Read before stopLoop, so stopping the loop cannot change what is asserted.
        boolean looping = Play.looping();
        App.stopLoop();
        assertEquals(View.GONE, Play.popup(act).getVisibility());
        assertEquals(PlayMain.STATUS_PLAY, PlayMain.status);
        assertTrue(looping);
    }

    @Test
    public void aCaughtFriendAddsOneAndOneThatWalksOffTakesOneButNotBelowZero() throws Exception {
        play();
        Play.callFriend();
        App.tap(10, 375, y);
        assertEquals(1, FriendLog.friendCnt);

        Play.callFriend();
        App.tap(9, 375, y);
        // The nine hits leave the friend uncaught, and it walks off, taking the count from 1 back
        // to 0.
        Play.frames(400);
        assertEquals("gone after at most 401 frames from 350 to below -50", 0, FriendLog.friendCnt);
        // A second walk-off with the count already at 0 keeps it at 0.
        Play.callFriend();
        Play.frames(401);
        assertEquals(0, FriendLog.friendCnt);
    }

    @Test
    public void whileAFriendWaitsTheGaugeStandsAndOnlyTouchesInsideItHit() throws Exception {
        play();
        Play.callFriend();
        BaseLogStatus.busCnt = 50;
        // Touches at x 350, the left edge of a friend that has not moved yet, and at the row's
        // bottom edge must not count as hits.
        Play.queue(10, 350, y);
        App.tap(10, 375, Play.friendTop() + Play.FRIEND);
        Play.frames(28);
        assertEquals("touches on its left and bottom edges miss", 0, FriendLog.friendCnt);
        assertEquals("no fill and no drain at frame 30", 50, BaseLogStatus.busCnt);

        App.tap(10, 331, y);
        assertEquals("29 steps of 1 or 2 from 350: it stands at 292..321", 1, FriendLog.friendCnt);
    }

    /**
     * Returns the index of the first element equal to v, or -1 when none matches.
     */
    private static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }
}
