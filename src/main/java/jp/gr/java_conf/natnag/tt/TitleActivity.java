/*
 * Runs the title screen: onCreate goes full screen, grants any pending login bonus and routes ten
 * buttons to onClick, which starts PlayActivity with a mode, opens another screen, opens a
 * character picker or draws the gacha. The picker writes the chosen character number and its group
 * into the static fields of BaseLogStatus, AddCharLog and AddChar2Log and saves them, and
 * setCharName reads those same fields back to show the name. onResume refreshes that name and the
 * gacha button each time the screen returns, then may show the review dialog.
 */
package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.LoginLog;
import jp.gr.java_conf.natnag.tt.log.ReviewLog;

/**
 * タイトル画面
 * プレイモード・各画面への入口、キャラ選択、ガチャ、ログインボーナス、レビュー依頼
 */
public class TitleActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as a field so the dialog's click listener can read the chosen label back; each selChar
	 * call replaces it.
	 */
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全画面表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.title);

		// ログインボーナス（loadでフラグが立った時だけ付与される）
		LoginLog.getLoginBonus();

		// Every id listed must exist in R.layout.title, since findViewById returns null otherwise
		// and setOnClickListener would throw; a new button also needs its own branch in onClick.
		final int[] MY_BTS = {
				R.id.bt_rear, R.id.bt_mill, R.id.bt_30se,
				R.id.bt_achi, R.id.bt_gpgs, R.id.bt_shop,
				R.id.bt_charSel0, R.id.bt_charSel1, R.id.bt_charSel2,
				R.id.bt_gacha
		};
		for (int j : MY_BTS) {
			findViewById(j).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_rear) {
			startPlay(PlayMain.MODE_REAR);
		} else if (id == R.id.bt_mill) {
			startPlay(PlayMain.MODE_MILL);
		} else if (id == R.id.bt_30se) {
			startPlay(PlayMain.MODE_30SE);
		} else if (id == R.id.bt_achi) {
			startActivity(new Intent(this, AchiActivity.class));
		} else if (id == R.id.bt_gpgs) {
			startActivity(new Intent(this, GpgsActivity.class));
		} else if (id == R.id.bt_shop) {
			startActivity(new Intent(this, ShopActivity.class));
		} else if (id == R.id.bt_charSel0) {
			// The base group passes null flags so all its names are listed, while the added groups
			// list only their unlocked characters.
			selChar(0, BaseLogStatus.stageMsgNames, null);
		} else if (id == R.id.bt_charSel1) {
			selChar(1, AddCharLog.stageMsgNames, AddCharLog.stageFlga);
		} else if (id == R.id.bt_charSel2) {
			selChar(2, AddChar2Log.stageMsgNames, AddChar2Log.stageFlga);
		} else if (id == R.id.bt_gacha) {
			longToast(LoginLog.doGacha());
			// Runs after the draw so the button's visibility follows LoginLog's state as doGacha
			// left it.
			chkGacha();
		}
	}

	private void startPlay(int mode) {
		Intent intent = new Intent(this, PlayActivity.class);
		// The mode travels as the int extra "MODE".
		intent.putExtra("MODE", mode);
		startActivity(intent);
	}

	/**
	 * Lists every base character (flga null) or only the unlocked ones of an added group. The
	 * choice sets the group and that group's selChar, which the next play stage loads.
	 */
	private void selChar(final int group, String[] names, int[] flga) {
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		for (int i = 0; i < names.length; i++) {
			// Labels carry the 1-based character number, not the list position: with only
			// characters 3 and 7 of a group unlocked, the rows read "3:..." and "7:..." at
			// positions 0 and 1.
			if (flga == null || flga[i] == 1) {
				adapter.add((i + 1) + ":" + names[i]);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
		builder.setTitle(R.string.msg_prompt);
		// -1 starts the list with no row checked.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row in the filtered list, so the number is parsed back from the
				// label prefix; "7:name" gives 7, and only the part before the first colon is
				// used.
				int no = Integer.parseInt(adapter.getItem(which).split(":")[0]);
				if (group == 0) {
					BaseLogStatus.selChar = no;
					BaseLogStatus.save();
				} else if (group == 1) {
					AddCharLog.selChar = no;
					AddCharLog.save();
				} else {
					AddChar2Log.selChar = no;
				}
				// Group 2's selChar is saved here together with the group, which is why its branch
				// above has no save of its own.
				AddChar2Log.selCharGroup = group;
				AddChar2Log.save();
				setCharName();
				dialog.cancel();
			}
		});
		builder.show();
	}

	// 選択中のキャラ名を表示
	private void setCharName() {
		String name;
		if (AddChar2Log.selCharGroup == 1) {
			// selChar is 1-based, so the name sits at selChar - 1.
			name = AddCharLog.stageMsgNames[AddCharLog.selChar - 1];
		} else if (AddChar2Log.selCharGroup == 2) {
			name = AddChar2Log.stageMsgNames[AddChar2Log.selChar - 1];
		} else {
			name = BaseLogStatus.stageMsgNames[BaseLogStatus.selChar - 1];
		}
		((TextView) findViewById(R.id.tv_charName)).setText(name);
	}

	// ガチャボタンはガチャ可能（11～15）の時だけ表示
	private void chkGacha() {
		int res = LoginLog.isViewGacha();
		// A result of 10 or 16 hides the button.
		findViewById(R.id.bt_gacha).setVisibility(res > 10 && res < 16 ? View.VISIBLE : View.GONE);
	}

	private void longToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CLIP_HORIZONTAL, 0, 0);
		toast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a pick or draw made elsewhere shows up here.
		setCharName();
		chkGacha();

		// レビュー依頼
		if (ReviewLog.isView()) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setMessage(getString(R.string.review_msg));
			dlg.setPositiveButton(getString(R.string.review_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Either button saves ReviewLog; Yes also opens the app's store page through a
					// market URI built from the package name.
					ReviewLog.sinceNoViewFlg = true;
					ReviewLog.save();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
				}
			});
			dlg.setNegativeButton(getString(R.string.review_later), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ReviewLog.viewFlg = false;
					ReviewLog.save();
				}
			});
			// With back disabled the dialog closes only through one of its two buttons, and each
			// button saves a ReviewLog flag.
			dlg.setCancelable(false);
			dlg.show();
		}
	}
}
