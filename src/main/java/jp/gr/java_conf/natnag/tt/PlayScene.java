/*
 * Runs one play screen of a tap-counting game, in which taps lower a remaining count (or raise a
 * score in the timed mode), fill a gauge, spawn a moving target to tap, and lead to result
 * dialogs. init loads bitmaps and paints once. chgStage resets per-stage state and loads the
 * character image and starting count, so it must run after init and before the first process or
 * draw. Each frame, process drains queued touches into zumiPoints, updates counters and the
 * persisted log classes, and sets PlayMain.status. draw then renders from those fields, plays the
 * tap sound and consumes pendingPoints.
 */
package jp.gr.java_conf.natnag.tt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.gr.java_conf.natnag.tt.log.AchiLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;
import jp.gr.java_conf.natnag.tt.log.ReviewLog;

/**
 * Holds all per-scene state in instance fields that process writes and draw reads, alongside
 * static state in PlayMain and the log classes.
 */
final class PlayScene {
	/**
	 * Position of the sound icon in game units, used both to draw it and to hit-test touches
	 * against it.
	 */
	private int SOUND_TOP, SOUND_LEFT;
	/**
	 * Set to 2 by init (320 / 160); scales text sizes and serves as the left x of the level text.
	 */
	private int SCALE;
	private int GAME_WIDTH;
	private int GAME_LEFT, GAME_TOP;
	/**
	 * Offset added to a baseline so text appears vertically centred on the given y; ascent is
	 * negative and descent positive, so -(ascent + descent) / 2 is half the glyph height.
	 */
	private float paintNoHighetCenter;
	private Paint paintTap = new Paint();
	private Paint paintW = new Paint();
	private Paint paintR = new Paint();
	private Paint paintWBig = new Paint();
	private Paint paintRBig = new Paint();
	private Paint paintNo = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Bitmap BMP_CHAR; // キャラ画像
	private Bitmap BMP_WAKU; // 枠画像
	private Bitmap BMP_FRIEND1, BMP_FRIEND2; // 停車位置の下の星
	private Bitmap BMP_FRIEND_ON, BMP_FRIEND_OF; // 停車位置のバス達
	private Bitmap BMP_SOUND_ON, BMP_SOUND_OF; // サウンドアイコン
	private Bitmap BMP_TAP; // タップ濃淡
	private Bitmap BMP_METER; // バスメーター枠画像
	private Bitmap BMP_SCOIN; // 無料コイン

	private boolean bmpChgFlg; // キャラ画像タップ中フラグ（タップ中でブレを演出）
	private boolean tapFlg; // アニメーション用フラグ
	/**
	 * Touches packed as x * 1000 + y and read up to the first zero, so y must stay below 1000 to
	 * decode, and a touch at (0, 0) would read as the end marker.
	 */
	private int[] zumiPoints;
	private float eventX = 0f, eventY = 0f; // タッチ座標
	private int touchCount;
	/**
	 * Set after the first MOVE of a gesture so a drag records only one point until the next UP.
	 */
	private boolean touchedMove;
	/**
	 * Copy of this frame's touch count that draw decrements per point to stagger the start of each
	 * tap line.
	 */
	private int pendingPoints;
	/**
	 * Index of an 80-unit grid cell, 4 cells per row, taken from the last event's position; it
	 * feeds the tap sound choice.
	 */
	private int tapArea;
	private int x, y, gaugeHeight;
	private float meterTop;
	/**
	 * Taps still needed in the REAR and MILL modes; the running score in the 30-second mode.
	 */
	private long zanTapCnt;
	/**
	 * Per-touch multiplier, loaded from BaseLogStatus.funaCnt in every mode by chgStage.
	 */
	private int tapnCnt;

	/**
	 * Only the minute, second and millisecond fields are read, so a whole-hour zone offset does
	 * not change the timer text.
	 */
	private Calendar elapsedTime;
	private static NumberFormat nfNum = NumberFormat
			.getNumberInstance();
	private Bundle dialogData;
	/**
	 * Reference height for the level text and the friend icon column, first the frame bitmap
	 * height minus 100, later capped at friendY.
	 */
	private int WAKU_HIGHE;
	private boolean friendFlg = false; // バス停に居るかどうかのフラグ
	private boolean friendMvFlg = false;
	private int friendX = 0, friendY = 0;
	/**
	 * friendCnt is the number of taps still needed on the moving stop; tokuCnt counts frames down
	 * for the free-coin icon in the 30-second mode.
	 */
	private int friendCnt = 10, tokuCnt;// バス停に居る時にタップする回数

	// おまけ用変数
	private boolean omakeFlg, omakeFlg1, omakeFlg2, omakeFlg3, omakeFlgE;
	/**
	 * Number of tap sounds below 14 since the last step of the bonus sequence succeeded.
	 */
	private int omakeMiss;
	/**
	 * Number of completed bonus sequences this stage; it sets the bonus size and the coin reward.
	 */
	private int omakeComb;
	/**
	 * Reused by draw for each frame's text so no new builder is made per frame.
	 */
	private StringBuilder sb = new StringBuilder(400);
	/**
	 * tapSound is chosen in process and played in draw; rndSound is a per-stage offset; maxSound
	 * is how many sound ids are in rotation (13 to 16).
	 */
	private int tapSound, rndSound, maxSound;
	/**
	 * Bonus taps earned by a completed sequence, applied on the next process call and then
	 * cleared.
	 */
	private int omakeTap;
	private String stageName, omake, toastMsg;

	public PlayScene() {
		elapsedTime = Calendar.getInstance(TimeZone
				.getTimeZone("Europe/London"));
	}

	// 画面サイズに合わせ初期化
	public void init() {
		// 200 slots: process stops at 198 points, so index 198 can still hold the zero end marker.
		zumiPoints = new int[200];
		GAME_WIDTH = 320;
		SCALE = GAME_WIDTH / 160;
		paintW.setTextSize(5 * SCALE);
		paintWBig.setTextSize(9 * SCALE);
		paintRBig.setTextSize(9 * SCALE);
		GAME_LEFT = 0;
		GAME_TOP = 0;
		SOUND_TOP = 5;
		SOUND_LEFT = 275;
		paintNo.setTextAlign(Align.CENTER);
		paintNo.setTextSize(20 * SCALE);
		FontMetrics fm = paintNo.getFontMetrics();
		// Computed at the 40-unit size of paintNo, yet also used to place paintRBig text.
		paintNoHighetCenter = (-1f * (fm.ascent + fm.descent)) / 2f;
		paintNo.setColor(Color.RED);
		paintTap.setColor(Color.parseColor("#002015"));
		paintTap.setTextAlign(Align.RIGHT);
		paintTap.setTextSize(20 * SCALE);
		paintW.setColor(Color.WHITE);
		paintR.setColor(Color.RED);
		paintWBig.setColor(Color.WHITE);
		paintWBig.setTextAlign(Align.CENTER);
		paintRBig.setColor(Color.RED);
		paintRBig.setTextAlign(Align.LEFT);

		Options optionst = new BitmapFactory.Options();
		// inScaled lets the decoder scale each resource to the display density; every bitmap below
		// is looked up by name through getIdentifier.
		optionst.inScaled = true;
		optionst.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BMP_WAKU = BitmapFactory.decodeResource(PlayMain.view.getResources(),
				PlayMain.view.getResources().getIdentifier("waku", "drawable",
						PlayMain.mAppContext.getPackageName()), optionst);

		BMP_FRIEND1 = BitmapFactory.decodeResource(
				PlayMain.view.getResources(), PlayMain.view.getResources()
						.getIdentifier("friend1", "drawable",
								PlayMain.mAppContext.getPackageName()),
				optionst);
		BMP_FRIEND2 = BitmapFactory.decodeResource(
				PlayMain.view.getResources(), PlayMain.view.getResources()
						.getIdentifier("friend2", "drawable",
								PlayMain.mAppContext.getPackageName()),
				optionst);

		BMP_FRIEND_ON = BitmapFactory.decodeResource(
				PlayMain.view.getResources(), PlayMain.view.getResources()
						.getIdentifier("avatar_on", "drawable",
								PlayMain.mAppContext.getPackageName()),
				optionst);
		BMP_FRIEND_OF = BitmapFactory.decodeResource(
				PlayMain.view.getResources(), PlayMain.view.getResources()
						.getIdentifier("avatar_of", "drawable",
								PlayMain.mAppContext.getPackageName()),
				optionst);

		BMP_SOUND_ON = BitmapFactory.decodeResource(
				PlayMain.view.getResources(), PlayMain.view.getResources()
						.getIdentifier("sound_on", "drawable",
								PlayMain.mAppContext.getPackageName()),
				optionst);
		BMP_SOUND_OF = BitmapFactory.decodeResource(
				PlayMain.view.getResources(), PlayMain.view.getResources()
						.getIdentifier("sound_of", "drawable",
								PlayMain.mAppContext.getPackageName()),
				optionst);
		BMP_METER = BitmapFactory.decodeResource(PlayMain.view.getResources(),
				PlayMain.view.getResources().getIdentifier("meter", "drawable",
						PlayMain.mAppContext.getPackageName()), optionst);

		BMP_TAP = BitmapFactory.decodeResource(PlayMain.view.getResources(),
				PlayMain.view.getResources().getIdentifier("tap", "drawable",
						PlayMain.mAppContext.getPackageName()), optionst);
		BMP_SCOIN = BitmapFactory.decodeResource(PlayMain.view.getResources(),
				PlayMain.view.getResources().getIdentifier("scoin", "drawable",
						PlayMain.mAppContext.getPackageName()), optionst);

		// Depends on BMP_WAKU, so the frame bitmap must be decoded before this line.
		WAKU_HIGHE = BMP_WAKU.getHeight() - 100;

	}

	// 内部ファイルからpngデータ取得
	private Bitmap getPngToBitmap(String fileName) {
		// Reads an app-private file named fileName + ".png" fully into memory and decodes it;
		// returns null when the file is missing, reading fails or the bytes do not decode, and
		// chgStage falls back to a resource in those cases.
		Bitmap bm = null;
		try {
			InputStream in = PlayMain.playActivity.openFileInput(fileName
					+ ".png");
			BufferedInputStream binput = new BufferedInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] w = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; each chunk is copied with its
			// true length.
			while ((len = binput.read(w)) >= 0) {
				out.write(w, 0, len);
			}
			byte[] byteData = out.toByteArray();
			bm = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
			in.close();
			binput.close();
			out.close();
			return bm;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	// タップ処理
	public void process() {

		// タップ状態取得
		tapFlg = false;
		MotionEvent eve;
		touchCount = 0;
		// Reads queued events until PlayMain.event() returns null; touchCount restarts at zero
		// each frame.
		while ((eve = PlayMain.event()) != null) {
			// Stops at 198 points so the end marker still fits in zumiPoints.
			if (touchCount >= 198)
				break;
			eventX = eve.getX();
			eventY = eve.getY();

			// Converts view pixels into the unscaled game coordinates that draw and the hit tests
			// use.
			eventX = eventX / BaseLogStatus.getViewScale();
			eventY = eventY / BaseLogStatus.getViewScale();
			switch (eve.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The cast binds to eventX before the multiply, so (123.7, 45.2) packs to 123 *
				// 1000 + 45 = 123045.
				zumiPoints[touchCount] = (int) eventX * 1000 + (int) eventY;
				touchCount++;
				break;
			case MotionEvent.ACTION_UP:
				// UP re-arms MOVE recording for the next gesture.
				touchedMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!touchedMove) {
					zumiPoints[touchCount] = (int) eventX * 1000 + (int) eventY;
					touchCount++;
					touchedMove = true;
				}
				break;
			}
		}

		// バスタップエリア取得
		tapArea = ((int) (eventY / 80f)) * 4 + (int) (eventX / 80f) + 1;
		// End marker, so stale points from an earlier frame are not read.
		zumiPoints[touchCount] = 0;
		pendingPoints = touchCount;

		// The first process call after chgStage only moves PRE to PLAY, so touches in that frame
		// do not count.
		if (PlayMain.status == PlayMain.STATUS_PRE) {
			PlayMain.status = PlayMain.STATUS_PLAY;
		} else if (PlayMain.status == PlayMain.STATUS_FRIE || PlayMain.status == PlayMain.STATUS_RES) {
			// Friend and result dialogs freeze play; nothing changes while either status is set.
			;
		} else if (PlayMain.status == PlayMain.STATUS_NEXT) {
			chgStage();

		} else if (PlayMain.status == PlayMain.STATUS_END) {
			PlayMain.playActivity.finish();

		} else if (PlayMain.status == PlayMain.STATUS_PLAY) {

			// バスカウント値加算
			if (zumiPoints[0] > 0) {
				tapFlg = true;
				if (!friendFlg) {
					BaseLogStatus.busCnt += touchCount;
				}
			}

			if (PlayMain.mode == PlayMain.MODE_REAR) {
				// カウント減算
				zanTapCnt -= touchCount * (tapnCnt + BaseLogStatus.itemBusharAddGet())
						+ omakeTap;
				zanTapCnt = zanTapCnt < 0 ? 0 : zanTapCnt;
				// タップ数ログ格納
				if (AddChar2Log.selCharGroup == 2) {
					AddChar2Log.zanTapCnta[AddChar2Log.selChar - 1] = zanTapCnt;
				} else if (AddChar2Log.selCharGroup == 1) {
					AddCharLog.zanTapCnta[AddCharLog.selChar - 1] = zanTapCnt;
				} else {
					BaseLogStatus.zanTapCnta[BaseLogStatus.selChar - 1] = zanTapCnt;
				}
			} else if (PlayMain.mode == PlayMain.MODE_MILL) {
				// カウント減算
				zanTapCnt -= touchCount * (tapnCnt + BaseLogStatus.itemBusharAddGet())
						+ omakeTap;
				zanTapCnt = zanTapCnt < 0 ? 0 : zanTapCnt;
				// タップ数ログ格納
				BaseLogStatus.zanTapCnt2 = zanTapCnt;
			} else if (PlayMain.mode == PlayMain.MODE_30SE) {
				zanTapCnt += touchCount * (tapnCnt + BaseLogStatus.itemBusharAddGet())
						+ omakeTap;
			}
			omakeTap = 0;

			if (pendingPoints > 0) {
				// Result falls in 1..maxSound; e.g. zanTapCnt 2350, tapArea 15, rndSound 30 gives
				// 23 + 15 + 30 = 68, and 68 % 13 + 1 = 4.
				tapSound = ((int) (zanTapCnt / 100)) + tapArea + rndSound;
				tapSound = tapSound % maxSound + 1;

				// おまけ
				if (omakeFlg) {
					if (!omakeFlg1) {
						if (tapSound == 14) {
							omakeFlg1 = true;
							omakeMiss = 0;
						}
						if (tapSound < 14) {
							// Before the first step, more than 3 low sounds reset the combo count
							// to zero.
							omakeMiss++;
							if (omakeMiss > 3) {
								omakeComb = 0;
							}
						}
					} else {
						if (tapSound < 14) {
							omakeMiss++;
						}
						if (!omakeFlg2) {
							if (tapSound == 15) {
								omakeFlg2 = true;
								omakeMiss = 0;
							}
							// More than 2 low sounds after hitting 14 drop back to waiting for 14.
							if (omakeMiss > 2) {
								omakeFlg1 = false;
							}
						} else {
							if (!omakeFlg3) {
								if (tapSound == 16) {
									omakeFlg3 = true;
								}
								// More than 1 low sound after hitting 15 drops back to waiting for
								// 15; omakeFlg1 stays set.
								if (omakeMiss > 1) {
									omakeFlg2 = false;
								}
							} else {
								// After 16 is hit, the next call with taps awards the bonus
								// whatever sound it gets, and the call after that clears every
								// step flag.
								if (!omakeFlgE) {
									omakeFlgE = true;
									omakeComb++;
									toastMsg = "";
									// The saved record is omakeComb - 1, so a fifth combo can
									// store 4; it is saved only when higher.
									if (AddCharLog.omakeMaxComb < omakeComb - 1) {
										AddCharLog.omakeMaxComb = omakeComb - 1;
										AddCharLog.save();
										toastMsg = "最大コンボ（"
												+ AddCharLog.omakeMaxComb
												+ "）更新！！\n";
									}
									// Bonus grows by 10 per combo up to 100: combo 3 gives 30,
									// combo 12 gives 100; each tenth combo also adds a coin.
									omakeTap = Math.min(omakeComb * 10, 100);
									toastMsg += "おまけタップ:" + omakeTap;
									if (omakeComb % 10 == 0) {
										toastMsg += "\nコインゲット！！";
										BaseLogStatus.addCoin(1);
									}
									showToast();
								} else {
									omakeFlg1 = false;
									omakeFlg2 = false;
									omakeFlg3 = false;
									omakeFlgE = false;
									omakeMiss = 0;
								}
							}
						}
					}

				}
			}

			// The icon is hidden and untouchable in manner mode; the break lets a frame toggle
			// sound at most once.
			if (!BaseLogStatus.mannerFlg) {
				// サウンドアイコン
				for (int k = 0; k < zumiPoints.length; k++) {
					if (zumiPoints[k] == 0) {
						break;
					}
					x = zumiPoints[k] / 1000;
					y = zumiPoints[k] % 1000;
					if (SOUND_LEFT < x
							&& x < SOUND_LEFT + BMP_SOUND_ON.getWidth()
							&& SOUND_TOP < y
							&& y < SOUND_TOP + BMP_SOUND_ON.getHeight()) {
						BaseLogStatus.soundFlg = !BaseLogStatus.soundFlg;
						BaseLogStatus.save();
						break;
					}
				}
			}
			// The 30-second mode counts frame down from 900 set in chgStage; the other modes count
			// up.
			if (PlayMain.mode == PlayMain.MODE_30SE) {
				frame--;
				tokuCnt = tokuCnt > 0 ? tokuCnt - 1 : tokuCnt;
			} else {
				frame++;

				// バス停に街たらの処理
				if (friendFlg) {
					// Each touch inside the stop lowers friendCnt, and continue lets several
					// touches count in one frame; the tap that reaches zero records one friend and
					// ends the loop.
					for (int k : zumiPoints) {
						if (k == 0) {
							break;
						}
						x = k / 1000;
						y = k % 1000;
						if (friendX < x
								&& x < friendX + BMP_FRIEND1.getWidth()
								&& friendY < y
								&& y < friendY + BMP_FRIEND1.getHeight()) {
							if (--friendCnt > 0) {
								continue;
							}
							AchiLog.setFlg(2, 2);
							FriendLog.friendCnt++;
							break;
						}
					}
					// Moves left by 1 or 2 units per frame, since floor(random * 2) is 0 or 1.
					friendX -= Math.floor(Math.random() * 2) + 1;
					friendMvFlg = !friendMvFlg;
					// The stop leaves once it is fully off the left edge or finished; leaving
					// unfinished costs one collected friend, not below zero, and the next stop
					// starts at x 350 needing 10 taps.
					if (friendX < BMP_FRIEND1.getWidth() * (-1)
							|| friendCnt <= 0) {
						if (friendCnt > 0) {
							FriendLog.friendCnt = FriendLog.friendCnt == 0 ? 0
									: FriendLog.friendCnt - 1;
						}
						friendFlg = false;
						friendX = 350;
						friendCnt = 10;
					}
				}
				// 仲間実績ボーナス
				if (FriendLog.friendCnt >= 10) {
					AchiLog.setFlg(2, 9);
					FriendLog.friendCnt = 0;
					FriendLog.save();
					PlayMain.status = PlayMain.STATUS_FRIE;
					dialogData = new Bundle();
					PlayMain.playActivity.playFromSoundPool(21, frame);
					// The dialog is made on the UI thread, and skipped if the activity is already
					// finishing.
					PlayMain.playActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (!PlayMain.playActivity.isFinishing()) {
								PlayMain.playActivity
										.makeDialog(PlayActivity.DIALOG_FRI_TIME, dialogData);
							}
						}
					});
				}
			}

			// バスカウント値調整
			if (frame % 30 == 0 && !friendFlg) {
				BaseLogStatus.busCnt = --BaseLogStatus.busCnt < 0 ? 0
						: BaseLogStatus.busCnt;
			}
			// A full gauge gives the 30-second mode 100 extra points and a 20-frame coin icon; in
			// other modes it starts a stop if none is showing. The gauge empties either way.
			if (BaseLogStatus.busCnt > PlayMain.BUS_CNT) {
				if (PlayMain.mode == PlayMain.MODE_30SE) {
					tokuCnt = 20;
					zanTapCnt += 100;
				} else {
					if (!friendFlg) {
						friendFlg = true;
						friendMvFlg = false;
						PlayMain.playActivity.playFromSoundPool(20, frame);
						PlayMain.playActivity.runOnUiThread(new Runnable() {
							public void run() {
								View v = LayoutInflater.from(
										PlayMain.mAppContext).inflate(
										R.layout.play_toast_bus, null);
								Toast toast = Toast.makeText(
										PlayMain.mAppContext, toastMsg,
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.TOP, 0, 25);
								toast.setView(v);
								toast.show();
							}
						});
					}
				}
				BaseLogStatus.busCnt = 0;
			}

			// 制限時間もしくは残りタップ数による後処理
			elapsedTime.setTimeInMillis(frame * 1000 / PlayMain.FRAMES_PER_SECOND); // フレーム数から時間変換（1秒30フレーム）
			if (PlayMain.mode == PlayMain.MODE_REAR) {
				// Clearing a REAR stage raises the selected character's stage, sets its next
				// target, checks level achievements and opens the result dialog.
				if (zanTapCnt <= 0) {
					PlayMain.status = PlayMain.STATUS_RES;
					ReviewLog.viewFlg = true;
					ReviewLog.save();
					// ステージのレベル アップ
					try {
						if (AddChar2Log.selCharGroup == 0) {
							BaseLogStatus.stageCnta[BaseLogStatus.selChar - 1] = BaseLogStatus.stageCnta[BaseLogStatus.selChar - 1] + 1;
						} else if (AddChar2Log.selCharGroup == 1) {
							AddCharLog.stageCnta[AddCharLog.selChar - 1] = AddCharLog.stageCnta[AddCharLog.selChar - 1] + 1;
						} else if (AddChar2Log.selCharGroup == 2) {
							AddChar2Log.stageCnta[AddChar2Log.selChar - 1] = AddChar2Log.stageCnta[AddChar2Log.selChar - 1] + 1;
						} else {
							PlayMain.playActivity.finish();
							return;
						}
					} catch (OutOfMemoryError e) {

					}
					// 次回タップ数ログ
					if (AddChar2Log.selCharGroup == 0) {
						// Next target is stage * 10 + 100, capped at one billion; stage 5 gives
						// 150.
						long nextCnt = BaseLogStatus.stageCnta[BaseLogStatus.selChar - 1] * 10 + 100;
						if (nextCnt > 1000000000L) {
							nextCnt = 1000000000L;
						}
						BaseLogStatus.zanTapCnta[BaseLogStatus.selChar - 1] = nextCnt;
						BaseLogStatus.save();
					} else if (AddChar2Log.selCharGroup == 1) {
						long nextCnt = AddCharLog.stageCnta[AddCharLog.selChar - 1] * 10 + 100;
						if (nextCnt > 1000000000L) {
							nextCnt = 1000000000L;
						}
						AddCharLog.zanTapCnta[AddCharLog.selChar - 1] = nextCnt;
						AddCharLog.save();
					} else if (AddChar2Log.selCharGroup == 2) {
						long nextCnt = AddChar2Log.stageCnta[AddChar2Log.selChar - 1] * 10 + 100;
						if (nextCnt > 1000000000L) {
							nextCnt = 1000000000L;
						}
						AddChar2Log.zanTapCnta[AddChar2Log.selChar - 1] = nextCnt;
						AddChar2Log.save();
					} else {
						PlayMain.playActivity.finish();
						return;
					}
					// 実績確認
					AchiLog.setLvAchi();

					int stage_comp_cm;
					String tv_next_tapna;
					String temp_cn;
					if (AddChar2Log.selCharGroup == 0) {
						// The stage was already incremented, so subtracting one gives the stage
						// just cleared: clearing 4 leaves 5 stored and shows 4.
						stage_comp_cm = BaseLogStatus.stageCnta[BaseLogStatus.selChar - 1] - 1;
						tv_next_tapna = nfNum
								.format(BaseLogStatus.zanTapCnta[BaseLogStatus.selChar - 1]);
						temp_cn = BaseLogStatus.stageMsgNames[BaseLogStatus.selChar - 1];
					} else if (AddChar2Log.selCharGroup == 1) {
						stage_comp_cm = AddCharLog.stageCnta[AddCharLog.selChar - 1] - 1;
						tv_next_tapna = nfNum
								.format(AddCharLog.zanTapCnta[AddCharLog.selChar - 1]);
						temp_cn = AddCharLog.stageMsgNames[AddCharLog.selChar - 1];
					} else if (AddChar2Log.selCharGroup == 2) {
						stage_comp_cm = AddChar2Log.stageCnta[AddChar2Log.selChar - 1] - 1;
						tv_next_tapna = nfNum
								.format(AddChar2Log.zanTapCnta[AddChar2Log.selChar - 1]);
						temp_cn = AddChar2Log.stageMsgNames[AddChar2Log.selChar - 1];
					} else {
						PlayMain.playActivity.finish();
						return;
					}
					dialogData = new Bundle();
					dialogData
							.putString("dlgTitle", PlayMain.mAppContext
									.getString(R.string.msg_clear0));
					dialogData.putInt("stage_comp_coin", 1);
					dialogData.putInt("stage_comp_cm", stage_comp_cm);
					dialogData.putString("tv_next_tapna", tv_next_tapna);

					String temp = PlayMain.mAppContext
							.getString(R.string.msg_share_base);
					// The share template's #1 to #4 placeholders are filled in order, so a #3
					// inside the msg_share1 text is filled too.
					temp = temp.replace("#1", PlayMain.mAppContext
							.getString(R.string.text_level)
							+ ":" + stage_comp_cm);
					temp = temp.replace("#2",
							PlayMain.mAppContext.getString(R.string.msg_share1))
							.replace("#3", temp_cn);
					temp = temp.replace("#4",
							PlayMain.mAppContext.getString(R.string.msg_share3));
					dialogData.putString("msg1", temp);
					dialogData.putString("share", temp);
					if (friendFlg) {
						maxBusCnt();
					}
					PlayMain.playActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (!PlayMain.playActivity.isFinishing()) {
								PlayMain.playActivity.makeDialog(PlayActivity.DIALOG_RES_REAR, dialogData);
							}
						}
					});

				}
			} else if (PlayMain.mode == PlayMain.MODE_MILL) {
				// Clears when the stored MILL count reaches zero; funaCnt rises by one up to 100
				// and the new target is funaCnt million, e.g. 3 becomes 4 with a 4,000,000 target.
				if (BaseLogStatus.zanTapCnt2 <= 0) {
					PlayMain.status = PlayMain.STATUS_RES;
					ReviewLog.viewFlg = true;
					ReviewLog.save();
					// 次回タップ数ログ
					long nextCnt = BaseLogStatus.funaCnt + 1;
					String base_tap = PlayMain.mAppContext
							.getString(R.string.base_tap);
					if (nextCnt <= 100) {
						BaseLogStatus.funaCnt++;
						BaseLogStatus.zanTapCnt2 = BaseLogStatus.funaCnt * 1000000;
					} else {
						base_tap += "（MAX）";
					}
					base_tap = base_tap.replace("#1", "" + BaseLogStatus.funaCnt);

					dialogData = new Bundle();
					dialogData.putString("dlgTitle",
							PlayMain.mAppContext.getString(R.string.bt_million));
					dialogData.putString("tv_comp_tapna", base_tap);
					dialogData
							.putString("tv_comp_coin", "＋" + "500");
					dialogData.putString("tv_next_tapna",
							nfNum.format(BaseLogStatus.zanTapCnt2));

					String temp = PlayMain.mAppContext
							.getString(R.string.msg_share_base);
					temp = temp
							.replace(
									"#1",
									(BaseLogStatus.funaCnt - 1 + PlayMain.mAppContext
											.getString(R.string.bt_million)));
					temp = temp.replace("#2",
							PlayMain.mAppContext.getString(R.string.msg_share1))
							.replace("#3", base_tap);
					temp = temp.replace("#4",
							PlayMain.mAppContext.getString(R.string.msg_share4));
					dialogData.putString("msg1", temp);
					dialogData.putString("share", temp);
					if (friendFlg) {
						maxBusCnt();
					}
					PlayMain.playActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (!PlayMain.playActivity.isFinishing()) {
								PlayMain.playActivity.makeDialog(PlayActivity.DIALOG_RES_MILL, dialogData);
							}
						}
					});

				}
			} else if (PlayMain.mode == PlayMain.MODE_30SE) {
				// Ends when the countdown reaches zero; mode -1 means a later frame without a new
				// mode finishes the activity.
				if (frame <= 0) {
					PlayMain.status = PlayMain.STATUS_RES;
					PlayMain.mode = -1;
					dialogData = new Bundle();
					dialogData.putString("dlgTitle",
							PlayMain.mAppContext.getString(R.string.bt_30second));
					dialogData.putString("tv_now_res", nfNum.format(zanTapCnt));
					// Shows the previous best, read before a new best is saved; the share text is
					// added only for a new best.
					dialogData.putString("tv_top_res",
							nfNum.format(BaseLogStatus.second30));
					if (zanTapCnt > BaseLogStatus.second30) {
						BaseLogStatus.second30 = zanTapCnt;
						BaseLogStatus.save();
						AchiLog.set30Achi();

						String temp = PlayMain.mAppContext
								.getString(R.string.msg_share_base);
						temp = temp.replace("#1", PlayMain.mAppContext
								.getString(R.string.bt_30second));
						temp = temp
								.replace(
										"#2",
										PlayMain.mAppContext
												.getString(R.string.msg_share2));
						temp = temp.replace(
								"#3",
								PlayMain.mAppContext
										.getString(R.string.play_tap_pre));
						temp = temp.replace("#4",
								nfNum.format(BaseLogStatus.second30));
						dialogData.putString("share", temp);
					}
					PlayMain.playActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (!PlayMain.playActivity.isFinishing()) {
								PlayMain.playActivity.makeDialog(PlayActivity.DIALOG_RES_30SE, dialogData);
							}
						}
					});

				}
			} else {
				PlayMain.mode = -1;
				PlayMain.playActivity.finish();
			}
		}

	}

	/**
	 * Frame counter for the stage, also passed with each sound played.
	 */
	private int frame;

	/**
	 * Sets the gauge counter to PlayMain.BUS_CNT.
	 */
	public void maxBusCnt() {
		BaseLogStatus.busCnt = PlayMain.BUS_CNT;
	}

	/**
	 * Once the stop has been tapped, pushes it 50 units right, capped so it stays fully inside the
	 * view width in game units; with a 320-unit width and a 60-wide bitmap, friendX stops at 260.
	 */
	public void setFriendX() {
		if (friendCnt < 10) {
			friendX += 50;
			if (friendX > ((int) (PlayMain.w / BaseLogStatus
					.getViewScale()) - BMP_FRIEND1.getWidth())) {
				friendX = (int) (PlayMain.w / BaseLogStatus
						.getViewScale()) - BMP_FRIEND1.getWidth();
			}
		}
	}

	/**
	 * Adds the given amount to the remaining count or score used by the current mode.
	 */
	public void addTapCnt(int tapCnt) {
		zanTapCnt += tapCnt;
	}

	/**
	 * Resets per-stage state, sets PRE so the next process call starts play, and loads the image,
	 * sounds and starting count for the selected character and mode.
	 */
	public void chgStage() {
		PlayMain.status = PlayMain.STATUS_PRE;
		frame = 0;
		touchedMove = false;
		// Starting true makes the first tapped frame skip the sound.
		bmpChgFlg = true;
		zumiPoints = new int[200];
		friendFlg = false;
		friendMvFlg = false;
		friendX = 350;
		// Places the stop two bitmap heights plus 50 units above the bottom of the view in game
		// units.
		friendY = (int) (PlayMain.h / BaseLogStatus.getViewScale()
				- BMP_FRIEND1.getHeight() * 2 - 50);
		friendCnt = 10;

		omakeFlg = true;
		omakeFlg1 = false;
		omakeFlg2 = false;
		omakeFlg3 = false;
		omakeFlgE = false;
		omakeMiss = 0;
		omakeComb = 0;
		omakeTap = 0;
		int stageCnta;
		maxSound = 13; // サウンドの種類
		if (AddChar2Log.selCharGroup == 0) {
			// Character 26 is tried from an internal file first, with the bundled resource as
			// fallback.
			if (BaseLogStatus.selChar == 26) {
				BMP_CHAR = getPngToBitmap("char026");
				if (BMP_CHAR == null) {
					BMP_CHAR = BitmapFactory.decodeResource(
							PlayMain.view.getResources(), PlayMain.view
									.getResources().getIdentifier("char026",
											"drawable",
											PlayMain.mAppContext
													.getPackageName()), null);
				}
			} else {
				// Pads to three digits: 7 gives "007", 12 gives "0012" trimmed to "012".
				String charno = "00" + BaseLogStatus.selChar;
				charno = charno.substring(charno.length() - 3);
				BMP_CHAR = BitmapFactory.decodeResource(
						PlayMain.view.getResources(), PlayMain.view
								.getResources().getIdentifier(
										"char" + charno, "drawable",
										PlayMain.mAppContext.getPackageName()),
						null);
			}
			stageCnta = BaseLogStatus.stageCnta[BaseLogStatus.selChar - 1];
			omake = BaseLogStatus.stageOmakes[BaseLogStatus.selChar - 1];
			// Offsets the sound rotation by character and stage so each stage has its own sound
			// order.
			rndSound = BaseLogStatus.selChar + stageCnta;
		} else if (AddChar2Log.selCharGroup == 1) {
			String charno = "00" + AddCharLog.selChar;
			charno = charno.substring(charno.length() - 3);			
			// Added characters load only from internal files, falling back to the bundled char026
			// image.
			BMP_CHAR = getPngToBitmap("charAdd" + charno);
			if (BMP_CHAR == null) {
				BMP_CHAR = BitmapFactory.decodeResource(
						PlayMain.view.getResources(), PlayMain.view
								.getResources().getIdentifier("char026",
										"drawable",
										PlayMain.mAppContext
												.getPackageName()), null);
			}
			stageCnta = AddCharLog.stageCnta[AddCharLog.selChar - 1];
			omake = AddCharLog.stageOmakes[AddCharLog.selChar - 1];
			rndSound = AddCharLog.selChar + stageCnta;
		} else if (AddChar2Log.selCharGroup == 2) {
			String charno = "00" + AddChar2Log.selChar;
			charno = charno.substring(charno.length() - 3);			
			BMP_CHAR = getPngToBitmap("charAdd2" + charno);
			if (BMP_CHAR == null) {
				BMP_CHAR = BitmapFactory.decodeResource(
						PlayMain.view.getResources(), PlayMain.view
								.getResources().getIdentifier("char026",
										"drawable",
										PlayMain.mAppContext
												.getPackageName()), null);
			}
			stageCnta = AddChar2Log.stageCnta[AddChar2Log.selChar - 1];
			omake = AddChar2Log.stageOmakes[AddChar2Log.selChar - 1];
			rndSound = AddChar2Log.selChar + stageCnta;
		} else {
			PlayMain.playActivity.finish();
			return;
		}

		PlayMain.playActivity.setOmakeSound(omake);

		String temp = PlayMain.mAppContext.getString(R.string.msg_stage);
		temp = temp.replace("#1", "" + stageCnta);
		stageName = temp;
		// Each threshold passed adds one sound id: stage 45 gives 15 ids.
		if (stageCnta > 20) {
			maxSound++;
		}
		if (stageCnta > 40) {
			maxSound++;
		}
		if (stageCnta > 60) {
			maxSound++;
		}
		// Keeps the icon column above the stop; repeated calls can only lower it.
		WAKU_HIGHE = Math.min(WAKU_HIGHE, friendY);
		// 残りタップ数取得
		if (PlayMain.mode == PlayMain.MODE_REAR) {
			if (AddChar2Log.selCharGroup == 0) {
				zanTapCnt = BaseLogStatus.zanTapCnta[BaseLogStatus.selChar - 1];
			} else if (AddChar2Log.selCharGroup == 1) {
				zanTapCnt = AddCharLog.zanTapCnta[AddCharLog.selChar - 1];
			} else if (AddChar2Log.selCharGroup == 2) {
				zanTapCnt = AddChar2Log.zanTapCnta[AddChar2Log.selChar - 1];
			} else {
				PlayMain.playActivity.finish();
				return;
			}
			tapnCnt = BaseLogStatus.funaCnt;
		} else if (PlayMain.mode == PlayMain.MODE_MILL) {
			zanTapCnt = BaseLogStatus.zanTapCnt2;
			tapnCnt = BaseLogStatus.funaCnt;
		} else if (PlayMain.mode == PlayMain.MODE_30SE) {
			zanTapCnt = 0;
			tapnCnt = BaseLogStatus.funaCnt;
			BaseLogStatus.busCnt = 0; // バスゲージ0
			// 900 frames is the countdown length for the 30-second mode.
			frame = 900;
		}
	}

	/**
	 * Shows toastMsg on the UI thread; the field is read when the runnable runs, not when it is
	 * posted.
	 */
	private void showToast() {
		// showToast用のメソッド化

		PlayMain.playActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(PlayMain.mAppContext, toastMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CLIP_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}

	// 画面表示処理
	public void draw(Canvas canvas) {
		// Scales the canvas so every drawing call below uses game units; an unknown mode leaves
		// the background as it was.
		canvas.scale(BaseLogStatus.getViewScale(), BaseLogStatus.getViewScale());// デバイスのサイズに合わせて拡大
		if (PlayMain.mode == PlayMain.MODE_REAR) {
			canvas.drawColor(Color.parseColor("#FFDFEA"));
		} else if (PlayMain.mode == PlayMain.MODE_MILL) {
			canvas.drawColor(Color.parseColor("#FFF6E0"));
		} else if (PlayMain.mode == PlayMain.MODE_30SE) {
			canvas.drawColor(Color.parseColor("#E0FFEE"));
		}

		if (PlayMain.status == PlayMain.STATUS_PLAY) {
			// 画面表示

			// キャラ画像（タップ時にフラッシュ）
			if (!bmpChgFlg && tapFlg) {
				canvas.drawBitmap(BMP_CHAR, GAME_LEFT, GAME_TOP + 50, null);
				PlayMain.playActivity.playFromSoundPool(tapSound, frame);
				bmpChgFlg = true;
			} else {
				canvas.drawBitmap(BMP_CHAR, GAME_LEFT, GAME_TOP + 50, null);
				bmpChgFlg = false;
			}
			// バスメーター
			canvas.drawBitmap(BMP_METER, 10f, 100f, null);
			// バスメーター数
			if (friendFlg) {
				// While a stop is showing, the gauge is covered fully except on every 30th frame,
				// making it blink.
				gaugeHeight = frame % 30 == 0 ? 0 : 300;
			} else {
				// White covers the empty part from the top: with BUS_CNT 100 and busCnt 25, the
				// cover is 75 * 300 / 100 = 225 units.
				gaugeHeight = (PlayMain.BUS_CNT - BaseLogStatus.busCnt) * 300 / PlayMain.BUS_CNT; // バスメーター数調整
			}
			paintW.setStyle(Style.FILL);
			canvas.drawRect(10, 100, 25, gaugeHeight + 100, paintW);
			meterTop = gaugeHeight + 100;

			// 当たり判定用枠
			canvas.drawBitmap(BMP_WAKU, GAME_LEFT, GAME_TOP, null);

			// サウンドアイコン
			if (!BaseLogStatus.mannerFlg) {
				canvas.drawBitmap(BaseLogStatus.soundFlg ? BMP_SOUND_ON
						: BMP_SOUND_OF, SOUND_LEFT, SOUND_TOP, null);
			}
			// 仲間バスアイコン＆バス待機人数
			if (PlayMain.mode != PlayMain.MODE_30SE) {
				// Ten slots stacked upward 30 units apart, lit for each collected friend; empty
				// slots show their number one slot lower so it sits at the icon's base.
				for (int i = 0; i < 10; i++) {
					if (i < FriendLog.friendCnt) {
						canvas.drawBitmap(BMP_FRIEND_ON, 287f, WAKU_HIGHE + 100
								- ((i + 2) * 30), null);
					} else {
						canvas.drawBitmap(BMP_FRIEND_OF, 287f, WAKU_HIGHE + 100
								- ((i + 2) * 30), null);
						paintRBig.setTextAlign(Align.LEFT);
						canvas.drawText("" + (i + 1), 287, WAKU_HIGHE + 100
								- ((i + 1) * 30), paintRBig);
					}
				}

				// バス停
				if (friendFlg) {
					canvas.drawBitmap(friendMvFlg ? BMP_FRIEND1 : BMP_FRIEND2,
							friendX, friendY, null);
					paintRBig.setTextAlign(Align.LEFT);
					canvas.drawText("" + friendCnt, friendX
							+ (BMP_FRIEND1.getWidth() / 2) - 10, friendY,
							paintRBig);

				}
			}

			// Draws each touch with a line from the gauge; the start moves down 1.5 units per
			// remaining point, so three points start at meterTop + 4.5, 3.0 and 1.5.
			if (!friendFlg) {
				// 線のぶれ幅
				paintR.setStrokeWidth(3);
				for (int k : zumiPoints) {
					if (k == 0)
						break;
					x = k / 1000;
					y = k % 1000;
					// タッチアニメーション
					canvas.drawBitmap(BMP_TAP, x - 30, y - 30, null);
					canvas.drawLine(25f, meterTop + pendingPoints * 1.5f, x, y,
							paintR);
					pendingPoints--;
				}
			}
		}

		// Undoes the FILL style set for the gauge rectangle.
		paintW.setStyle(Style.STROKE);

		sb.setLength(0);
		if (PlayMain.mode == PlayMain.MODE_REAR) {
			// 枠内レベル表示
			sb.append("■" + stageName);
			paintRBig.setTextAlign(Align.LEFT);
			canvas.drawText(sb, 0, sb.length(), SCALE, WAKU_HIGHE + 100,
					paintRBig);
		} else if (PlayMain.mode == PlayMain.MODE_MILL) {
			// 枠内レベル表示
			sb.append("■MILLION : ").append(nfNum.format(BaseLogStatus.funaCnt * 1000000));
			paintRBig.setTextAlign(Align.LEFT);
			canvas.drawText(sb, 0, sb.length(), SCALE, WAKU_HIGHE + 100,
					paintRBig);
		} else if (PlayMain.mode == PlayMain.MODE_30SE) {
			// 枠内残り時間表示
			sb.append("■TIME : ").append(elapsedTime.get(Calendar.MINUTE))
					.append(":");
			if (elapsedTime.get(Calendar.SECOND) < 10) {
				sb.append("0");
			}
			sb.append(elapsedTime.get(Calendar.SECOND)).append(".");
			if (elapsedTime.get(Calendar.MILLISECOND) / 10 < 10) {
				sb.append("0");
			}
			sb.append(elapsedTime.get(Calendar.MILLISECOND) / 10);
			paintRBig.setTextAlign(Align.CENTER);
			canvas.drawText(sb, 0, sb.length(), GAME_WIDTH / 2, 63f
					+ paintNoHighetCenter, paintRBig);
			// 無料ゲット！アイコン表示
			if (tokuCnt > 0) {
				// The coin icon rises as tokuCnt counts down from 20.
				canvas.drawBitmap(BMP_SCOIN, 25, 100 + tokuCnt, null);
			}
		}
		// バス停内カウント表示
		canvas.drawText(nfNum.format(zanTapCnt), GAME_WIDTH / 2, 23f
				+ paintNoHighetCenter, paintNo);

		if (BaseLogStatus.itemBusharAddGet() > 0) {
			// アイテム追加タップ効果表示
			paintRBig.setTextAlign(Align.CENTER);
			canvas.drawText(
					PlayMain.mAppContext.getString(R.string.item_done),
					GAME_WIDTH / 2, 43f + paintNoHighetCenter, paintRBig);
		}
		
		// おまけ表示
		if (omakeFlg1) {
			paintW.setStyle(Style.FILL);
			canvas.drawCircle((GAME_WIDTH / 2) - 35, 260f, 15f, paintW);
		}
		if (omakeFlg2) {
			paintW.setStyle(Style.FILL);
			canvas.drawCircle((GAME_WIDTH / 2), 260f, 15f, paintW);
		}
		if (omakeFlg3) {
			paintW.setStyle(Style.FILL);
			canvas.drawCircle((GAME_WIDTH / 2) + 35, 260f, 15f, paintW);
		}
		
	}
}
