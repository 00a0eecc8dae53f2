/*
 * Runs a shop screen that trades between in-game holdings and pulls boxes in from a companion app.
 * The two buy buttons open confirm dialogs: one turns a peace medal into shop coins, the other
 * turns boxes into peace medals. The move flow has three steps. A move button sets mvBoxs,
 * viewMovePopUp asks the companion's content provider how many boxes it holds, and the OK button
 * calls update and credits the returned count to BoxLog. Holdings live in static fields of AdLog,
 * BaseLogStatus and BoxLog. screenMod redraws them on resume and after every trade.
 */
package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.natnag.sc.PkgCert;
import jp.gr.java_conf.natnag.sc.SecurityCore;
import jp.gr.java_conf.natnag.sc.SigPerm;
import jp.gr.java_conf.natnag.sc.Utils;
import jp.gr.java_conf.natnag.tt.log.AchiLog;
import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.BoxLog;

public class ShopSpActivity extends Activity implements View.OnClickListener {

    private final static String TAG = new String("ShopSpActivity");

    ArrayAdapter<String> adapterChar; // アダプタ

    /**
     * Box count for the pending move. The mv buttons set it to 1, 10 or 100, viewMovePopUp lowers
     * it to the provider's count, and onMoveOkButtonClicked overwrites it with the count returned
     * by update.
     */
    private int mvBoxs;

    private int mSoundId01;

    /**
     * Created only in normal ringer mode and left null otherwise; playFromSoundPool and onDestroy
     * both test for null.
     */
    private SoundPool mSoundPool;

    /**
     * popUpLayout is the container from the shop_sp layout; popCngLayout is the move popup
     * inflated into it.
     */
    private RelativeLayout popUpLayout, popCngLayout;

    /**
     * Used as both the content provider authority and the companion app's package name, in
     * otherApp and chkInstall.
     */
    private final static String AUTHORITY = "jp.gr.java_conf.natnag.ct";

    /**
     * Permission name that SigPerm.test checks against this app's certificate hash before any
     * provider access.
     */
    private final static String MY_PERMISSION = "jp.gr.java_conf.natnag.ct.COIN_PERMISSION";

    /**
     * CONTENT_URI joins AUTHORITY and PATH under the content scheme. getInMoveBox queries this URI
     * and onMoveOkButtonClicked updates it.
     */
    public interface MoveBox {
        public static final String PATH = "movebox";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + PATH);
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.shop_sp);

        // ポップアップ用の箱
        popUpLayout = (RelativeLayout)findViewById(R.id.popUpLayout);

        // ボタンにリスナーをセット
        int[] MY_BTS = {
                R.id.shop_sp_item01_buyButton,
                R.id.shop_sp_item02_buyButton};
        // Every id in MY_BTS must exist in shop_sp, because findViewById would return null and
        // setOnClickListener would then throw.
        for (int i=0; i<MY_BTS.length; i++) {
            View button = this.findViewById(MY_BTS[i]);
            button.setOnClickListener(this);
        }

        AudioManager audioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioMgr.getRingerMode();
        // Silent and vibrate modes set the manner flag and leave mSoundPool null, so no sound can
        // play on this screen until it is created again.
        switch (ringerMode) {
        case AudioManager.RINGER_MODE_SILENT:
        case AudioManager.RINGER_MODE_VIBRATE:
            BaseLogStatus.mannerFlg = true;
            break;
        case AudioManager.RINGER_MODE_NORMAL:
        default:
            BaseLogStatus.mannerFlg = false;
            // サウンドプール生成
            mSoundPool = new SoundPool(
                    2,
                    AudioManager.STREAM_MUSIC,
                    0);
            mSoundId01 = mSoundPool.load(getApplicationContext(), R.raw.arigatougozaimashita_01, 0);
            break;
        }

    }
    public void playFromSoundPool(int sound) {

        // Sound needs both a created pool and BaseLogStatus.soundFlg set.
        if (mSoundPool == null || BaseLogStatus.soundFlg == false) {

            return;

        }

        AudioManager audioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The float cast avoids integer division. For example, ring volume 5 of a maximum 7 gives
        // about 0.714, used for both channels.
        float ringVol = (float)audioMgr.getStreamVolume(AudioManager.STREAM_RING) / audioMgr.getStreamMaxVolume(AudioManager.STREAM_RING);

        // Only code 1 maps to a sound; any other code does nothing.
        switch (sound) {
        case 1:
            mSoundPool.play(mSoundId01, ringVol, ringVol, 0, 0, 1);
            break;
        default:
            break;
        }

    }

    public void onClick(View view) {
        int id = view.getId();
        // Item 1 spends one peace medal for BoxLog.PM2COIN shop coins. The dialog opens only if at
        // least one medal is held; otherwise a "poor" toast shows.
        if (id == R.id.shop_sp_item01_buyButton) {
            if (AdLog.peaceMedalCnt > 0) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(view.getContext());
                dlg.setIcon(R.drawable.pm2coin);
                dlg.setTitle(getString(R.string.shop_exc_confirm));

                dlg.setMessage(getString(R.string.shop_sp_item01_detail));
                dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The count is checked again at confirm time. If it has dropped to 0,
                        // nothing is spent, but the screen is still refreshed.
                        if (AdLog.peaceMedalCnt > 0) {
                            AdLog.peaceMedalCnt --;
                            BaseLogStatus.shopCoinMV += BoxLog.PM2COIN;
                            // Both stores changed, so both are saved.
                            AdLog.save();
                            BaseLogStatus.save();
                            playFromSoundPool(1);
                            longToast(getString(R.string.shop_exc_comp));
                        }
                        // Runs even when no trade happened, so the buttons and hold counts match
                        // the current state.
                        screenMod();
                        dialog.cancel();
                    }
                });
                dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        /* キャンセルボタン押下時の処理 */
                        dialog.cancel();
                    }
                });
                // Not cancelable, so only OK or CANCEL can close the dialog.
                dlg.setCancelable(false);
                dlg.show();
            } else {
                longToast(getString(R.string.shop_exc_poor));
            } 
        } else if (id == R.id.shop_sp_item02_buyButton) {
            // Item 2 trades boxes for peace medals and needs at least one box.
            if (BoxLog.nowcnt > 0) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(view.getContext());
                dlg.setIcon(R.drawable.box2pm);
                dlg.setTitle(getString(R.string.shop_exc_confirm));

                dlg.setMessage(getString(R.string.shop_sp_item02_detail));
                dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        if (BoxLog.nowcnt > 0) {
                            // The medal gain is the result of BoxLog.cnvBox(1) times
                            // BoxLog.BOX2PM. Only AdLog is saved in this handler.
                            AdLog.peaceMedalCnt += BoxLog.cnvBox(1) * BoxLog.BOX2PM;
                            AdLog.save();
                            playFromSoundPool(1);
                            longToast(getString(R.string.shop_exc_comp));
                        }
                        screenMod();
                        dialog.cancel();
                    }
                });
                dlg.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        /* キャンセルボタン押下時の処理 */
                        dialog.cancel();
                    }
                });
                dlg.setCancelable(false);
                dlg.show();
            } else {
                longToast(getString(R.string.shop_exc_poor));
            } 
        }

    }

    private void longToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        // CLIP_HORIZONTAL with zero offsets positions the long toast.
        toast.setGravity(Gravity.CLIP_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Returns true only when the returned message contains shop_rand_dialog1 after index 0. An
     * addType other than 1 or 2 leaves res empty, so the toast is blank and the result is false.
     */
    public boolean onRandAddCharButtonClicked(int addType) {

        String res = "";
        if (addType == 1) {
            res = AddCharLog.setRandAddCharOn(getString(R.string.shop_rand_dialog0), getString(R.string.shop_rand_dialog1));
        } else if (addType == 2) {
            res = AddChar2Log.setRandAddCharOn(getString(R.string.shop_rand_dialog0), getString(R.string.shop_rand_dialog1));
        }
        longToast(res);
        return (res.indexOf(getString(R.string.shop_rand_dialog1)) > 0);

    }
    public void onCloseButtonClicked(View view) {
        popUpLayout.setVisibility(View.GONE);
    }

    private void logLine(String str){
    }

    /**
     * Opens the companion app, or its store page if it is not installed.
     */
    public void onMCAppButtonClicked(View view) {
        otherApp(AUTHORITY, "");
    }

    /**
     * The three move buttons request 1, 10 or 100 boxes; viewMovePopUp may lower the amount.
     */
    public void mv1ButtonClicked(View view) {
        this.mvBoxs = 1;
        viewMovePopUp();
    }

    public void mv2ButtonClicked(View view) {
        this.mvBoxs = 10;
        viewMovePopUp();
    }

    public void mv3ButtonClicked(View view) {
        this.mvBoxs = 100;
        viewMovePopUp();
    }

    /**
     * A provider count of 0 shows the no-box toast. That includes the 0 returned when a
     * certificate check fails. Otherwise a request above the count is clamped; for example, 100
     * requested with 37 held becomes 37. The value then replaces "#1" in the popup text.
     */
    private void viewMovePopUp() {
        popUpLayout.setVisibility(View.GONE);
        int imb = getInMoveBox();
        if (imb == 0) {
            longToast(getString(R.string.msg_nomvbox));
        } else {
            if (imb < mvBoxs) {
                mvBoxs = imb;
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            popCngLayout = (RelativeLayout)inflater.inflate(R.layout.shop_pop_mv, null);
            ImageView iv = (ImageView)popCngLayout.findViewById(R.id.iv_app);
            iv.setBackgroundResource(
             getResources().getIdentifier("ic_launcher", "drawable",getPackageName()));
            String temp = getString(R.string.msg_dmb1);
            temp = temp.replace("#1", "" + mvBoxs);
            TextView tv = (TextView)popCngLayout.findViewById(R.id.tv_mvcoin_detail1);
            tv.setText(temp);
            // Removing the old children first stops repeated opens from stacking popups.
            popUpLayout.removeAllViews();
            popUpLayout.addView(popCngLayout);
            popUpLayout.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Process-wide cache of this app's certificate hash, shared by all instances.
	 */
	private static String sMyCertHash = null;

    /**
     * Asks SecurityCore.GetKey for key 2 in debuggable builds and key 3 otherwise. A null result
     * is not cached, so it is fetched again on the next call.
     */
    private static String myCertHash(Context context) {

        if (sMyCertHash == null) { // 自分の証明書ハッシュを取得
            SecurityCore sc = new SecurityCore();
            if (Utils.isDebuggable(context)) { // デバッグ環境の場合
                sMyCertHash = sc.GetKey("", 2);
            } else { // リリースビルドの場合
                sMyCertHash = sc.GetKey("", 3);
            }
        }
        return sMyCertHash;

    }

    /**
     * Resolves the URI's authority to the package providing it; returns null if no provider
     * resolves.
     */
    private static String providerPkgname(Context context, Uri uri) {

        String pkgname = null;
        PackageManager pm = context.getPackageManager();
        ProviderInfo pi = pm.resolveContentProvider(uri.getAuthority(), 0);
        if (pi != null) {
            pkgname = pi.packageName;
        }
        return pkgname;

    }

    /**
     * Returns the int in column 1 of the provider's first row. It returns 0 if the permission
     * check fails, if the provider package's certificate check fails, or if the cursor is null or
     * empty. Both checks must pass before the query runs. The finally block closes the cursor even
     * on the early returns inside the try.
     */
    private int getInMoveBox() {

        logLine("[Query]");
    
        if (!SigPerm.test(this, MY_PERMISSION, myCertHash(this))) { // Signature PermissionのRequiredと証明書のチェック
            logLine("  独自定義Signature Permissionが自社アプリにより定義されていない。");
            return 0;
        }
        // Content Providerのパッケージ名取得
        String pkgname = providerPkgname(this, MoveBox.CONTENT_URI);
        // 利用先Content Providerのパッケージ証明書ハッシュのチェック
        if (!PkgCert.test(this, pkgname, myCertHash(this))) {
            logLine("  利用先 Content Provider は自社アプリではない。");
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    MoveBox.CONTENT_URI,
                    null, // all columns
                    null, // whole table
                    null, // arguments of WHERE
                    null  // order
                    );
            if (cursor != null) {
                // An empty result counts as zero boxes.
                if (!cursor.moveToFirst()) { // 先頭の行を読む
                    return 0;
                }
                return cursor.getInt(1);
            }
            logLine("  null cursor");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;

    }

    /**
     * Runs both checks again, because the provider can change between showing the popup and
     * pressing OK. The amount is sent under "mb". The value update returns, not the amount
     * requested, is what BoxLog.addBox credits; for example, a request of 10 that returns 10 adds
     * 10 boxes.
     */
    public void onMoveOkButtonClicked(View view) {

        popUpLayout.setVisibility(View.GONE);
        logLine("[Move Update]");
    
        String correctHash = myCertHash(this);
        if (!SigPerm.test(this, MY_PERMISSION, correctHash)) { // Signature PermissionのRequiredと証明書のチェック
            logLine("  独自定義Signature Permissionが自社アプリにより定義されていない。");
            return;
        }
        // Content Providerのパッケージ名取得
        String pkgname = providerPkgname(this, MoveBox.CONTENT_URI);
        // 利用先Content Providerのパッケージ証明書ハッシュのチェック
        if (!PkgCert.test(this, pkgname, correctHash)) {
            logLine("  利用先 Content Provider は自社アプリではない。");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mb", mvBoxs);
        mvBoxs = getContentResolver().update(MoveBox.CONTENT_URI, values, null, null);
        logLine(String.format("  %s records updated", mvBoxs));
        BoxLog.addBox(mvBoxs);
        // Called after each completed update, even when the returned count is 0.
        AchiLog.setFlg(3, 9);
        String temp = getString(R.string.msg_mb_completion);
        temp = temp.replace("#1", "" + mvBoxs);
        longToast(temp);
        screenMod();

    }

    public void onCancelButtonClicked(View view) {

        popUpLayout.setVisibility(View.GONE);

    }

    /**
     * An empty cls defaults to pkg, so the activity launched is pkg + ".SplashActivity". If
     * BaseLogStatus.chkInstall reports the package missing, the store details page opens only when
     * an active network is connected; otherwise an offline toast shows.
     */
    private void otherApp(String pkg, String cls) {

        if ("".equals(cls)) {

            cls = pkg;

        }

        if (BaseLogStatus.chkInstall(pkg)) {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(pkg, (cls + ".SplashActivity"));
            startActivity(intent);

        } else {

            boolean online = false;
            ConnectivityManager cm =
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                online = cm.getActiveNetworkInfo().isConnected();
            }

            if (online) {

                // インストールさせる（＝マーケットへ飛ばす）
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            } else {

                longToast(getString(R.string.offline));

            }

        }
    }

    /**
     * INVISIBLE hides a buy button while keeping its layout space; GONE removes the move buttons
     * entirely. A hold count below 1 hides the matching buy button. AchiLog.setFlg(3, 8) runs on
     * every refresh while the companion app is found.
     */
    private void screenMod() {

        long coins = BaseLogStatus.getAllCoins();

        TextView tv = (TextView) findViewById(R.id.shop_list_coin);
        tv.setText(Long.toString(coins));

        findViewById(R.id.shop_sp_item01_buyButton).setVisibility(View.VISIBLE);
        findViewById(R.id.shop_sp_item02_buyButton).setVisibility(View.VISIBLE);

        if (AdLog.peaceMedalCnt < 1) {

            findViewById(R.id.shop_sp_item01_buyButton).setVisibility(View.INVISIBLE);

        }

        if (BoxLog.nowcnt < 1) {

            findViewById(R.id.shop_sp_item02_buyButton).setVisibility(View.INVISIBLE);

        }

        tv = (TextView)findViewById(R.id.shop_sp_item01_hold);
        tv.setText("" + AdLog.peaceMedalCnt);

        tv = (TextView)findViewById(R.id.shop_sp_item02_hold);
        tv.setText("" + BoxLog.nowcnt);

        if (chkInstall(AUTHORITY)) {
            findViewById(R.id.bt_moveitem1).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_moveitem2).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_moveitem3).setVisibility(View.VISIBLE);
            tv = (TextView)findViewById(R.id.tv_mv_title);
            tv.setText(R.string.msg_tmb);
            AchiLog.setFlg(3, 8);
        } else {
            findViewById(R.id.bt_moveitem1).setVisibility(View.GONE);
            findViewById(R.id.bt_moveitem2).setVisibility(View.GONE);
            findViewById(R.id.bt_moveitem3).setVisibility(View.GONE);
            tv = (TextView)findViewById(R.id.tv_mv_title);
            tv.setText(R.string.msg_ict_inst);
        }

    }

    /**
     * Scans launcher activities on every call, so a package with no launcher activity counts as
     * not installed. This check is separate from BaseLogStatus.chkInstall, which otherApp uses.
     */
    private boolean chkInstall(String pkg) {

        boolean	flg = false;

        List<ResolveInfo> installedAppList = new ArrayList<ResolveInfo>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // ランチャーから起動できるアプリ全て取得
        installedAppList = getPackageManager().queryIntentActivities(mainIntent, 0);

        // 指定パッケージがあるか探す
        for (ResolveInfo app : installedAppList) {

            ActivityInfo appInfo = app.activityInfo;
            if (appInfo.packageName.equals(pkg)) {
                flg = true;
                break;
            }

        }

        return flg;
    }
    // 　アクティビティが表示されたときに呼び出される
    protected void onResume() {

        super.onResume();
        // Refreshes on every resume, so counts changed on other screens show up here.
        screenMod();

    }

    // 　アクティビティがポーズしたときに呼び出される
    protected void onPause() {
        super.onPause();
    }

    // 　アクティビティが開始したときに呼び出される　
    protected void onStart() {
        super.onStart();
    }

    // 　アクティビティが終了するときに呼び出される
    protected void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }
}
