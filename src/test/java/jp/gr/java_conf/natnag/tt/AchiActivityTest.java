/*
 * Robolectric tests of AchiActivity. start boots the app through the splash screen, which loads
 * every log, then zeroes AchiLog's arrays and saves them so each test starts from nothing reached.
 * Each test reaches achievements with AchiLog.setFlg(group, item), opens the screen, and checks
 * the per-category counters, the completion percentage, whether ll_uraachi shows, and the items of
 * the category picked.
 */
package jp.gr.java_conf.natnag.tt;

import static jp.gr.java_conf.natnag.tt.App.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import jp.gr.java_conf.natnag.tt.log.AchiLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchiActivityTest {

    /**
     * The ten item views and their clear marks, in the same order, so index i is item i + 1.
     */
    private static final int[] ITEMS = {R.id.tv_achi_item01, R.id.tv_achi_item02, R.id.tv_achi_item03,
        R.id.tv_achi_item04, R.id.tv_achi_item05, R.id.tv_achi_item06, R.id.tv_achi_item07,
        R.id.tv_achi_item08, R.id.tv_achi_item09, R.id.tv_achi_item10};
    private static final int[] CLEARS = {R.id.tv_achi_item01_clear, R.id.tv_achi_item02_clear,
        R.id.tv_achi_item03_clear, R.id.tv_achi_item04_clear, R.id.tv_achi_item05_clear,
        R.id.tv_achi_item06_clear, R.id.tv_achi_item07_clear, R.id.tv_achi_item08_clear,
        R.id.tv_achi_item09_clear, R.id.tv_achi_item10_clear};

    @Before
    public void start() {
        App.splash();
        for (int g = 0; g < AchiLog.ACHIGROP; g++) {
            Arrays.fill(AchiLog.achi[g], 0);
        }
        Arrays.fill(AchiLog.achig, 0);
        Arrays.fill(AchiLog.anflg, 0);
        AchiLog.befSel = 0;
        // Saved so the screen's own load reads the zeroed state.
        AchiLog.save();
    }

    /** The category's title, its ten items, and "Clear" exactly on the reached ones (1-based). */
    private static void assertCategory(Activity act, int array, int... reached) {
        // Index 0 of the string array is the title, and indices 1 to 10 are the items.
        String[] names = act.getResources().getStringArray(array);
        assertEquals(names[0], text(act, R.id.tv_achi_title));
        for (int i = 0; i < 10; i++) {
            assertEquals(names[i + 1], text(act, ITEMS[i]));
            boolean clear = false;
            // Item numbers are 1-based: reached 1 and 5 mark CLEARS[0] and CLEARS[4] as "Clear"
            // and leave the other eight empty.
            for (int r : reached) {
                clear |= r == i + 1;
            }
            assertEquals(clear ? "Clear" : "", text(act, CLEARS[i]));
        }
    }

    @Test
    public void screenCountsEachCategoryAndShowsTheOnePicked() {
        AchiLog.setFlg(2, 1);
        AchiLog.setFlg(2, 5);
        AchiLog.setFlg(7, 2);
        AchiActivity act = App.open(AchiActivity.class);

        // Opening the screen is itself achievement 1-4.
        assertEquals("1/10", text(act, R.id.tv_achi01));
        // Group 2 holds items 1 and 5, group 6 holds none, and group 7 counts out of 5.
        assertEquals("2/10", text(act, R.id.tv_achi02));
        assertEquals("0/10", text(act, R.id.tv_achi06));
        assertEquals("1/5", text(act, R.id.tv_achi07));
        // Only groups 1 to 6 count here: (1 + 2) / 60 = 5.00%, so group 7's item is left out.
        assertEquals("5.00%", text(act, R.id.tv_achi_par));
        assertEquals(View.GONE, act.findViewById(R.id.ll_uraachi).getVisibility());

        // Picking category 2 shows its items 1 and 5 cleared; category 1 then shows only item 4,
        // the one that opening the screen sets.
        act.findViewById(R.id.bt_achi02).performClick();
        assertCategory(act, R.array.array_achi02, 1, 5);
        act.findViewById(R.id.bt_achi01).performClick();
        assertCategory(act, R.array.array_achi01, 4);
    }

    @Test
    public void laterCategoriesShowOnceGroupSixIsReported() {
        // Nine of group 6's ten items, one short of completing it.
        for (int i = 1; i <= 9; i++) {
            AchiLog.setFlg(6, i);
        }
        AchiLog.setFlg(8, 1);
        AchiLog.setFlg(8, 2);
        AchiLog.load();
        // anflg is 0-based, so index 5 is group 6; it stays 0 while an item is missing.
        assertEquals(0, AchiLog.anflg[5]);
        AchiActivity act = App.open(AchiActivity.class);
        assertEquals(View.GONE, act.findViewById(R.id.ll_uraachi).getVisibility());
        // Only groups 1 to 6 count, out of 60: (1 + 9) / 60.
        assertEquals("16.67%", text(act, R.id.tv_achi_par));

        AchiLog.setFlg(6, 10);
        AchiLog.load();
        // The tenth item completes group 6, and load sets its flag.
        assertEquals(1, AchiLog.anflg[5]);
        act = App.open(AchiActivity.class);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_uraachi).getVisibility());
        // All twelve groups count, out of 90: (1 + 10 + 2) / 90.
        assertEquals("14.44%", text(act, R.id.tv_achi_par));
        // Group 8 counts out of 5, like group 7.
        assertEquals("2/5", text(act, R.id.tv_achi08));

        // performClick switches the shown category at once, as the assertCategory call right after
        // checks.
        act.findViewById(R.id.bt_achi08).performClick();
        assertCategory(act, R.array.array_achi08, 1, 2);
        // The pick is kept: reopening shows category 8 again.
        assertCategory(App.open(AchiActivity.class), R.array.array_achi08, 1, 2);
    }
}
