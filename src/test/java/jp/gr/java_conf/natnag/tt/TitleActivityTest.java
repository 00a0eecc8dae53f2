/*
 * Robolectric tests for the title screen, opened with the intent the splash screen hands on after
 * its delay. They check that the buttons start their screens, with the three play modes as MODE 1
 * to 3. They also check a one-time login bonus, and that an added character picked from the list
 * carries into play. Further cases cover the name label after a shop pick, when the gacha button
 * shows, and the two review dialog answers. The static log fields are shared across tests and set
 * directly before each case.
 */
package jp.gr.java_conf.natnag.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.LoginLog;
import jp.gr.java_conf.natnag.tt.log.ReviewLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

    /**
     * Intent from the splash screen, reused by every open so each screen starts as after a real
     * launch.
     */
    private Intent title;

    @Before
    public void start() {
        title = App.afterSplash(App.splash());
        // Cleared so no review dialog is opened; only the review test turns it on.
        ReviewLog.viewFlg = false;
    }

    /**
     * Clicks the button and returns the intent it started, or null if none.
     */
    private Intent startedBy(TitleActivity act, int button) {
        act.findViewById(button).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void buttonsStartThePlayModesAndTheScreens() {
        TitleActivity act = App.open(TitleActivity.class, title);
        // Button index m gives MODE m + 1: bt_rear 1, bt_mill 2, bt_30se 3.
        int[] modes = {R.id.bt_rear, R.id.bt_mill, R.id.bt_30se};
        for (int m = 0; m < modes.length; m++) {
            Intent play = startedBy(act, modes[m]);
            assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(m + 1, play.getIntExtra("MODE", 0));
        }
        assertEquals(AchiActivity.class.getName(), startedBy(act, R.id.bt_achi).getComponent().getClassName());
        assertEquals(GpgsActivity.class.getName(), startedBy(act, R.id.bt_gpgs).getComponent().getClassName());
        assertEquals(ShopActivity.class.getName(), startedBy(act, R.id.bt_shop).getComponent().getClassName());
    }

    @Test
    public void loginBonusIsPaidOnce() {
        // The bonus is pending after the splash; with combLogin 0 the first open adds one coin and
        // the second open adds none.
        assertTrue(LoginLog.bonusFlg);
        LoginLog.combLogin = 0;
        long coins = BaseLogStatus.getAllCoins();
        App.open(TitleActivity.class, title);
        assertEquals(coins + 1, BaseLogStatus.getAllCoins());
        App.open(TitleActivity.class, title);
        assertEquals(coins + 1, BaseLogStatus.getAllCoins());
    }

    @Test
    public void choosingAnAddedCharacterIsWhatTheNextStageLoads() throws Exception {
        // Only flag 4 is set, so the list has one entry; 1000 taps left at index 4 lets play
        // reduce it.
        Arrays.fill(AddCharLog.stageFlga, 0);
        AddCharLog.stageFlga[4] = 1;
        AddCharLog.zanTapCnta[4] = 1000;
        AddChar2Log.selCharGroup = 0;
        TitleActivity act = App.open(TitleActivity.class, title);

        act.findViewById(R.id.bt_charSel1).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(0);

        // Picking list item 0 gives group 1 and selChar 5, index 4 plus one, and shows
        // stageMsgNames[4].
        assertEquals(1, AddChar2Log.selCharGroup);
        assertEquals(5, AddCharLog.selChar);
        assertEquals(AddCharLog.stageMsgNames[4], ((TextView) act.findViewById(R.id.tv_charName)).getText().toString());

        // Resetting and loading restores the saved group. A tap in rear mode then lowers
        // zanTapCnta[4], showing play uses the picked character.
        AddChar2Log.selCharGroup = 0;
        AddChar2Log.load();
        App.play(PlayMain.MODE_REAR);
        App.tap(1, 100, 200);
        assertTrue(AddCharLog.zanTapCnta[4] < 1000);
    }

    @Test
    public void charNameFollowsTheShopsPickWhenTheTitleResumes() {
        Arrays.fill(AddCharLog.stageFlga, 0);
        AddCharLog.stageFlga[4] = 1;
        // The controller is kept so the title can be paused and resumed around the shop visit.
        ActivityController<TitleActivity> screen = Robolectric.buildActivity(TitleActivity.class, title).setup();
        TitleActivity act = screen.get();
        act.findViewById(R.id.bt_charSel1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // 200 coins so the item 6 purchase can be paid for and confirmed.
        ShopActivityTest.coins(200);
        Intent shop = startedBy(act, R.id.bt_shop);
        screen.pause();
        App.open(ShopActivity.class, shop).findViewById(R.id.shop_item06_buyButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShopActivityTest.ok();
        // On resume the name label follows the shop's pick, stageMsgNames[0], not the character
        // chosen before.
        screen.resume();
        assertEquals(AddCharLog.stageMsgNames[0], App.text(act, R.id.tv_charName));
    }

    @Test
    public void gachaButtonFollowsIsViewGacha() {
        // A count of 1 in every stage keeps the gacha button GONE.
        Arrays.fill(BaseLogStatus.stageCnta, 1);
        TitleActivity act = App.open(TitleActivity.class, title);
        assertEquals(View.GONE, act.findViewById(R.id.bt_gacha).getVisibility());

        // 31 plays of the first stage, with the last gacha day and today's count cleared, make it
        // VISIBLE.
        BaseLogStatus.stageCnta[0] = 31;
        LoginLog.befGachaYMD = 0;
        LoginLog.dayGachaCnt = 0;
        act = App.open(TitleActivity.class, title);
        View gacha = act.findViewById(R.id.bt_gacha);
        assertEquals(View.VISIBLE, gacha.getVisibility());

        // A tap shows a non-empty toast and hides the button again.
        gacha.performClick();
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(View.GONE, gacha.getVisibility());
    }

    @Test
    public void reviewDialogRatesOrWaits() {
        ReviewLog.viewFlg = true;
        ReviewLog.sinceNoViewFlg = false;
        TitleActivity act = App.open(TitleActivity.class, title);
        // Rating sets sinceNoViewFlg and opens this package's store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(ReviewLog.sinceNoViewFlg);
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());

        ReviewLog.sinceNoViewFlg = false;
        App.open(TitleActivity.class, title);
        // Waiting clears viewFlg, and after a reload isView stays false, so the answer was saved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertFalse(ReviewLog.viewFlg);
        ReviewLog.load();
        assertFalse(ReviewLog.isView());
    }
}
