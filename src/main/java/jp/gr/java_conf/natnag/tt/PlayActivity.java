/*
 * Runs one play session: it hosts a PlaySurfaceView built from the launch intent's MODE extra,
 * plays voice clips through a SoundPool, and shows result, friend and quit popups by swapping
 * layouts into popUpLayout. It shows a nend banner on Japanese locales and an AdMob banner
 * elsewhere, and only when online. Play state lives in static fields of PlayMain and the log
 * classes. Lifecycle callbacks stop and restart the PlayMain thread, save progress by
 * PlayMain.mode on every pause, and end the session once PlayMain.mode is -1. Popup buttons resume
 * play, advance the stage or share the text the last popup left in share_base.
 */
package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import jp.gr.java_conf.natnag.tt.log.AchiLog;
import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;
import jp.gr.java_conf.natnag.tt.log.FriendLog;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

/**
 * Implements NendAdListener so that the nend banner created in init reports loads and clicks to
 * this activity.
 */
public final class PlayActivity extends Activity implements NendAdListener {

    /**
     * Dialog ids for makeDialog; an id outside these five matches no case and leaves the popup as
     * it was.
     */
    public static final int DIALOG_RES_REAR = 1;
    public static final int DIALOG_RES_MILL = 2;
    public static final int DIALOG_RES_30SE = 3;
    public static final int DIALOG_FRI_TIME = 8;
    public static final int DIALOG_FINISH = 99;

    final int RC_RESOLVE = 5000;
    final int RC_UNUSED = 5001;

    //-----------Sound-----------
    private SoundPool mSoundPool;
    /**
     * Game mode from the launching intent, 0 when absent; init passes it to PlaySurfaceView,
     * separately from the static PlayMain.mode.
     */
    private int mode;
    /**
     * Frame value up to which the short voices (sids 1 to 16) stay muted; sids 20, 21, 22, 98 and
     * 99 push it 30 frames past their own frame.
     */
    private int mSoundFrame;

    /**
     * SoundPool sample ids indexed by the sid numbers of playFromSoundPool; 14 to 16 are set only
     * by setOmakeSound and stay 0 until then.
     */
    private int mSoundId01;
    private int mSoundId02;
    private int mSoundId03;
    private int mSoundId04;
    private int mSoundId05;
    private int mSoundId06;
    private int mSoundId07;
    private int mSoundId08;
    private int mSoundId09;
    private int mSoundId10;
    private int mSoundId11;
    private int mSoundId12;
    private int mSoundId13;
    private int mSoundId14;
    private int mSoundId15;
    private int mSoundId16;
    private int mSoundId20;
    private int mSoundId21;
    private int mSoundId22;
    private int mSoundId98;
    private int mSoundId99;

    /**
     * Maps each hiragana to the three-digit suffix of a raw resource named "se" plus that number,
     * used by setOmakeSound.
     */
    private Map<String, String> seno;

    //---------------------------

    private RelativeLayout popUpLayout;// ダイアログ表示用layout

    /**
     * Sampled once in init and never refreshed, so it decides ads, coin bonuses and sharing for
     * the whole session.
     */
    private boolean isConnected = false;// ネット接続状態

    /**
     * Share text set by the last popup that had share content; a popup without a "share" key
     * leaves the previous text in place.
     */
    private String share_base = "";

    // 広告
    private AdView adView;
    /**
     * Set when a nend ad is clicked (the click also interrupts the game thread) and consumed by
     * onResume to start the thread again.
     */
    private boolean adFlg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the title request come before setContentView, since Android
        // rejects window feature requests once content is set.
        super.onCreate(savedInstanceState);

        // フルスクリーンモード
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // タイトルバー消去
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //---

        mode = this.getIntent().getIntExtra("MODE", 0);

        // mode must already be read here, because init passes it to the PlaySurfaceView it
        // creates.
        setContentView(R.layout.play);

        init();

        //--- sound ---
        AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // Silent and vibrate ringer modes leave mSoundPool null, which turns playFromSoundPool and
        // setOmakeSound into no-ops for this activity's whole life; the mode is checked only here.
        int amode = am.getRingerMode();
        switch (amode) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                BaseLogStatus.mannerFlg = true;
                break;
            default:
                BaseLogStatus.mannerFlg = false;
                // Up to 21 streams can play at once on the music stream; SoundPool loads samples
                // asynchronously, so the ids exist at once but the audio may not be ready yet.
                mSoundPool = new SoundPool(21, AudioManager.STREAM_MUSIC, 0);
                mSoundId01 = mSoundPool.load(this.getApplicationContext(), R.raw.ahaha_01, 0);
                mSoundId02 = mSoundPool.load(this.getApplicationContext(), R.raw.baka_01, 0);
                mSoundId03 = mSoundPool.load(this.getApplicationContext(), R.raw.chottoo_01, 0);
                mSoundId04 = mSoundPool.load(this.getApplicationContext(), R.raw.doki_01, 0);
                mSoundId05 = mSoundPool.load(this.getApplicationContext(), R.raw.kora_01, 0);
                mSoundId06 = mSoundPool.load(this.getApplicationContext(), R.raw.fuunda_01, 0);
                mSoundId07 = mSoundPool.load(this.getApplicationContext(), R.raw.hidoi_01, 0);
                mSoundId08 = mSoundPool.load(this.getApplicationContext(), R.raw.ittaa_01, 0);
                mSoundId09 = mSoundPool.load(this.getApplicationContext(), R.raw.kora_01, 0);
                mSoundId10 = mSoundPool.load(this.getApplicationContext(), R.raw.nyaanyaa_01, 0);
                mSoundId11 = mSoundPool.load(this.getApplicationContext(), R.raw.touch_01, 0);
                mSoundId12 = mSoundPool.load(this.getApplicationContext(), R.raw.wanwan_01, 0);
                mSoundId13 = mSoundPool.load(this.getApplicationContext(), R.raw.touch_01, 0);
                mSoundId20 = mSoundPool.load(this.getApplicationContext(), R.raw.yoshi_01, 0);
                mSoundId21 = mSoundPool.load(this.getApplicationContext(), R.raw.yattaa_01, 0);
                mSoundId22 = mSoundPool.load(this.getApplicationContext(), R.raw.arigatou_05, 0);
                mSoundId98 = mSoundPool.load(this.getApplicationContext(), R.raw.ganbattane_01, 0);
                mSoundId99 = mSoundPool.load(this.getApplicationContext(), R.raw.levelup_01, 0);
                break;
        }

        // Holds 71 entries, 001 to 071 in table order; voiced and semi-voiced kana have their own
        // codes, and small kana are absent.
        seno = new HashMap<String, String>();
        seno.put("あ", "001");
        seno.put("い", "002");
        seno.put("う", "003");
        seno.put("え", "004");
        seno.put("お", "005");
        seno.put("か", "006");
        seno.put("が", "007");
        seno.put("き", "008");
        seno.put("ぎ", "009");
        seno.put("く", "010");
        seno.put("ぐ", "011");
        seno.put("け", "012");
        seno.put("げ", "013");
        seno.put("こ", "014");
        seno.put("ご", "015");
        seno.put("さ", "016");
        seno.put("ざ", "017");
        seno.put("し", "018");
        seno.put("じ", "019");
        seno.put("す", "020");
        seno.put("ず", "021");
        seno.put("せ", "022");
        seno.put("ぜ", "023");
        seno.put("そ", "024");
        seno.put("ぞ", "025");
        seno.put("た", "026");
        seno.put("だ", "027");
        seno.put("ち", "028");
        seno.put("ぢ", "029");
        seno.put("つ", "030");
        seno.put("づ", "031");
        seno.put("て", "032");
        seno.put("で", "033");
        seno.put("と", "034");
        seno.put("ど", "035");
        seno.put("な", "036");
        seno.put("に", "037");
        seno.put("ぬ", "038");
        seno.put("ね", "039");
        seno.put("の", "040");
        seno.put("は", "041");
        seno.put("ば", "042");
        seno.put("ぱ", "043");
        seno.put("ひ", "044");
        seno.put("び", "045");
        seno.put("ぴ", "046");
        seno.put("ふ", "047");
        seno.put("ぶ", "048");
        seno.put("ぷ", "049");
        seno.put("へ", "050");
        seno.put("べ", "051");
        seno.put("ぺ", "052");
        seno.put("ほ", "053");
        seno.put("ぼ", "054");
        seno.put("ぽ", "055");
        seno.put("ま", "056");
        seno.put("み", "057");
        seno.put("む", "058");
        seno.put("め", "059");
        seno.put("も", "060");
        seno.put("や", "061");
        seno.put("ゆ", "062");
        seno.put("よ", "063");
        seno.put("ら", "064");
        seno.put("り", "065");
        seno.put("る", "066");
        seno.put("れ", "067");
        seno.put("ろ", "068");
        seno.put("わ", "069");
        seno.put("を", "070");
        seno.put("ん", "071");
    }

    /**
     * Needs omk to have at least three characters, or charAt throws; for example "かきく" loads
     * se006, se008 and se010 into sids 14, 15 and 16. Each call replaces those three ids.
     */
    public void setOmakeSound(String omk) {
        // 先頭3文字のひらがなに対応するSEを読み込む
        if (mSoundPool != null) {
            mSoundId14 = mSoundPool.load(this.getApplicationContext(),
                    getResources().getIdentifier("se" + seno.get(omk.charAt(0) + ""), "raw", getPackageName()), 0);
            mSoundId15 = mSoundPool.load(this.getApplicationContext(),
                    getResources().getIdentifier("se" + seno.get(omk.charAt(1) + ""), "raw", getPackageName()), 0);
            mSoundId16 = mSoundPool.load(this.getApplicationContext(),
                    getResources().getIdentifier("se" + seno.get(omk.charAt(2) + ""), "raw", getPackageName()), 0);
        }
    }

    /**
     * Does nothing without a pool or while BaseLogStatus.soundFlg is false. Sids 1 to 16 play only
     * when frame exceeds mSoundFrame. Sids 20, 21, 22, 98 and 99 always play and set mSoundFrame
     * to frame+30: sid 99 at frame 100 sets it to 130, so sid 3 is skipped at frame 120 and plays
     * at 131. Any other sid plays nothing.
     */
    public void playFromSoundPool(int sid, int frame) {
        if (mSoundPool != null && BaseLogStatus.soundFlg) {
            AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
            // Left and right volume follow the ring stream's level, not the music stream's; ring
            // volume 5 of 7 gives about 0.71 on both channels, and a silent ring stream gives 0.
            float ringVol = (float) am.getStreamVolume(AudioManager.STREAM_RING) / am.getStreamMaxVolume(AudioManager.STREAM_RING);
            if (sid == 1 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId01, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 2 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId02, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 3 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId03, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 4 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId04, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 5 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId05, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 6 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId06, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 7 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId07, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 8 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId08, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 9 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId09, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 10 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId10, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 11 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId11, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 12 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId12, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 13 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId13, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 14 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId14, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 15 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId15, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 16 && mSoundFrame < frame) {
                mSoundPool.play(mSoundId16, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 20) {
                mSoundFrame = frame + 30;
                mSoundPool.play(mSoundId20, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 21) {
                mSoundFrame = frame + 30;
                mSoundPool.play(mSoundId21, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 22) {
                mSoundFrame = frame + 30;
                mSoundPool.play(mSoundId22, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 98) {
                mSoundFrame = frame + 30;
                mSoundPool.play(mSoundId98, ringVol, ringVol, 0, 0, 1.0f);
            } else if (sid == 99) {
                // レベルアップ音
                mSoundFrame = frame + 30;
                mSoundPool.play(mSoundId99, ringVol, ringVol, 0, 0, 1.0f);
            }
        }
    }

    private void longToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CLIP_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * 初期表示
     */
    private void init() {
        // A null active network means offline; otherwise the connected state at this moment is
        // kept in isConnected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        isConnected = false;
        if (ni != null) {
            isConnected = cm.getActiveNetworkInfo().isConnected();
        }

        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentArea);
        contentLayout.addView(new PlaySurfaceView(this, mode));

        popUpLayout = (RelativeLayout) findViewById(R.id.popUpLayout);

        // ステージメッセージ名のロード
        if (BaseLogStatus.stageMsgNames == null) {
            BaseLogStatus.stageMsgNames = getResources().getStringArray(R.array.stageMsgNames);
            BaseLogStatus.stageMsgNames[25] = AddCharLog.char26Name;
        }

        // Compares the first two characters of the locale string; "ja_JP" selects nend and keeps
        // the header hidden, and any other locale uses AdMob inside the header.
        if ("ja".equals(getResources().getConfiguration().locale.toString().substring(0, 2))) {
            // 日本語環境
            findViewById(R.id.header).setVisibility(View.GONE);// 広告部分非表示

            // Offline, no nend view is created, so no nend callbacks reach this activity.
            if (isConnected) {
                // nend
                AdLog.getNendAdType();
                // nend : インスタンスを生成します
                NendAdView nendAdView = new NendAdView(this.getApplicationContext(), AdLog.getNendSpotID(), AdLog.getNendApiKey());

                nendAdView.setListener(this);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ViewGroup ad_layout = (ViewGroup) findViewById(R.id.ad_layout_b);
                ad_layout.addView(nendAdView, layoutParams);

                nendAdView.loadAd();
            }
        } else {
            // その他環境
            // 広告部分を非表示
            findViewById(R.id.header).setVisibility(View.GONE);

            if (isConnected) {
                try {
                    // 広告部分を表示
                    findViewById(R.id.header).setVisibility(View.VISIBLE);
                    // The header is shown before the AdMob setup, and any exception during setup
                    // hides it again so no empty ad strip remains.
                    adView = new AdView(this);
                    adView.setAdUnitId(AdLog.getAdMobUnitIDGame());
                    adView.setAdSize(AdSize.BANNER);
                    ViewGroup ad_layout = (ViewGroup) findViewById(R.id.ad_layout);
                    ad_layout.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    // 広告部分を非表示
                    findViewById(R.id.header).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * デバイスID取得
     */
    private String getDeviceID(Context context) {
        // Hashes ANDROID_ID with MD5 and prints the 16 digest bytes as 32 uppercase hex digits;
        // the sign argument 1 keeps the value positive, and %032X pads a digest with leading zero
        // bytes back to 32 digits. Without MD5 it takes the first 32 characters of the raw id.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(android_id.getBytes(), 0, android_id.length());
            byte p_md5Data[] = mDigest.digest();
            // デバイスIDは32桁
            return String.format("%032X", new BigInteger(1, p_md5Data));
        } catch (NoSuchAlgorithmException e) {
            return android_id.substring(0, 32);
        }
    }

    /**
     * スクリーンに関する設定
     */
    private void screenMod() {
    }

    /**
     * adView exists only on non-Japanese locales with a connection, so the null check covers the
     * nend path and the offline path.
     */
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Paired with the unregisterReceiver in onPause, so screen events reach mReceiver only
        // while this activity is in the foreground.
        registerReceiver(mReceiver, filter);
        super.onResume();
        screenMod();

        // adFlg restarts the game thread that the nend onClick handler interrupted.
        if (adFlg) {
            adFlg = false;
            // 広告クリックでthreadが消えている場合
            PlayMain.createThread();
        }
    }

    /**
     * Progress is saved before the thread is interrupted, which works on the same static play
     * state.
     */
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        saveByMode();
        PlayMain.interruptThread();

        // 終了ボタン押下後はActivityを停止
        if (PlayMain.mode == -1) {
            PlayMain.playActivity.finish();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(mReceiver);
        super.onPause();

        // Friend data is saved on every pause, independent of the mode check in saveByMode.
        FriendLog.save();
    }

    /**
     * In MODE_REAR the store follows AddChar2Log.selCharGroup: 2 saves AddChar2Log, 1 saves
     * AddCharLog, anything else saves BaseLogStatus. MODE_MILL saves BaseLogStatus and then checks
     * achievements, and any other mode, including -1, saves nothing.
     */
    private void saveByMode() {
        if (PlayMain.mode == PlayMain.MODE_REAR) {
            if (AddChar2Log.selCharGroup == 2) {
                AddChar2Log.save();
            } else if (AddChar2Log.selCharGroup == 1) {
                AddCharLog.save();
            } else {
                BaseLogStatus.save();
            }
        } else if (PlayMain.mode == PlayMain.MODE_MILL) {
            BaseLogStatus.save();

            // アチーブチェック
            AchiLog.setMilAchi();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The pool is released only here, so the sample ids are invalid after destroy.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * Each case empties popUpLayout, inflates its own layout into it and makes it visible, so only
     * one popup exists at a time. Optional bundle strings left null hide their views, and a
     * non-null "share" value replaces share_base.
     */
    protected void makeDialog(int id, Bundle bundle) {
        switch (id) {
            case DIALOG_RES_REAR:
                // ---------------------------------------------------------------1st
                playFromSoundPool(99, 0);

                View layout01 = LayoutInflater.from(this).inflate(R.layout.dialog_res_rear, null);
                popUpLayout.removeAllViews();
                popUpLayout.addView(layout01);
                popUpLayout.setVisibility(View.VISIBLE);

                // ランキング部分は非表示
                layout01.findViewById(R.id.rl_ranking).setVisibility(View.GONE);

                ((TextView) layout01.findViewById(R.id.dlgTitle)).setText(bundle.getString("dlgTitle"));

                if (bundle.getString("msg1") == null) {
                    layout01.findViewById(R.id.res_msg1).setVisibility(View.GONE);
                } else {
                    layout01.findViewById(R.id.res_msg1).setVisibility(View.VISIBLE);
                    ((TextView) layout01.findViewById(R.id.res_msg1)).setText(bundle.getString("msg1"));
                }

                if (bundle.getString("msg2") == null) {
                    layout01.findViewById(R.id.res_msg2).setVisibility(View.GONE);
                } else {
                    layout01.findViewById(R.id.res_msg2).setVisibility(View.VISIBLE);
                    ((TextView) layout01.findViewById(R.id.res_msg2)).setText(bundle.getString("msg2"));
                }

                if (bundle.getString("share") == null) {
                    layout01.findViewById(R.id.rl_share).setVisibility(View.GONE);
                } else {
                    layout01.findViewById(R.id.rl_share).setVisibility(View.VISIBLE);
                    share_base = bundle.getString("share");
                    TextView tv = (TextView) layout01.findViewById(R.id.tv_share_base);
                    tv.setText(share_base);
                }

                // AdLog
                int stage_comp_coin01 = bundle.getInt("stage_comp_coin");
                if (isConnected) {
                    stage_comp_coin01 += 1;
                    AdLog.addView();
                }
                BaseLogStatus.addCoin(stage_comp_coin01);
                ((TextView) layout01.findViewById(R.id.tv_comp_coin)).setText("＋" + stage_comp_coin01);

                ((TextView) layout01.findViewById(R.id.stage_comp_cm)).setText(bundle.getInt("stage_comp_cm") + "(+1)");

                ((TextView) layout01.findViewById(R.id.tv_next_tapna)).setText(bundle.getString("tv_next_tapna"));
                break;

            case DIALOG_RES_MILL:
                // ---------------------------------------------------------------2nd
                playFromSoundPool(98, 0);

                View layout02 = LayoutInflater.from(this).inflate(R.layout.dialog_res_mill, null);
                popUpLayout.removeAllViews();
                popUpLayout.addView(layout02);
                popUpLayout.setVisibility(View.VISIBLE);

                ((TextView) layout02.findViewById(R.id.dlgTitle)).setText(bundle.getString("dlgTitle"));

                if (bundle.getString("msg1") == null) {
                    layout02.findViewById(R.id.res_msg1).setVisibility(View.GONE);
                } else {
                    layout02.findViewById(R.id.res_msg1).setVisibility(View.VISIBLE);
                    ((TextView) layout02.findViewById(R.id.res_msg1)).setText(bundle.getString("msg1"));
                }

                if (bundle.getString("msg2") == null) {
                    layout02.findViewById(R.id.res_msg2).setVisibility(View.GONE);
                } else {
                    layout02.findViewById(R.id.res_msg2).setVisibility(View.VISIBLE);
                    ((TextView) layout02.findViewById(R.id.res_msg2)).setText(bundle.getString("msg2"));
                }

                if (bundle.getString("share") == null) {
                    layout02.findViewById(R.id.rl_share).setVisibility(View.GONE);
                } else {
                    layout02.findViewById(R.id.rl_share).setVisibility(View.VISIBLE);
                    share_base = bundle.getString("share");
                    TextView tv = (TextView) layout02.findViewById(R.id.tv_share_base);
                    tv.setText(share_base);
                }

                ((TextView) layout02.findViewById(R.id.tv_comp_tapna)).setText(bundle.getString("tv_comp_tapna"));

                ((TextView) layout02.findViewById(R.id.tv_comp_coin)).setText(bundle.getString("tv_comp_coin"));
                // AdLog
                BaseLogStatus.addCoin(500);
                // The flat 500 coins above are credited whatever the bundle's tv_comp_coin text
                // says and whether or not online; only the ad view count depends on isConnected.
                if (isConnected) {
                    AdLog.addView();
                }

                ((TextView) layout02.findViewById(R.id.tv_next_tapna)).setText(bundle.getString("tv_next_tapna"));
                break;

            // This result plays no sound and credits no coins; online, it only counts an ad view.
            case DIALOG_RES_30SE:
                // ---------------------------------------------------------------3rd
                View layout03 = LayoutInflater.from(this).inflate(R.layout.dialog_res_30se, null);
                popUpLayout.removeAllViews();
                popUpLayout.addView(layout03);
                popUpLayout.setVisibility(View.VISIBLE);

                ((TextView) layout03.findViewById(R.id.dlgTitle)).setText(bundle.getString("dlgTitle"));

                if (bundle.getString("msg1") == null) {
                    layout03.findViewById(R.id.res_msg1).setVisibility(View.GONE);
                } else {
                    layout03.findViewById(R.id.res_msg1).setVisibility(View.VISIBLE);
                    ((TextView) layout03.findViewById(R.id.res_msg1)).setText(bundle.getString("msg1"));
                }

                if (bundle.getString("msg2") == null) {
                    layout03.findViewById(R.id.res_msg2).setVisibility(View.GONE);
                } else {
                    layout03.findViewById(R.id.res_msg2).setVisibility(View.VISIBLE);
                    ((TextView) layout03.findViewById(R.id.res_msg2)).setText(bundle.getString("msg2"));
                }

                if (bundle.getString("share") == null) {
                    layout03.findViewById(R.id.rl_share).setVisibility(View.GONE);
                } else {
                    layout03.findViewById(R.id.rl_share).setVisibility(View.VISIBLE);
                    share_base = bundle.getString("share");
                    TextView tv = (TextView) layout03.findViewById(R.id.tv_share_base);
                    tv.setText(share_base);
                }

                ((TextView) layout03.findViewById(R.id.tv_now_res)).setText(bundle.getString("tv_now_res"));
                ((TextView) layout03.findViewById(R.id.tv_top_res)).setText(bundle.getString("tv_top_res"));

                // AdLog
                if (isConnected) {
                    AdLog.addView();
                }
                break;

            case DIALOG_FRI_TIME:
                // Play stops here and resumes only when onCancelButtonGoPlayClicked calls
                // createThread; this case ignores the bundle.
                PlayMain.interruptThread();

                // frd must hold at least four strings, used at indexes 0 to 3 below.
                String[] frd = FriendLog.getFriend();

                // アチーブ
                AchiLog.setCardAchi();

                // ---------------------------------------------------------------8th
                View layout08 = LayoutInflater.from(this).inflate(R.layout.dialog_friend, null);

                // frd[1]が"1"のときはtv_detaillvを非表示
                if ("1".equals(frd[1])) {
                    layout08.findViewById(R.id.tv_detaillv).setVisibility(View.GONE);
                } else {
                    layout08.findViewById(R.id.tv_detaillv).setVisibility(View.VISIBLE);
                }

                //---詳細
                String detail2 = getString(R.string.msg_dfr2);
                detail2 = detail2.replace("#1", frd[0]);
                detail2 = detail2.replace("#2", frd[1]);
                // share_base is rebuilt as msg_tfr plus detail2, detail4 and detail6; detail3 is
                // shown but left out of the share text.
                share_base = getString(R.string.msg_tfr) + detail2;
                ((TextView) layout08.findViewById(R.id.tv_detail2)).setText(detail2);
                String detail3 = getString(R.string.msg_dfr3);
                detail3 = detail3.replace("#1", frd[2]);
                ((TextView) layout08.findViewById(R.id.tv_detail3)).setText(detail3);
                String detail4 = getString(R.string.msg_dfr4);
                detail4 = detail4.replace("#1", frd[3]);
                share_base += detail4;
                ((TextView) layout08.findViewById(R.id.tv_detail4)).setText(detail4);
                String detail6 = getString(R.string.msg_dfr6);
                // Fills detail6 from FriendLog's totalFriendCnt and atk rather than from frd.
                detail6 = detail6.replace("#1", FriendLog.totalFriendCnt + "");
                detail6 = detail6.replace("#2", FriendLog.atk + "");
                share_base += detail6;
                ((TextView) layout08.findViewById(R.id.tv_detail6)).setText(detail6);

                layout08.findViewById(R.id.iv_top).setBackgroundResource(getResources().getIdentifier("friend", "drawable", getPackageName()));
                popUpLayout.removeAllViews();
                popUpLayout.addView(layout08);
                popUpLayout.setVisibility(View.VISIBLE);
                break;

            // Opened by onBackPressed with an empty Bundle, so the message, text and share views
            // all start hidden and share_base keeps its old value.
            case DIALOG_FINISH:
                // ---------------------------------------------------------------99th
                View layout99 = LayoutInflater.from(this).inflate(R.layout.dialog_finish, null);
                popUpLayout.removeAllViews();
                popUpLayout.addView(layout99);
                popUpLayout.setVisibility(View.VISIBLE);

                if (bundle.getString("msg1") == null) {
                    layout99.findViewById(R.id.finish_msg1).setVisibility(View.GONE);
                } else {
                    layout99.findViewById(R.id.finish_msg1).setVisibility(View.VISIBLE);
                    ((TextView) layout99.findViewById(R.id.finish_msg1)).setText(bundle.getString("msg1"));
                }

                if (bundle.getString("text01") == null) {
                    layout99.findViewById(R.id.finish_text01).setVisibility(View.GONE);
                } else {
                    layout99.findViewById(R.id.finish_text01).setVisibility(View.VISIBLE);
                    ((TextView) layout99.findViewById(R.id.finish_text01)).setText(bundle.getString("text01"));
                }


                if (bundle.getString("share") == null) {
                    layout99.findViewById(R.id.rl_share).setVisibility(View.GONE);
                } else {
                    layout99.findViewById(R.id.rl_share).setVisibility(View.VISIBLE);
                    share_base = bundle.getString("share");
                    TextView tv = (TextView) layout99.findViewById(R.id.tv_share_base);
                    tv.setText(share_base);
                }
                break;
        }
    }

    /**
     * ダイアログを閉じてプレイ再開
     */
    public void onCancelButtonGoPlayClicked(View v) {
        // Closing a popup this way starts a new game thread and sets play status;
        // onCancelButtonClicked only hides the popup.
        popUpLayout.setVisibility(View.GONE);
        PlayMain.createThread();

        PlayMain.status = PlayMain.STATUS_PLAY;
    }

    public void onCancelButtonClicked(View v) {
        popUpLayout.setVisibility(View.GONE);
    }

    // 戻るキーで終了確認ダイアログ（他のダイアログ表示中は何もしない）
    @Override
    public void onBackPressed() {
        // A visible popup swallows the back key, and the activity never finishes on back.
        if (popUpLayout.getVisibility() != View.VISIBLE) {
            makeDialog(DIALOG_FINISH, new Bundle());
        }
    }

    /**
     * Hides the popup and sets STATUS_NEXT without starting a thread.
     */
    public void onNextButtonClicked(View v) {
        popUpLayout.setVisibility(View.GONE);

        // 次のステージへ移動
        PlayMain.status = PlayMain.STATUS_NEXT;
    }

    // 終了ボタン
    public void onFinishButtonClicked(View v) {
        // onPause reads -1, saves nothing and finishes PlayMain.playActivity, so the play is saved
        // here first.
        saveByMode();
        // Marks the session as ended for onPause, which then finishes PlayMain.playActivity and
        // skips saving.
        PlayMain.mode = -1;// 画面遷移の判別用
        finish();
    }

    // 共有ボタン
    public void onShareButtonClicked(View v) {
        if (isConnected) {
            // The share text joins the app name, share_base from the last dialog, the store link
            // and the two share fields, separated by spaces. When offline, only a toast appears.
            String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String shareText = BaseLogStatus.shareTg;
            String shareAt = BaseLogStatus.shareAt;

            String initn = getString(R.string.app_name) + " " + share_base + " " + appLink + " " + shareText + " " + shareAt;

            Intent it = new Intent(Intent.ACTION_SEND);
            // 件名
            it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // 本文
            it.putExtra(Intent.EXTRA_TEXT, initn);
            // 本文はtext/plain
            it.setType("text/plain");
            // The chooser lists every app that takes text/plain; if none exists, a toast appears
            // instead.
            try {
                startActivity(Intent.createChooser(it, getString(R.string.dmsg_share)));
            } catch (ActivityNotFoundException e) {
                // クライアントが一つもない
                longToast("client not found");
            }
        } else {
            longToast(getString(R.string.offline));
        }
    }

    /**
     * Every nend ad that loads adds an ad view to AdLog.
     */
    public void onReceiveAd(NendAdView nendAdView) {
        AdLog.addView();
    }

    public void onFailedToReceiveAd(NendAdView nendAdView) {
    }

    @Override
    public void onClick(NendAdView nendAdView) {
        // The interrupted thread is started again by onResume once the user returns, through
        // adFlg.
        PlayMain.interruptThread();
        adFlg = true;

        AdLog.adSaveClick();
        PlayMain.PLAY.setFriendX();

        // maxBusCnt runs only when AdLog.adClick returns true while play is running, not while a
        // popup has set another status.
        if (AdLog.adClick() && PlayMain.status == PlayMain.STATUS_PLAY) {
            PlayMain.PLAY.maxBusCnt();
        }
    }

    @Override
    public void onDismissScreen(NendAdView nendAdView) {

    }

    /**
     * Only the screen-on broadcast acts; unlock and screen-off are received but change nothing.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // ロック解除
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // Turning the screen on while the receiver is registered closes the activity, and
                // onPause still saves on the way out.
                finish();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            }
        }
    };
}
