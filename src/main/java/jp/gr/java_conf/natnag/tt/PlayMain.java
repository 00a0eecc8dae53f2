/*
 * A static hub shared between the surface view and the game. It holds the context, handler,
 * activity and view references, the screen size, mode and status, and a queue of touch events.
 * createThread starts a background loop that calls PLAY.process each frame, draws PLAY onto the
 * view's locked canvas, then sleeps to hold about 30 frames per second. interruptThread ends the
 * loop. Touches are queued from the view and polled by the game under the class lock, and chgMode
 * clears that queue before switching stage.
 */
package jp.gr.java_conf.natnag.tt;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.LinkedList;
import java.util.Queue;

// 他のクラスから操作される受身な共通処理を担う
public final class PlayMain {

	// アプリケーションコンテキスト
	public static Context mAppContext;
	// タイマー用ハンドラー
	public static Handler mHandler;
	// Activityへの参照保持用
	public static PlayActivity playActivity;
	// View側への参照保持用
	public static PlaySurfaceView view;

	// ゲーム画面横幅
	public static int w;
	// ゲーム画面縦幅
	public static int h;

	// スレッド用
	private static Thread thread;

	// 表示チェンジフラグ
	// 0:プレイ前 1:プレイ中 3:友達選択
	// 99:GAME END 90:リザルト画面
	public static final int STATUS_PRE = 0,
			STATUS_PLAY = 1,
			STATUS_FRIE = 3,
			STATUS_RES = 90,
			STATUS_NEXT = 98,
			STATUS_END = 99;

	// ゲームモード
	public static final int MODE_REAR = 1,
			MODE_MILL = 2,
			MODE_30SE = 3;

	// Bus数
	public static final int BUS_CNT = 200;

	// 画面モード
	public static int mode = -1;
	// 画面切替状態
	public static int status = -1;

	// タッチイベント
	private static final Queue<MotionEvent> events = new LinkedList<MotionEvent>();

	// プレイ画面
	public static final PlayScene PLAY = new PlayScene();

	// 初回初期化フラグ
	public static boolean first = true;

	/**
	 * Gives a frame budget of 1000 / 30 = 33 ms in integer division.
	 */
	public static final int FRAMES_PER_SECOND = 30;

	// ゲームループ初期化
	public static void init() {
		// PLAY.init runs only once, even though surfaceCreated calls this every time the surface
		// is rebuilt.
		if (first) {
			PLAY.init();
			first = false;
		}
	}

	// スレッド作成
	public static void createThread() {
		// スレッド初期化
		thread = new Thread() {
			@Override
			public void run() {
				runLoop();
			}
		};
		// スレッド開始
		thread.start();
	}

	// thread.stop()非推奨なるのでinterrupt実装
	public static void interruptThread() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * Runs on the thread started by createThread. It reads the static thread field, and
	 * interrupting that thread sets the field to null and ends the loop.
	 */
	public static void runLoop() {
		while (true) {
			if (thread != null) {
				// stopの代わりにinterrupt実装
				if (thread.isInterrupted()) {
					// スレッド解放
					thread = null;
					break;
				}
			} else {
				// スレッド未設定の間は何もしない
				continue;
			}
			// ループ処理開始時の時間を取得する
			long start = System.currentTimeMillis();
			PLAY.process();
			// ロックするCanvasを保持する変数
			Canvas c = null;
			// view must already be set, which surfaceCreated does before it starts the thread.
			SurfaceHolder surfaceHolder = PlayMain.view.getHolder();
			// Canvasをロックして取得
			c = surfaceHolder.lockCanvas();
			try {
				// Canvas取得失敗時は描画しない
				if (null != c) {
					// Canvasを保存
					c.save();
					PLAY.draw(c);
					// 設定を復帰
					c.restore();
				}
			} finally {
				// キャンバス内容を画面に転送
				if (null != c) {
					// Unlocking in finally posts and releases the canvas even if draw throws.
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}

			// ループ開始時点からの経過時間(ミリ秒)
			long processingTime = System.currentTimeMillis() - start;
			// 更新間隔 - 経過時間 ＝ 待ち時間
			long msToSlumber = (1000 / FRAMES_PER_SECOND) - processingTime;

			// For example, a 10 ms frame sleeps 23 ms, and a 40 ms frame gives -7 and does not
			// sleep at all.
			if (0 < msToSlumber) {
				try {
					// An interrupt during sleep throws here instead of setting the flag, so this
					// path also ends the loop.
					Thread.sleep(msToSlumber);
				} catch (InterruptedException e) {
					// スレッド解放
					thread = null;
					break;
				}
			}
		}
	}

	// タッチイベント取得
	public synchronized static MotionEvent event() {
		// Returns null when no touch is waiting.
		return events.poll();
	}

	// タッチイベント登録
	public synchronized static void queue(MotionEvent event) {
		events.add(event);
	}

	public synchronized static void chgMode() {
		// Drops touches that are still pending so they don't reach the new stage.
		events.clear();
		PLAY.chgStage();
	}

}
