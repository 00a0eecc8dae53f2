/*
 * Splash screen that loads all stored game state into the static log classes, then opens
 * TitleActivity after a delay. init runs synchronously on the UI thread before the delay is
 * posted. The delay comes from the manifest meta-data "splashTime" and defaults to 300 ms. The
 * posted SplashHandler skips opening the title if the splash is already finishing.
 */
package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import jp.gr.java_conf.natnag.tt.log.AchiLog;
import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.BoxLog;
import jp.gr.java_conf.natnag.tt.log.EtcLog;
import jp.gr.java_conf.natnag.tt.log.FriendLog;
import jp.gr.java_conf.natnag.tt.log.LoginLog;
import jp.gr.java_conf.natnag.tt.log.ReviewLog;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        findViewById(R.id.splash).setBackgroundResource(R.drawable.clogo);

        // init must finish before posting, because its return value is the delay.
        int splashTime = init();

        Handler handler = new Handler();
        handler.postDelayed(new SplashHandler(), splashTime);

    }

    /**
     * Opening the title and finishing the splash together means Back from the title does not
     * return here.
     */
    class SplashHandler implements Runnable {

        public void run() {

            // Back during the splash has finished it, so the title is not opened.
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(getApplication(), TitleActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();

        }
    }
    private int init() {

        // Stays 300 ms if the application info lookup fails.
        int res = 300;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        BaseLogStatus.init(this, Math.min(dm.widthPixels, dm.heightPixels));
        ApplicationInfo applInfo;
        try {
            applInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Caches the launcher activity list in BaseLogStatus.installedAppList for later use.
            BaseLogStatus.installedAppList = getPackageManager().queryIntentActivities(mainIntent, 0);
            res = applInfo.metaData.getInt("splashTime", 300);
            AdLog.init(this);
            BaseLogStatus.shareTg = applInfo.metaData.getString("shatreTg");
            BaseLogStatus.shareAt = applInfo.metaData.getString("shatreAt");
        } catch (PackageManager.NameNotFoundException e) {
            finish();
        }
        // AddChar・AddChar2の初期化
        AddCharLog.init(this);
        AddCharLog.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd);
        AddCharLog.stageOmakes = getResources().getStringArray(R.array.stageOmakesAdd);

        BaseLogStatus.stageMsgNames = getResources().getStringArray(R.array.stageMsgNames);
        BaseLogStatus.stageOmakes = getResources().getStringArray(R.array.stageOmakes);

        // Replaces the 26th entry (index 25) with AddCharLog.char26Name, so AddCharLog.init must
        // run before this line.
        BaseLogStatus.stageMsgNames[25] = AddCharLog.char26Name;

        AddChar2Log.init(this);
        AddChar2Log.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd2);
        AddChar2Log.stageOmakes = getResources().getStringArray(R.array.stageOmakesAdd2);

        ReviewLog.init(this);
        FriendLog.init(this);
        EtcLog.init(this);
        AchiLog.init(this);
        // フラグのセット
        AchiLog.setActAchi();
        AchiLog.setLvAchi();
        AchiLog.setCardAchi();
        AchiLog.setPMAchi();
        AchiLog.delFlg(4, 4);
        AchiLog.setAC1Achi();
        AchiLog.setMilAchi();
        AchiLog.set30Achi();
        AchiLog.setAC2Achi();

        LoginLog.init(this);
        BoxLog.init(this);

        return res;
    }
}
