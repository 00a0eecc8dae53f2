package jp.gr.java_conf.natnag.tt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** What the play screen tests share, on top of App. */
final class Play {

    /** The friend's bitmap (friend1.png) is 50 x 50 game units. */
    static final int FRIEND = 50;

    private Play() {
    }

    /**
     * SplashActivity's init, then the state every play test starts from: basic character 1 at
     * level 1 with a long count, one tap a touch, no item, an empty gauge, no friend gathered,
     * sound on, no ad reward taken today.
     */
    static void start() {
        App.splash();
        AddChar2Log.selCharGroup = 0;
        BaseLogStatus.selChar = 1;
        BaseLogStatus.stageCnta[0] = 1;
        BaseLogStatus.zanTapCnta[0] = 100000;
        BaseLogStatus.funaCnt = 1;
        BaseLogStatus.itemlimitYtime = 0;
        BaseLogStatus.busCnt = 0;
        BaseLogStatus.soundFlg = true;
        FriendLog.friendCnt = 0;
        AdLog.clickYMD = 0;
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The host pausing the activity (Home, or leaving it). */
    static void pause(Activity act) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(act);
    }

    static View popup(Activity act) {
        return act.findViewById(R.id.popUpLayout);
    }

    static int shown(Activity act, int id) {
        return act.findViewById(id).getVisibility();
    }

    /** Clicks the popup's button with this label. */
    static void click(Activity act, String label) {
        Button b = button((ViewGroup) popup(act), label);
        if (b == null) {
            throw new AssertionError("no button " + label + " in the popup");
        }
        b.performClick();
    }

    private static Button button(ViewGroup g, String label) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
            if (v instanceof ViewGroup && button((ViewGroup) v, label) != null) {
                return button((ViewGroup) v, label);
            }
        }
        return null;
    }

    /** Runs n frames without touches. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            PlayMain.PLAY.process();
        }
    }

    /** Queues n touches at (x, y) without running a frame. */
    static void queue(int n, float x, float y) {
        for (int i = 0; i < n; i++) {
            PlayMain.queue(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        }
    }

    /** The top of the friend at the stop: chgStage puts it at h - 2 * 50 - 50. */
    static int friendTop() {
        return PlayMain.h - 2 * FRIEND - 50;
    }

    /**
     * The friend's arrival toast passes PlayScene's toastMsg, which only the omake bonus sets;
     * Android shows a toast with null text, Robolectric's Toast.makeText throws on it, so the
     * field gets the empty text.
     */
    static void letFriendToastShow() throws Exception {
        Field f = PlayScene.class.getDeclaredField("toastMsg");
        f.setAccessible(true);
        f.set(PlayMain.PLAY, "");
    }

    /** Fills the gauge to 200 and taps once more, which brings a friend to the stop at x 350. */
    static void callFriend() throws Exception {
        letFriendToastShow();
        BaseLogStatus.busCnt = 200;
        App.tap(1, 100, 200);
    }

    /** Whether the game loop thread is running. */
    static boolean looping() throws Exception {
        Field f = PlayMain.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread t = (Thread) f.get(null);
        return t != null && t.isAlive();
    }
}
