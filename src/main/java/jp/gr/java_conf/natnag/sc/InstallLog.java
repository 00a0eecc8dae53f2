/*
 * Counts how many of a fixed set of related packages appear in a list of resolved activities, then
 * turns that count into a multiplied score. init resets the static state, scans the list, and sets
 * insCnt and premiumFlg. setCnt then derives incCnt and bounceCnt from those values, so it must
 * run after init to see the new count. All state is static and shared by every caller.
 */
package jp.gr.java_conf.natnag.sc;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class InstallLog {

	// アプリ総数
	public static int ALL_APP_CNT = 24;

	/**
	 * Score computed by setCnt as insCnt times incCnt; init resets it to zero but does not
	 * recompute it.
	 */
	public static int bounceCnt = 0;

	/**
	 * Number of matching list entries found by the last init.
	 */
	public static int insCnt = 0;

	/**
	 * Multiplier set by setCnt: 2 as a base, 4 when premiumFlg is set, plus 1 when onFlg is set.
	 */
	public static int incCnt = 0;

	public static boolean premiumFlg = false;

	/**
	 * init clears this and never sets it, so it is true in setCnt only if set after init.
	 */
	public static boolean onFlg = false;

	/**
	 * Example: insCnt 3 with premiumFlg and onFlg both true gives incCnt 2*2+1 = 5 and bounceCnt
	 * 15; with both flags false, bounceCnt is 6.
	 */
	public static void setCnt() {
		incCnt = 2;
		if (premiumFlg) {
			incCnt = incCnt * 2;
		}
		if (onFlg) {
			incCnt++;
		}
		bounceCnt = insCnt * incCnt;
	}

	public static void init(List<ResolveInfo> installedAppList) {
		int i;
		bounceCnt = 0;
		insCnt = 0;
		onFlg = false;
		premiumFlg = false;

		String vplus;
		// One flag per numeric suffix 01 to 13. A slot that has matched is skipped, so each suffix
		// counts at most once across all six package variants: if both the ja01 and en01 variants
		// are present, they add only 1.
		Boolean brflg[] = new Boolean[13];
		for (i = 0; i < brflg.length; i++) {
			brflg[i] = false;
		}

		// インストール済みアプリ一覧をイテレータで参照
		for (ResolveInfo appInfo : installedAppList) {
			ActivityInfo activityInfo = appInfo.activityInfo;

			boolean insflg = false;

			for (i = 0; i < brflg.length; i++) {
				// Zero-pads to two digits by keeping the last two characters: i 0 gives "01", and
				// i 9 gives "010", then "10".
				vplus = "0" + (i + 1);
				vplus = vplus.substring(vplus.length() - 2, vplus.length());

				// BlackJackPro:日本語版
				String pkg = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.hq.ja"
						+ vplus;
				if (!brflg[i] && pkg.equals(activityInfo.packageName)) {
					insCnt++;
					brflg[i] = true;
					insflg = true;
					// Stop scanning slots once this entry matches; insflg keeps it out of the
					// fixed-name checks below.
					break;
				}

				// BlackJack:日本語版
				pkg = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.ja" + vplus;
				if (!brflg[i] && pkg.equals(activityInfo.packageName)) {
					insCnt++;
					brflg[i] = true;
					insflg = true;
					break;
				}

				// BlackJackLite:日本語版
				pkg = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.lite.ja"
						+ vplus;
				if (!brflg[i] && pkg.equals(activityInfo.packageName)) {
					insCnt++;
					brflg[i] = true;
					insflg = true;
					break;
				}

				// BlackJackPro:英語版
				pkg = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.hq.en"
						+ vplus;
				if (!brflg[i] && pkg.equals(activityInfo.packageName)) {
					insCnt++;
					brflg[i] = true;
					insflg = true;
					break;
				}

				// BlackJack:英語版
				pkg = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.en" + vplus;
				if (!brflg[i] && pkg.equals(activityInfo.packageName)) {
					insCnt++;
					brflg[i] = true;
					insflg = true;
					break;
				}

				// BlackJackLite:英語版
				pkg = "jp.gr.java_conf.KateroseAndroid.blackjackgmr.lite.en"
						+ vplus;
				if (!brflg[i] && pkg.equals(activityInfo.packageName)) {
					insCnt++;
					brflg[i] = true;
					insflg = true;
					break;
				}

			}

			// Fixed single names have no slot flags, so each one is counted every time it appears
			// in the list.
			if (!insflg) {
				if ("jp.gr.java_conf.KateroseAndroid.blackjackgmr.bookrack"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				// Moe DroidBreak
				if ("jp.gr.java_conf.KateroseAndroid.moedroidbreak"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				// Shrine MaidenBreak
				if ("jp.gr.java_conf.KateroseAndroid.shrinemaidenbreak"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				if ("jp.gr.java_conf.KateroseAndroid.tb2"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				if ("jp.gr.java_conf.KateroseAndroid.mixelbreak.free"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				if ("jp.gr.java_conf.KateroseAndroid.mixelbreak2"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				if ("jp.gr.java_conf.KateroseAndroid.korekitabreak.ad2012"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				// ピクセル
				if ("jp.gr.java_conf.KateroseAndroid.pixelbreak.free"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				// ピクセルPremium
				if ("jp.gr.java_conf.KateroseAndroid.pixelbreak.premium"
						.equals(activityInfo.packageName)) {
					// Only this name sets premiumFlg, which doubles the base multiplier in setCnt.
					premiumFlg = true;
					insCnt++;
					continue;
				}

				// TapUnasSyi
				if ("jp.gr.java_conf.KateroseAndroid.gt.tapunassyi"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}

				if ("jp.gr.java_conf.KateroseAndroid.mbr.u0006.v001"
						.equals(activityInfo.packageName)) {
					insCnt++;
					continue;
				}
			}
		}
	}
}
