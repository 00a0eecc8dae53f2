/*
 * Connects the Android surface to PlayMain's static state. On creation it publishes itself, the
 * application context, a handler and the surface size, switches stage when the mode differs or the
 * status is past play, and starts the game loop thread. Size changes update the stored dimensions,
 * and touches are queued for the loop.
 */
package jp.gr.java_conf.natnag.tt;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	int mode;

	public PlaySurfaceView(PlayActivity c, int mode) {
		super(c);

		this.mode = mode;

		PlayMain.playActivity = c;

		// フォーカス制御
		this.setFocusable(true);
		// サーフェスホルダーコールバックの設定
		this.getHolder().addCallback(this);
	}

	// サーフェスが生成された時
	public void surfaceCreated(SurfaceHolder holder) {
		PlayMain.view = this;
		PlayMain.mAppContext = getContext().getApplicationContext();
		// The Handler is bound to the looper of the thread that calls surfaceCreated.
		PlayMain.mHandler = new Handler();

		PlayMain.w = getWidth();
		PlayMain.h = getHeight();

		PlayMain.init();

		// For example, the result screen (status 90) is greater than 1, so reopening the same mode
		// still resets the stage.
		if (PlayMain.mode != mode || PlayMain.status > PlayMain.STATUS_PLAY) {
			PlayMain.mode = mode;
			PlayMain.chgMode();
		}
		PlayMain.createThread();

	}

	// サーフェスが変更された時
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// ゲーム画面横幅
		PlayMain.w = width;
		// ゲーム画面縦幅
		PlayMain.h = height;
	}

	// サーフェスが破棄された時
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// タッチ時に呼び出される
	public boolean onTouchEvent(MotionEvent event) {
		PlayMain.queue(event);
		// Returning true consumes the touch, so the later move and up events are also delivered
		// here.
		return true;
	}
}
