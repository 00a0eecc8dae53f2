package jp.gr.java_conf.natnag.tt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as the launcher does (SplashActivity's init loads every log and the stage
 * names), then opens screens the way the app starts them.
 */
final class App {

    private App() {
    }

    static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Lets the splash time pass and returns the intent SplashActivity started. */
    static Intent afterSplash(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    /**
     * Starts PlayActivity with its MODE, then does the host's part: the surface is created, which
     * loads the stage, and the loop thread is stopped so the test runs the frames itself.
     */
    static PlayActivity play(int mode) throws Exception {
        PlayMain.mode = -1;
        PlayActivity act = open(PlayActivity.class, new Intent().putExtra("MODE", mode));
        PlaySurfaceView view = (PlaySurfaceView) ((ViewGroup) act.findViewById(R.id.contentArea)).getChildAt(0);
        view.surfaceCreated(view.getHolder());
        stopLoop();
        if (PlayMain.status == PlayMain.STATUS_PRE) {
            PlayMain.PLAY.process();
        }
        return act;
    }

    /** Stops the game loop thread and waits for it to end. */
    static void stopLoop() throws Exception {
        Field f = PlayMain.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread loop = (Thread) f.get(null);
        PlayMain.interruptThread();
        if (loop != null) {
            loop.join();
        }
    }

    /** Queues n touches at (x, y) in game units and runs one frame. */
    static void tap(int n, float x, float y) {
        for (int i = 0; i < n; i++) {
            PlayMain.queue(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        }
        PlayMain.PLAY.process();
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
