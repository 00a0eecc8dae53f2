package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the launcher's part (mvn -q test -Dtest=StartApp). Starts SplashActivity,
 * lets the splash time pass, opens the activity it started and prints its name and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent next = App.afterSplash(App.splash());
        Activity screen = App.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        System.out.println("Opened " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((Button) v).getText() + "]");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
