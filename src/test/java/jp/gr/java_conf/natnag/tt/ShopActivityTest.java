/*
 * Robolectric tests of the shop screen, which sells ten items for coins: timed items, a
 * million-mode tap cut, character unlocks and a move of character 26's progress. start() resets
 * the selection, the item limit and the unlock flags. coins(n) sets the balance, and buy or pick
 * press a buy button and confirm the dialog through ok(). Assertions read coins, toasts, the
 * visibility of buttons and notes, and BaseLogStatus, AddCharLog and AddChar2Log fields, some of
 * them reloaded to prove a save.
 */
package jp.gr.java_conf.natnag.tt;

import static jp.gr.java_conf.natnag.tt.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Buy buttons indexed by item - 1, so item 1 is BUY[0].
     */
    private static final int[] BUY = {R.id.shop_item01_buyButton, R.id.shop_item02_buyButton,
        R.id.shop_item03_buyButton, R.id.shop_item04_buyButton, R.id.shop_item05_buyButton,
        R.id.shop_item06_buyButton, R.id.shop_item07_buyButton, R.id.shop_item08_buyButton,
        R.id.shop_item09_buyButton, R.id.shop_item10_buyButton};
    /**
     * Note text views shown in place of a buy button, with the same indexing.
     */
    private static final int[] SET = {R.id.shop_item01_set, R.id.shop_item02_set, R.id.shop_item03_set,
        R.id.shop_item04_set, R.id.shop_item05_set, R.id.shop_item06_set, R.id.shop_item07_set,
        R.id.shop_item08_set, R.id.shop_item09_set, R.id.shop_item10_set};
    /**
     * Coin price of each item, with the same indexing; tests pass PRICE[i] - 1 to reach the
     * shortage case.
     */
    private static final int[] PRICE = {30, 55, 80, 100, 100, 200, 100, 100, 200, 100};

    @Before
    public void start() {
        App.splash();
        AddChar2Log.selCharGroup = 0;
        BaseLogStatus.selChar = 1;
        BaseLogStatus.itemlimitYtime = 0;
        // minLv25 at 1 and every unlock flag at 0 form the baseline that
        // buttonsShowByCoinsAndCharacterState varies.
        BaseLogStatus.minLv25 = 1;
        Arrays.fill(AddCharLog.stageFlga, 0);
        Arrays.fill(AddChar2Log.stageFlga, 0);
    }

    /** Sets the coins held to n, all of them transferable. */
    static void coins(int n) {
        // With shopCoinMV zeroed, decCoin of the whole balance empties it before n is added.
        BaseLogStatus.shopCoinMV = 0;
        BaseLogStatus.decCoin((int) BaseLogStatus.getAllCoins());
        BaseLogStatus.addCoin(n);
    }

    /** yyyyMMddHHmm of now plus the given minutes, as the item limit is stored. */
    static long limitIn(int minutes) {
        // Tests call this before and after a purchase to bracket the stored limit, so a minute
        // turning over between the calls cannot fail the check.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(c.getTime()));
    }

    static void ok() {
        // Presses the latest dialog's positive button, then idles so the work the click posts
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private static void buy(ShopActivity act, int item) {
        act.findViewById(BUY[item - 1]).performClick();
        ok();
    }

    /** Opens the item's character list and confirms the entry at the given position. */
    private static AlertDialog pick(ShopActivity act, int item, int position) {
        // position counts entries of the list as shown, not character slots.
        act.findViewById(BUY[item - 1]).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(position);
        ok();
        return list;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buyingATimeItemSpendsTheCoinsAndShowsItsEndTime() {
        coins(30);
        ShopActivity act = App.open(ShopActivity.class);
        assertEquals("30", text(act, R.id.shop_list_coin));

        // Item 1 costs 30 and lasts 5 minutes; the limit must lie between the two bracketing
        // values.
        long from = limitIn(5);
        buy(act, 1);
        assertTrue(BaseLogStatus.itemlimitYtime >= from && BaseLogStatus.itemlimitYtime <= limitIn(5));
        assertEquals(1, BaseLogStatus.itemBusharAddGet());
        assertEquals("Item activated.", toast());
        assertEquals("0", text(act, R.id.shop_list_coin));
        // Buying item 1 hides its button, and the notes of items 1 to 3 all show the shared end
        // time.
        assertEquals(View.INVISIBLE, act.findViewById(BUY[0]).getVisibility());
        String end = act.getString(R.string.item_done) + "(" + BaseLogStatus.getItemEndTime() + ")";
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, act.findViewById(SET[i]).getVisibility());
            assertEquals(end, text(act, SET[i]));
        }
    }

    @Test
    public void timeItemsTwoAndThreeLastTenAndFifteenMinutes() {
        int[] minutes = {10, 15};
        ShopActivity act = App.open(ShopActivity.class);
        for (int i = 0; i < 2; i++) {
            coins(PRICE[i + 1]);
            // Cleared each round so each purchase starts with no active item.
            BaseLogStatus.itemlimitYtime = 0;
            long from = limitIn(minutes[i]);
            buy(act, i + 2);
            assertTrue(BaseLogStatus.itemlimitYtime >= from && BaseLogStatus.itemlimitYtime <= limitIn(minutes[i]));
            assertEquals(0, BaseLogStatus.getAllCoins());
        }
    }

    @Test
    public void tooFewCoinsAnswerWithAToastAndNoDialog() {
        ShopActivity act = App.open(ShopActivity.class);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < BUY.length; i++) {
            coins(PRICE[i] - 1);
            // Reset so that only a toast from this click can match.
            ShadowToast.reset();
            act.findViewById(BUY[i]).performClick();
            assertEquals("Not enough coins.", toast());
            // No confirm dialog opens, and the coins stay as they were.
            assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(PRICE[i] - 1, BaseLogStatus.getAllCoins());
        }
    }

    @Test
    public void millionItemTakesTenThousandTapsOffWithAFloorOfOne() {
        coins(200);
        BaseLogStatus.zanTapCnt2 = 15000;
        ShopActivity act = App.open(ShopActivity.class);
        // Each item-4 purchase takes 10000 from zanTapCnt2: 15000 goes to 5000, then to the floor
        // of 1 rather than -5000, and the reload shows that 1 was saved.
        buy(act, 4);
        assertEquals(5000, BaseLogStatus.zanTapCnt2);
        assertEquals("Taps left in Million Taps: 5000", toast());
        buy(act, 4);
        assertEquals(1, BaseLogStatus.zanTapCnt2);
        assertEquals("Taps left in Million Taps: 1", toast());
        assertEquals(0, BaseLogStatus.getAllCoins());
        BaseLogStatus.zanTapCnt2 = 7;
        BaseLogStatus.load(320);
        assertEquals(1, BaseLogStatus.zanTapCnt2);
    }

    @Test
    public void randomUnlockGivesANewCharacterOrRefunds80OnARepeat() {
        ShopActivity act = App.open(ShopActivity.class);
        // Items 5 and 8 unlock a random character in AddCharLog and AddChar2Log respectively.
        int[][] flags = {AddCharLog.stageFlga, AddChar2Log.stageFlga};
        int[] items = {5, 8};
        for (int k = 0; k < 2; k++) {
            coins(100);
            buy(act, items[k]);
            assertEquals(0, BaseLogStatus.getAllCoins());
            assertEquals(1, Arrays.stream(flags[k]).sum());
            assertTrue(toast().endsWith("】has joined!"));

            // With every flag already set, the same purchase refunds 80 of the 100 paid.
            Arrays.fill(flags[k], 1);
            coins(100);
            buy(act, items[k]);
            assertEquals(80, BaseLogStatus.getAllCoins());
            assertTrue(toast().endsWith("】was already unlocked, 80 coins back."));
        }
    }

    @Test
    public void choosingALockedCharacterUnlocksIt() {
        ShopActivity act = App.open(ShopActivity.class);
        // Only slots 2 and 6 are locked, so item 6's list has two entries, and position 1 is slot
        // 6, which becomes selChar 7.
        Arrays.fill(AddCharLog.stageFlga, 1);
        AddCharLog.stageFlga[2] = 0;
        AddCharLog.stageFlga[6] = 0;
        coins(200);
        AlertDialog list = pick(act, 6, 1);
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertEquals(1, AddCharLog.stageFlga[6]);
        assertEquals(0, AddCharLog.stageFlga[2]);
        assertEquals(7, AddCharLog.selChar);
        assertEquals("【" + AddCharLog.stageMsgNames[6] + "】has been unlocked!", toast());
        assertEquals(0, BaseLogStatus.getAllCoins());

        // In AddChar2Log only slot 40 is unlocked, so position 0 of item 9's list is slot 0,
        // selected as 1; the reload shows the flag was saved.
        AddChar2Log.stageFlga[40] = 1;
        coins(200);
        pick(act, 9, 0);
        assertEquals(1, AddChar2Log.stageFlga[0]);
        assertEquals(1, AddChar2Log.selChar);
        assertEquals(0, BaseLogStatus.getAllCoins());
        AddChar2Log.stageFlga[0] = 0;
        AddChar2Log.load();
        assertEquals(1, AddChar2Log.stageFlga[0]);
    }

    /** Character 26 at stage 8 with 300 taps left; the target at the given stage and taps. */
    private static void moveSetup(int[] stages, long[] taps, int i, int stage, long left) {
        BaseLogStatus.stageCnta[25] = 8;
        BaseLogStatus.zanTapCnta[25] = 300;
        stages[i] = stage;
        taps[i] = left;
        coins(100);
    }

    @Test
    public void moveTakesCharacter26sProgressOrRefusesAndRefunds() {
        ShopActivity act = App.open(ShopActivity.class);
        // Unlocked targets: slot 3 for item 7 and slot 9 for item 10, each picked at position 0.
        AddCharLog.stageFlga[3] = 1;
        AddChar2Log.stageFlga[9] = 1;
        int[][] stages = {AddCharLog.stageCnta, AddChar2Log.stageCnta};
        long[][] taps = {AddCharLog.zanTapCnta, AddChar2Log.zanTapCnta};
        int[] items = {7, 10};
        int[] slot = {3, 9};
        for (int k = 0; k < 2; k++) {
            int i = slot[k];
            // Ahead, or level with no more taps left: refused, the price comes back.
            long[][] refused = {{9, 500}, {8, 300}};
            for (long[] r : refused) {
                moveSetup(stages[k], taps[k], i, (int) r[0], r[1]);
                pick(act, items[k], 0);
                assertEquals("That character is already ahead. Coins refunded.", toast());
                assertEquals(100, BaseLogStatus.getAllCoins());
                assertEquals(r[0], stages[k][i]);
                assertEquals(8, BaseLogStatus.stageCnta[25]);
            }
            // Level with more taps left, or behind: moved, character 26 starts again.
            long[][] moved = {{8, 301}, {3, 50}};
            for (long[] m : moved) {
                moveSetup(stages[k], taps[k], i, (int) m[0], m[1]);
                pick(act, items[k], 0);
                assertEquals("Level data moved.", toast());
                assertEquals(0, BaseLogStatus.getAllCoins());
                // The target takes stage 8 and 300 taps, and character 26 restarts at stage 1 with
                // 1 * 10 + 100 = 110 taps.
                assertEquals(8, stages[k][i]);
                assertEquals(300, taps[k][i]);
                assertEquals(1, BaseLogStatus.stageCnta[25]);
                assertEquals(110, BaseLogStatus.zanTapCnta[25]);
            }
        }
    }

    private static void assertButtons(ShopActivity act, int visibility, int... items) {
        for (int item : items) {
            assertEquals("item " + item, visibility, act.findViewById(BUY[item - 1]).getVisibility());
        }
    }

    private static void assertNote(ShopActivity act, int note, int... items) {
        for (int item : items) {
            assertEquals(View.VISIBLE, act.findViewById(SET[item - 1]).getVisibility());
            assertEquals(act.getString(note), text(act, SET[item - 1]));
        }
    }

    @Test
    public void buttonsShowByCoinsAndCharacterState() {
        Arrays.fill(AddCharLog.stageFlga, 0, 5, 1);
        AddChar2Log.stageFlga[0] = 1;
        coins(199);
        ShopActivity act = App.open(ShopActivity.class);
        // 199 coins afford every item but 6 and 9, the 200-coin ones, and no notes show.
        assertButtons(act, View.VISIBLE, 1, 2, 3, 4, 5, 7, 8, 10);
        assertButtons(act, View.INVISIBLE, 6, 9);
        for (int s : SET) {
            assertEquals(View.GONE, act.findViewById(s).getVisibility());
        }
        coins(79);
        act = App.open(ShopActivity.class);
        // 79 coins afford only items 1 and 2, at 30 and 55.
        assertButtons(act, View.VISIBLE, 1, 2);
        assertButtons(act, View.INVISIBLE, 3, 4, 5, 7, 8, 10);

        coins(1000);
        // minLv25 at 0 hides items 5 to 7 behind note msg1 even with 1000 coins.
        BaseLogStatus.minLv25 = 0;
        act = App.open(ShopActivity.class);
        assertButtons(act, View.INVISIBLE, 5, 6, 7);
        assertNote(act, R.string.shop_view_msg1, 5, 6, 7);
        assertButtons(act, View.VISIBLE, 8, 9, 10);

        BaseLogStatus.minLv25 = 1;
        Arrays.fill(AddCharLog.stageFlga, 0);
        // With only four AddCharLog characters unlocked, items 8 to 10 hide behind msg3.
        Arrays.fill(AddCharLog.stageFlga, 0, 4, 1);
        act = App.open(ShopActivity.class);
        assertButtons(act, View.VISIBLE, 5, 6, 7);
        assertButtons(act, View.INVISIBLE, 8, 9, 10);
        assertNote(act, R.string.shop_view_msg3, 8, 9, 10);

        // With none unlocked, item 7 hides behind msg2.
        Arrays.fill(AddCharLog.stageFlga, 0);
        act = App.open(ShopActivity.class);
        assertButtons(act, View.INVISIBLE, 7);
        assertNote(act, R.string.shop_view_msg2, 7);

        BaseLogStatus.minLv25 = 0;
        // Every AddCharLog character unlocked and no AddChar2Log one: 5 and 6 show msg5, 7 keeps
        // msg1 from minLv25, 10 shows msg4, and 8 and 9 stay buyable.
        Arrays.fill(AddCharLog.stageFlga, 1);
        Arrays.fill(AddChar2Log.stageFlga, 0);
        act = App.open(ShopActivity.class);
        assertNote(act, R.string.shop_view_msg5, 5, 6);
        assertNote(act, R.string.shop_view_msg1, 7);
        assertButtons(act, View.INVISIBLE, 10);
        assertNote(act, R.string.shop_view_msg4, 10);
        assertButtons(act, View.VISIBLE, 8, 9);

        // With every AddChar2Log character unlocked as well, 8 and 9 show msg6 and 10 becomes
        // buyable.
        Arrays.fill(AddChar2Log.stageFlga, 1);
        act = App.open(ShopActivity.class);
        assertButtons(act, View.INVISIBLE, 8, 9);
        assertNote(act, R.string.shop_view_msg6, 8, 9);
        assertButtons(act, View.VISIBLE, 10);
    }

    private static Bitmap picture(ShopActivity act) {
        // The bitmap behind the character picture, used for the size checks.
        return ((BitmapDrawable) act.findViewById(R.id.iv_char).getBackground()).getBitmap();
    }

    @Test
    public void selectedCharacterPictureComesFromItsGroup() throws Exception {
        BaseLogStatus.selChar = 7;
        ShopActivity act = App.open(ShopActivity.class);
        // A base character shows its numbered drawable.
        assertEquals(R.drawable.char007, shadowOf(act.findViewById(R.id.iv_char).getBackground()).getCreatedFromResId());

        // An added character's stored picture, cut to at most 320 square; without one, char026.
        AddChar2Log.selCharGroup = 1;
        AddCharLog.selChar = 5;
        // A 400 by 200 picture for slot 5 comes back as 320 by 200; slot 6 has no file and gets a
        // 320 square.
        try (OutputStream out = act.openFileOutput("charAdd005.png", 0)) {
            ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB), "png", out);
        }
        Bitmap bmp = picture(App.open(ShopActivity.class));
        assertEquals(320, bmp.getWidth());
        assertEquals(200, bmp.getHeight());
        AddCharLog.selChar = 6;
        bmp = picture(App.open(ShopActivity.class));
        assertEquals(320, bmp.getWidth());
        assertEquals(320, bmp.getHeight());

        AddChar2Log.selCharGroup = 3;
        // Group 3 makes the shop finish at once.
        assertTrue(App.open(ShopActivity.class).isFinishing());
    }
}
