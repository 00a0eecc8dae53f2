/*
 * Robolectric tests that feed InstallLog.init hand-made lists of installed packages and check its
 * static counters, then check the incCnt and bounceCnt that setCnt derives from them. Each test
 * starts with init, since InstallLog's state is static and outlives a single test.
 */
package jp.gr.java_conf.natnag.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallLogTest {

    private static final String BJ = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.";

    /**
     * Only activityInfo.packageName is set, so package names are all init has to go on.
     */
    private static List<ResolveInfo> apps(String... pkgs) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        for (String pkg : pkgs) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            list.add(ri);
        }
        return list;
    }

    @Test
    public void countsEachNumberedTitleOnceAndTheOthersEachTime() {
        // Set true beforehand so the later assertion shows init clearing it.
        InstallLog.onFlg = true;
        InstallLog.init(apps(BJ + "hq.ja01", BJ + "en01", BJ + "lite.en13", BJ + "ja14",
            "jp.gr.java_conf.KateroseAndroid.tb2", "jp.gr.java_conf.KateroseAndroid.tb2", "com.example.other"));
        // Seven package names, one of them repeated, yield an insCnt of 4.
        assertEquals(4, InstallLog.insCnt);
        assertFalse(InstallLog.premiumFlg);
        assertFalse(InstallLog.onFlg);
        InstallLog.setCnt();
        assertEquals(2, InstallLog.incCnt);
        // In every assertion here bounceCnt equals insCnt times incCnt: 4 × 2 = 8, then 3 × 4 = 12
        // and 3 × 5 = 15.
        assertEquals(8, InstallLog.bounceCnt);
    }

    @Test
    public void premiumDoublesTheMultiplierAndOnAddsOne() {
        InstallLog.init(apps(BJ + "bookrack", "jp.gr.java_conf.KateroseAndroid.pixelbreak.premium",
            "jp.gr.java_conf.KateroseAndroid.mbr.u0006.v001"));
        assertEquals(3, InstallLog.insCnt);
        assertTrue(InstallLog.premiumFlg);
        InstallLog.setCnt();
        assertEquals(4, InstallLog.incCnt);
        assertEquals(12, InstallLog.bounceCnt);
        InstallLog.onFlg = true;
        // Setting onFlg to true after init raises incCnt from 4 to 5 on the next setCnt.
        InstallLog.setCnt();
        assertEquals(5, InstallLog.incCnt);
        assertEquals(15, InstallLog.bounceCnt);

        // An empty list resets insCnt, bounceCnt and premiumFlg left over from the setCnt calls
        // above.
        InstallLog.init(apps());
        assertEquals(0, InstallLog.insCnt);
        assertEquals(0, InstallLog.bounceCnt);
        assertFalse(InstallLog.premiumFlg);
    }
}
