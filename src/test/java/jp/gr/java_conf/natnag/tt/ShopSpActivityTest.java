/*
 * Robolectric tests for the exchange shop screen: a medal for coins, a box for medals, the sound
 * pool on leaving, the refusal when nothing is held, the move buttons tied to the companion
 * package, and the companion button's three outcomes. Each test reads and writes the static
 * counters of AdLog, BoxLog and BaseLogStatus, which start zeroes before each test.
 * installCompanion makes the companion resolvable as a launcher activity. Tests that call it then
 * open a new screen to see the change. Dialogs are confirmed through ShopActivityTest.ok.
 */
package jp.gr.java_conf.natnag.tt;

import static jp.gr.java_conf.natnag.tt.App.text;
import static jp.gr.java_conf.natnag.tt.ShopActivityTest.coins;
import static jp.gr.java_conf.natnag.tt.ShopActivityTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.BoxLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShopSpActivityTest {

    /**
     * Package of the companion app, used both for the fake launcher entry and for the store URL
     * the companion button is expected to open.
     */
    private static final String CT = "jp.gr.java_conf.natnag.ct";
    /**
     * The three move buttons, expected GONE without the companion and VISIBLE with it.
     */
    private static final int[] MOVE = {R.id.bt_moveitem1, R.id.bt_moveitem2, R.id.bt_moveitem3};

    @Before
    public void start() {
        App.splash();
        // The counters are static, so without these resets values left by an earlier test would
        // carry into the next.
        coins(0);
        AdLog.peaceMedalCnt = 0;
        BoxLog.nowcnt = 0;
        BoxLog.getcnt = 0;
        BoxLog.cnvcnt = 0;
    }

    /** Installs the companion app with a launcher activity. */
    private static void installCompanion(Context ctx) {
        // Registers CT's SplashActivity under the MAIN/LAUNCHER intent in the shadow package
        // manager, so a query for launcher activities finds it.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = CT;
        ri.activityInfo.name = CT + ".SplashActivity";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /** The companion button, which has no id: the one after the last move button. */
    private static View companionButton(ShopSpActivity act) {
        // Found by position, not id: the child right after bt_moveitem3 in the same parent, so
        // this breaks if the layout order changes.
        View last = act.findViewById(R.id.bt_moveitem3);
        ViewGroup row = (ViewGroup) last.getParent();
        return row.getChildAt(row.indexOfChild(last) + 1);
    }

    @Test
    public void medalBuysTenCoinsAndABoxBuysTenMedals() {
        // One medal and one box held, so both hold labels read "1" and both exchanges can go
        // through.
        AdLog.peaceMedalCnt = 1;
        BoxLog.nowcnt = 1;
        ShopSpActivity act = App.open(ShopSpActivity.class);
        assertEquals("1", text(act, R.id.shop_sp_item01_hold));
        assertEquals("1", text(act, R.id.shop_sp_item02_hold));

        // One medal gives 10 coins: medals 1 to 0, shopCoinMV 0 to 10, and the buy button hides
        // once none are left.
        act.findViewById(R.id.shop_sp_item01_buyButton).performClick();
        ok();
        assertEquals(0, AdLog.peaceMedalCnt);
        assertEquals(10, BaseLogStatus.shopCoinMV);
        assertEquals("10", text(act, R.id.shop_list_coin));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.shop_sp_item01_buyButton).getVisibility());

        // One box gives 10 medals: nowcnt 1 to 0, cnvcnt counts the conversion, and the medal hold
        // label now reads 10.
        act.findViewById(R.id.shop_sp_item02_buyButton).performClick();
        ok();
        assertEquals(10, AdLog.peaceMedalCnt);
        assertEquals(0, BoxLog.nowcnt);
        assertEquals(1, BoxLog.cnvcnt);
        assertEquals("10", text(act, R.id.shop_sp_item01_hold));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.shop_sp_item02_buyButton).getVisibility());

        // Each value is overwritten and then loaded back; getting 10, 0 and 10 again shows the
        // exchanges were saved, not just held in memory.
        AdLog.peaceMedalCnt = 0;
        AdLog.load();
        BoxLog.nowcnt = 5;
        BoxLog.load();
        BaseLogStatus.shopCoinMV = 0;
        BaseLogStatus.load(320);
        assertEquals(10, AdLog.peaceMedalCnt);
        assertEquals(0, BoxLog.nowcnt);
        assertEquals(10, BaseLogStatus.shopCoinMV);
    }

    @Test
    public void leavingReleasesTheSoundPoolWithoutPlayingIt() {
        BaseLogStatus.soundFlg = true;
        // setup runs the screen to resumed; the pool is read by reflection before teardown so it
        // can be checked afterwards.
        ActivityController<ShopSpActivity> screen = Robolectric.buildActivity(ShopSpActivity.class).setup();
        SoundPool pool = ReflectionHelpers.getField(screen.get(), "mSoundPool");
        screen.pause().stop().destroy();
        // Leaving must not play the thank-you sound, even with sound on.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.arigatougozaimashita_01));
        assertEquals(0, (int) ReflectionHelpers.getField(pool, "mState")); // PlayerBase: released
    }

    @Test
    public void exchangeNeedsSomethingHeldWhenTappedAndWhenConfirmed() {
        // With start's zero counts, each of the two buttons refuses at tap time with the same
        // toast.
        ShopSpActivity act = App.open(ShopSpActivity.class);
        int[] buttons = {R.id.shop_sp_item01_buyButton, R.id.shop_sp_item02_buyButton};
        for (int b : buttons) {
            // Cleared so the assertion sees only the toast from this click.
            ShadowToast.reset();
            act.findViewById(b).performClick();
            assertEquals("Nothing to exchange.", ShadowToast.getTextOfLatestToast());
        }
        // Spent elsewhere while the dialog was open: OK changes nothing.
        AdLog.peaceMedalCnt = 1;
        BoxLog.nowcnt = 1;
        for (int b : buttons) {
            act.findViewById(b).performClick();
            // Zeroed after the dialog opened and before ok(), so the confirm step itself must
            // check the held count again.
            AdLog.peaceMedalCnt = 0;
            BoxLog.nowcnt = 0;
            ok();
        }
        // No medal gained, no conversion counted and no coins added.
        assertEquals(0, AdLog.peaceMedalCnt);
        assertEquals(0, BoxLog.cnvcnt);
        assertEquals(0, BaseLogStatus.getAllCoins());
    }

    @Test
    public void moveButtonsShowWithTheCompanionAppAndItsCertificateCheckRefusesTheMove() {
        // Without the companion, all move buttons are GONE and the title asks for it to be
        // installed.
        ShopSpActivity act = App.open(ShopSpActivity.class);
        for (int b : MOVE) {
            assertEquals(View.GONE, act.findViewById(b).getVisibility());
        }
        assertEquals(act.getString(R.string.msg_ict_inst), text(act, R.id.tv_mv_title));

        installCompanion(act);
        // A new screen is needed to pick up the installed companion: the title changes to msg_tmb
        // and each move button shows.
        act = App.open(ShopSpActivity.class);
        assertEquals(act.getString(R.string.msg_tmb), text(act, R.id.tv_mv_title));
        for (int b : MOVE) {
            View button = act.findViewById(b);
            assertEquals(View.VISIBLE, button.getVisibility());
            ShadowToast.reset();
            // Each move is refused with msg_nomvbox, the pop-up stays hidden and neither box
            // counter changes.
            button.performClick();
            assertEquals(act.getString(R.string.msg_nomvbox), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, act.findViewById(R.id.popUpLayout).getVisibility());
        }
        assertEquals(0, BoxLog.nowcnt);
        assertEquals(0, BoxLog.getcnt);
    }

    @Test
    public void companionButtonLaunchesTheAppOrItsStorePageOrSaysOffline() {
        ShopSpActivity act = App.open(ShopSpActivity.class);
        companionButton(act).performClick();
        assertEquals("market://details?id=" + CT, shadowOf(act).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, nothing is started and an offline toast is shown instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        companionButton(act).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());

        installCompanion(act);
        App.splash();
        act = App.open(ShopSpActivity.class);
        // Once the companion is installed, the button starts its SplashActivity directly.
        companionButton(act).performClick();
        Intent launch = shadowOf(act).getNextStartedActivity();
        assertEquals(CT, launch.getComponent().getPackageName());
        assertEquals(CT + ".SplashActivity", launch.getComponent().getClassName());
    }
}
