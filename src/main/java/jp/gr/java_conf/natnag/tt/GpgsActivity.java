/*
 * Shows the player's saved statistics, lets them pick a character, and sends scores to and opens
 * Google Play Games leaderboards. onCreate loads the layout, then init fills the text views from
 * static counters in the log classes and adds a banner ad only when the locale starts with "ja"
 * and a network is connected. It then sets up GameHelper and routes every listed button to
 * onClick. The character dialogs store charGp, charNo and charLID, which the character-level
 * ranking button reads later to submit that character's level and open its board. A successful
 * sign-in submits all the aggregate scores, and the lifecycle callbacks pass start, stop and
 * activity results on to GameHelper.
 */
package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.text.NumberFormat;

import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;
import jp.gr.java_conf.natnag.tt.log.LoginLog;

import net.nend.android.NendAdView;

public class GpgsActivity extends Activity implements GameHelper.GameHelperListener, View.OnClickListener {

	/**
	 * Created in onCreate. Every submit and every leaderboard or achievement screen first checks
	 * isSignedIn on it.
	 */
	GameHelper lGameHelper;

	ArrayAdapter<String> adapter;

	/**
	 * Name of the string resource that holds the character-level leaderboard ID, not the ID
	 * itself. It starts at the first base character, and the dialogs rewrite it as
	 * "leaderboard_clv" plus a group digit (none for group 0) plus a two-digit number, so group 1,
	 * index 2 gives "leaderboard_clv103".
	 */
	String charLID = "leaderboard_clv01";

	/**
	 * Selected character group: 0 uses BaseLogStatus, 1 uses AddCharLog and 2 uses AddChar2Log. It
	 * decides which stageCnta array the level is read from.
	 */
	int charGp = 0;

	/**
	 * Zero-based index of the selected character within its group.
	 */
	int charNo = 0;

	/**
	 * RC_UNUSED is the request code for the leaderboard and achievement screens. Their results
	 * come back through onActivityResult, which passes them to GameHelper.
	 */
	final int RC_RESOLVE = 5000, RC_UNUSED = 5001;

	final int STATE_JUKUREN = 0;
	final int STATE_DATA = 1;

	/**
	 * Locale-aware number formatter, so 12345 is shown with digit grouping (for example "12,345").
	 */
	private NumberFormat nfNum = NumberFormat.getNumberInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ステータスバー非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must come before any findViewById call in init and in the button loop below.
		setContentView(R.layout.gpgs);

		// クラウドセーブ一時隠す
		findViewById(R.id.rl_cloudSave).setVisibility(View.GONE);

		// 各データ表示
		init();

		// Create the Google API Client with access to Plus and Games
		lGameHelper = new GameHelper(this, 3);
		// 初期化
		lGameHelper.setup(this);

		// Each ID here must also have a branch in onClick, or its button gets a listener that does
		// nothing.
		final int[] MY_BTS = new int[] {
				// ランキング
				R.id.bt_alv_ranking, R.id.bt_clv_ranking, R.id.bt_cno_ranking, R.id.bt_dmp_ranking,
				R.id.bt_pme_ranking,
				R.id.bt_30se_ranking, R.id.bt_tlo_ranking, R.id.bt_clo_ranking,
				// サインイン・サインアウト
				R.id.sign_in_button, R.id.sign_out_button,
				// クラウドセーブ
				R.id.bt_cloudSave_get, R.id.bt_cloudSave_put,
				// キャラ選択
				R.id.bt_charSel0, R.id.bt_charSel1, R.id.bt_charSel2
		};

		// ボタンリスナー登録
		for (int j : MY_BTS) {
			findViewById(j).setOnClickListener(this);
		}
	}

	// 起動時に統計データ詰込処理
	private void init() {

		// キャラ名取得
		if (BaseLogStatus.stageMsgNames == null) {
			// Names are loaded once into a shared static array. Entry 25 (the 26th character) is
			// then overwritten with AddCharLog.char26Name, so the resource array needs at least 26
			// items. onClick repeats the same lazy load.
			BaseLogStatus.stageMsgNames = getResources().getStringArray(R.array.stageMsgNames);
			BaseLogStatus.stageMsgNames[25] = AddCharLog.char26Name;
		}
		// キャラ名を１キャラ目に設定
		((TextView) findViewById(R.id.tv_charName)).setText("1:"
				+ BaseLogStatus.stageMsgNames[0] + "\nLv." + nfNum.format(BaseLogStatus.stageCnta[0] - 1));

		// 画面下部nend広告表示
		boolean isConn = false;
		// getActiveNetworkInfo returns null when no network is active, and isConn then stays
		// false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			isConn = cm.getActiveNetworkInfo().isConnected();
		}
		// Compares the first two characters of the locale string, so "ja_JP" gives "ja".
		if ("ja".equals(this.getResources().getConfiguration().locale.toString()
				.substring(0, 2))
				&& isConn) {
			AdLog.getNendAdType();
			NendAdView nendAdView = new NendAdView(getApplicationContext(), // Context
					AdLog.getNendSpotID(), // 広告枠ID
					AdLog.getNendApiKey()); // API key
			ViewGroup ad_layout = (ViewGroup) findViewById(R.id.ad_layout);
			// 広告枠の大きさ
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The ad view is attached to ad_layout before loadAd is called, so the loaded ad has a
			// place to show.
			ad_layout.addView(nendAdView, lp);
			nendAdView.loadAd();
		}

		// 各統計項目表示
		((TextView) findViewById(R.id.tv_alv)).setText("" + nfNum.format(BaseLogStatus
				.getTotalLevel()
				+ AddCharLog.getTotalLevelAdd()
				+ AddChar2Log.getTotalLevelAdd()));
		((TextView) findViewById(R.id.tv_cno)).setText("" + nfNum.format(FriendLog.totalFriendCnt));
		((TextView) findViewById(R.id.tv_dmp)).setText("" + nfNum.format(FriendLog.atk));
		((TextView) findViewById(R.id.tv_pme)).setText("" + nfNum.format(AdLog.peaceMedalCnt));
		((TextView) findViewById(R.id.tv_30se)).setText("" + nfNum.format(BaseLogStatus.second30));
		((TextView) findViewById(R.id.tv_tlo)).setText("" + nfNum.format(LoginLog.totalLogin));
		((TextView) findViewById(R.id.tv_clo)).setText("" + nfNum.format(LoginLog.combLogin));
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's ID. Every button registered in onCreate ends here.
		int id = v.getId();
		// スコア
		if (id == R.id.bt_alv_ranking) {
			onShowLeaderboardsRequested(getString(R.string.leaderboard_alv));
		} else if (id == R.id.bt_cno_ranking) {
			onShowLeaderboardsRequested(getString(R.string.leaderboard_cno));
		} else if (id == R.id.bt_dmp_ranking) {
			onShowLeaderboardsRequested(getString(R.string.leaderboard_dmp));
		} else if (id == R.id.bt_pme_ranking) {
			onShowLeaderboardsRequested(getString(R.string.leaderboard_pme));
		} else if (id == R.id.bt_clv_ranking) {
			// 追加キャラは選択時にレベル10以上ならスコア送信
			int chLvCal = 0;
			// Group 0 levels are not submitted here, because onPostLeaderboardsInfo sends all of
			// them on sign-in.
			if (charGp != 0) {
				if (charGp == 1) {
					// The level is the stage count minus one, the same formula the labels use, so
					// a count of 11 gives level 10, the lowest level that is sent.
					chLvCal = AddCharLog.stageCnta[charNo] - 1;
				} else {
					chLvCal = AddChar2Log.stageCnta[charNo] - 1;
				}
				if (chLvCal >= 10 && lGameHelper.isSignedIn()) {
					// Zero-pads to two digits: charNo 4 gives "05" and charNo 11 gives "012", cut
					// to "12". Group 2, index 0 therefore resolves to resource
					// "leaderboard_clv201", and each group/number pair needs a matching string
					// resource.
					String charno = "0" + (charNo + 1);
					charno = charno.substring(charno.length() - 2);
					// Only levels of 10 or more are submitted, and only while signed in. The score
					// is sent before the board is opened.
					Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
							getString(getResources().getIdentifier("leaderboard_clv" + charGp + charno,
									"string", getPackageName())),
							chLvCal);
				}
			}
			longToast(charLID);
			// Resolves the selected resource name to its leaderboard ID. When the player is signed
			// out, this only shows that ID in a toast.
			onShowLeaderboardsRequested(getString(getResources().getIdentifier(charLID, "string",
					getPackageName())));

		} else if (id == R.id.bt_30se_ranking) {
			onShowLeaderboardsRequested(getString(R.string.leaderboard_30se));
		} else if (id == R.id.bt_tlo_ranking) {
			onShowLeaderboardsRequested(getString(R.string.leaderboard_tlo));
		} else if (id == R.id.bt_clo_ranking) {
			onShowLeaderboardsRequested(getString(R.string.leaderboard_clo));

		// サインイン・サインアウト
		} else if (id == R.id.sign_in_button) {
			lGameHelper.beginUserInitiatedSignIn();
		} else if (id == R.id.sign_out_button) {
			// The UI is reset here directly, because this class's listener callbacks only handle
			// sign-in results.
			lGameHelper.signOut();
			changeUiState(false);

		// クラウドセーブ
		} else if (id == R.id.bt_cloudSave_get) {
			// Both cloud-save buttons only show a toast, and their section is hidden in onCreate.
			longToast("未実装：テスト中");
		} else if (id == R.id.bt_cloudSave_put) {
			longToast("未実装：テスト中");

		// キャラランキング選択
		} else if (id == R.id.bt_charSel0) {
			// A new adapter is made for each dialog. The dialog's click handler reads the adapter
			// field for the chosen label, so the field must belong to the dialog that is open.
			adapter = null;
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);

			if (BaseLogStatus.stageMsgNames == null) {
				BaseLogStatus.stageMsgNames = getResources().getStringArray(R.array.stageMsgNames);
				BaseLogStatus.stageMsgNames[25] = AddCharLog.char26Name;
			}
			// Labels are numbered from 1, as in "1:name", to match the label that init sets.
			int charCnt = 0;
			for (String item1 : BaseLogStatus.stageMsgNames) {
				adapter.add(++charCnt + ":" + item1);
			}

			// ダイアログのテーマを適用
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
			builder.setTitle(R.string.msg_prompt);
			// The checked item always starts at 0, whatever was selected before.
			builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which 0 gives "01", so charLID becomes "leaderboard_clv01". Group 0 has no
					// group digit, which matches the names that onPostLeaderboardsInfo submits.
					String charno = "0" + (which + 1);
					charno = charno.substring(charno.length() - 2);
					charLID = "leaderboard_clv" + charno;
					((TextView) findViewById(R.id.tv_charName)).setText(adapter
							.getItem(which) + "\nLv." + nfNum.format(BaseLogStatus.stageCnta[which] - 1));

					// Highlights this group's row with semi-transparent white and clears the other
					// two rows, so only one group looks selected.
					findViewById(R.id.rl_charSel0).setBackgroundColor(Color.parseColor("#AAFFFFFF"));
					findViewById(R.id.rl_charSel1).setBackgroundColor(Color.TRANSPARENT);
					findViewById(R.id.rl_charSel2).setBackgroundColor(Color.TRANSPARENT);

					charGp = 0;
					charNo = which;

					// Closes the dialog as soon as an item is tapped, with no separate confirm
					// step.
					dialog.cancel();
				}
			});
			builder.show();
		} else if (id == R.id.bt_charSel1) {
			adapter = null;
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);

			// Unlike the base names, the added-character names are loaded as they are, with no
			// entry replaced.
			if (AddCharLog.stageMsgNames == null) {
				AddCharLog.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd);
			}
			int charCnt = 0;
			for (String item1 : AddCharLog.stageMsgNames) {
				adapter.add(++charCnt + ":" + item1);
			}

			// ダイアログのテーマを適用
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
			builder.setTitle(R.string.msg_prompt);
			builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String charno = "0" + (which + 1);
					charno = charno.substring(charno.length() - 2);
					// For example, which 2 gives "leaderboard_clv103", the same form the character
					// ranking button builds from charGp 1 and charNo 2.
					charLID = "leaderboard_clv1" + charno;
					((TextView) findViewById(R.id.tv_charName)).setText(adapter
							.getItem(which) + "\nLv." + nfNum.format(AddCharLog.stageCnta[which] - 1));

					findViewById(R.id.rl_charSel0).setBackgroundColor(Color.TRANSPARENT);
					findViewById(R.id.rl_charSel1).setBackgroundColor(Color.parseColor("#AAFFFFFF"));
					findViewById(R.id.rl_charSel2).setBackgroundColor(Color.TRANSPARENT);

					charGp = 1;
					charNo = which;

					dialog.cancel();
				}
			});

			builder.show();
		} else if (id == R.id.bt_charSel2) {
			adapter = null;
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);

			if (AddChar2Log.stageMsgNames == null) {
				AddChar2Log.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd2);
			}
			int charCnt = 0;
			for (String item1 : AddChar2Log.stageMsgNames) {
				adapter.add(++charCnt + ":" + item1);
			}

			// ダイアログのテーマを適用
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
			builder.setTitle(R.string.msg_prompt);
			builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String charno = "0" + (which + 1);
					charno = charno.substring(charno.length() - 2);
					// For example, which 0 gives "leaderboard_clv201", matching charGp 2 and
					// charNo 0 at submission.
					charLID = "leaderboard_clv2" + charno;
					((TextView) findViewById(R.id.tv_charName)).setText(adapter
							.getItem(which) + "\nLv." + nfNum.format(AddChar2Log.stageCnta[which] - 1));

					findViewById(R.id.rl_charSel0).setBackgroundColor(Color.TRANSPARENT);
					findViewById(R.id.rl_charSel1).setBackgroundColor(Color.TRANSPARENT);
					findViewById(R.id.rl_charSel2).setBackgroundColor(Color.parseColor("#AAFFFFFF"));

					charGp = 2;
					charNo = which;

					dialog.cancel();
				}
			});

			builder.show();
		}
	}

	@Override
	public void onSignInSucceeded() {
		// Shows the sign-out bar first, then pushes the current statistics to every board.
		changeUiState(true);

		// リーダーボード
		onPostLeaderboardsInfo();
	}

	@Override
	public void onSignInFailed() {
		changeUiState(false);
	}

	// サインイン状態に応じてボタン表示非表示を変更する。
	private void changeUiState(final boolean isLogin) {
		if (isLogin) {
			findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
			findViewById(R.id.sign_out_bar).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.sign_in_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_out_bar).setVisibility(View.GONE);
		}
	}

	public void onPostLeaderboardsInfo() {
		// Returns without sending anything when signed out, so it is safe to call at any time.
		if (!lGameHelper.isSignedIn()) {
			return;
		}

		// リーダーボードに情報登録
		Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
				getString(R.string.leaderboard_alv), BaseLogStatus.getTotalLevel()
						+ AddCharLog.getTotalLevelAdd()
						+ AddChar2Log.getTotalLevelAdd());
		// The total-level score above is the same three-group sum that init shows in tv_alv.
		Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
				getString(R.string.leaderboard_cno), FriendLog.totalFriendCnt);
		Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
				getString(R.string.leaderboard_dmp), FriendLog.atk);
		Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
				getString(R.string.leaderboard_pme), AdLog.peaceMedalCnt);
		Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
				getString(R.string.leaderboard_30se), BaseLogStatus.second30);
		// The two login boards are submitted only when neither LoginLog flag is set. The other
		// boards are sent either way.
		if (!LoginLog.loginCheatSend && !LoginLog.gachaCheatSend) {
			Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
					getString(R.string.leaderboard_tlo), LoginLog.totalLogin);
			Games.Leaderboards.submitScore(lGameHelper.getApiClient(),
					getString(R.string.leaderboard_clo), LoginLog.combLogin);
		}

		// Submits every base character's level. For example, i = 1 sends stageCnta[0] - 1 to
		// "leaderboard_clv01". Added-character levels are sent only from the character ranking
		// button, and only at level 10 or more.
		for (int i = 1; i <= BaseLogStatus.CHNO; i++) {
			String charno = "0" + i;
			charno = charno.substring(charno.length() - 2);
			Games.Leaderboards.submitScore(lGameHelper.getApiClient(), getString(getResources().getIdentifier(
					"leaderboard_clv" + charno, "string", getPackageName())),
					BaseLogStatus.stageCnta[i - 1] - 1);
		}

	}

	/**
	 * Does nothing when signed out, with no toast.
	 */
	public void onShowAchievementsRequested() {
		if (lGameHelper.isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(lGameHelper.getApiClient()),
					RC_UNUSED);
		}
	}

	/**
	 * type is a leaderboard ID. When signed out, the ID itself is shown in a toast instead of
	 * opening the board.
	 */
	public void onShowLeaderboardsRequested(String type) {
		if (lGameHelper.isSignedIn()) {
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(lGameHelper.getApiClient(), type),
					RC_UNUSED);
		} else {
			longToast(type);
		}
	}

	// Toastを長めに表示する。
	private void longToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		// Long duration with CLIP_HORIZONTAL gravity and no offset.
		toast.setGravity(Gravity.CLIP_HORIZONTAL, 0, 0);
		toast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// GameHelper needs the start and stop events to manage its Games API client connection
		// while the screen is visible.
		lGameHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		lGameHelper.onStop();
	}

	@Override
	protected void onActivityResult(final int request, final int response, final Intent data) {
		super.onActivityResult(request, response, data);
		// Passes results on so that sign-in resolutions started by GameHelper can finish.
		lGameHelper.onActivityResult(request, response, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
