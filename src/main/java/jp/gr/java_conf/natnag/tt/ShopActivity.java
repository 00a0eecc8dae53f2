/*
 * Shows the shop screen, where the player spends the coin balance kept in BaseLogStatus on ten
 * items, and opens a second shop screen. onCreate builds the layout, routes eleven buttons to
 * onClick, draws the selected character chosen by AddChar2Log.selCharGroup, and creates a
 * SoundPool only in normal ringer mode. onResume calls screenMod, which rereads the balance and
 * shows, hides or labels each buy button from coin thresholds and the unlock state in AddCharLog
 * and AddChar2Log. Each purchase checks the price with isCoin, confirms in a dialog, then spends
 * with decCoin before applying the effect, playing the sound and calling screenMod again. The
 * character pickers chain a list dialog into a confirmation dialog through the shared adapterChar
 * and selChar fields.
 */
package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.gr.java_conf.natnag.tt.log.AchiLog;
import jp.gr.java_conf.natnag.tt.log.AdLog;
import jp.gr.java_conf.natnag.tt.log.AddChar2Log;
import jp.gr.java_conf.natnag.tt.log.AddCharLog;
import jp.gr.java_conf.natnag.tt.log.BaseLogStatus;

/**
 * ショップ画面
 *
 */
public class ShopActivity extends Activity implements View.OnClickListener {

	private static final String TAG = new String("ShopActivity");

	// ポップアップ画面
	private RelativeLayout popUpLayout;
	private RelativeLayout popCngLayout;
	/**
	 * Holds the "number:name" rows for the character picker dialogs. It is rebuilt on each item
	 * 06, 07, 09 or 10 click, and the picker's row handler reads the tapped row back from this
	 * field, so the field must still hold the adapter that dialog was built with.
	 */
	ArrayAdapter<String> adapterChar;

	// SE
	private SoundPool mSoundPool;
	/**
	 * Sample id returned by SoundPool.load in onCreate and played when playFromSoundPool gets sid
	 * 1. It stays 0 when the pool is never created.
	 */
	private int mSoundId01;

	// 作業用パラメータ
	private int selChar=0;
	@SuppressWarnings("unused")
	private int mvCoins=0;

	@SuppressWarnings("unused")
	private void logLine(String a){
	}

    /**
     * Sets up the full-screen window, layout, footer, coin label, button listeners and character
     * image, then the sound. If selCharGroup is not 0, 1 or 2, the activity finishes and returns
     * before the sound setup, so mSoundPool stays null. Button visibility is not set here;
     * screenMod in onResume does it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 全画面表示にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Every findViewById call in this class depends on this layout being set first.
		setContentView(R.layout.shop);

		// ポップアップ画面の設定
		popUpLayout = (RelativeLayout) findViewById(R.id.popUpLayout);

		// 広告表示
		if(AdLog.actCount % 10 == 0){
			// The footer is shown only when AdLog.actCount is a multiple of 10: counts 0, 10 and
			// 20 show it, and 13 hides it.
			findViewById(R.id.fotter).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.fotter).setVisibility(View.GONE);
		}

		// 実績処理(ショップに来た)
		AchiLog.setFlg(1, 5);
		// コイン数セット
		TextView allCoin = (TextView) findViewById(R.id.shop_list_coin);
		// Initial balance only; screenMod writes this label again on each resume and after each
		// purchase.
		allCoin.setText(Long.toString(BaseLogStatus.getAllCoins()));

		// リスナー設定
		final int[] MY_BTS = {
			 R.id.shop_item01_buyButton
			,R.id.shop_item02_buyButton
			,R.id.shop_item03_buyButton
			,R.id.shop_item04_buyButton
			,R.id.shop_item05_buyButton
			,R.id.shop_item06_buyButton
			,R.id.shop_item07_buyButton
			,R.id.shop_item08_buyButton
			,R.id.shop_item09_buyButton
			,R.id.shop_item10_buyButton
			,R.id.bt_shop_sp
		};
		// All ten buy buttons and bt_shop_sp share this activity as listener, and onClick tells
		// them apart by view id.
		for(int i=0;i<MY_BTS.length;i++){
			findViewById(MY_BTS[i]).setOnClickListener(this);
		}

		// 選択キャラを表示
		ImageView imgChar;
    	// Group 0 shows the base character BaseLogStatus.selChar. Groups 1 and 2 show the
    	// character picked in AddCharLog or AddChar2Log, loaded from a PNG in app-private storage
    	// with the char026 drawable as fallback.
    	if(AddChar2Log.selCharGroup == 0){
        	// 通常選択
        	// キャラ26は内部データを優先
			if(BaseLogStatus.selChar == 26) {
	        	// For base character 26 only, a private file char026.png takes precedence over the
	        	// bundled drawable of the same name.
	        	Bitmap bmp;
				bmp = getPngToBitmap("char026");
			    if (bmp == null) {
					// 内部データがなければリソースから
				    bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.char026);
			   	}
		        // The bitmap is cropped to its top-left corner, at most 320 by 320, and is not
		        // scaled, since the matrix passed is null. A 480x200 image becomes 320x200, and a
		        // 300x300 image is kept whole.
		        int width  = Math.min(320, bmp.getWidth());
	    		int height = Math.min(320, bmp.getHeight());
	    		bmp = Bitmap.createBitmap(bmp  // もとになるBitmap
		                                ,0 // ｘ座標開始位置
		                                ,0 // ｙ座標開始位置
		                                ,width   // 最大320に縮小
		                                ,height  // 最大320に縮小
		                                ,null        // 拡大縮小時の変換情報。基本、nullでOK
		                                ,true        // 正確に切り取るか否か
		                                );

		        imgChar = (ImageView) findViewById(R.id.iv_char);
		        // The image goes in as the view background, which is drawn across the view's
		        // bounds.
		        BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
				imgChar.setBackgroundDrawable(bmpDrawable);
			} else {
	        	// Zero-pads to three digits by prefixing "00" and keeping the last three
	        	// characters: 7 gives "007" and 12 gives "012". The drawable "char007" is then
	        	// looked up by name at run time, and getIdentifier yields 0 when no drawable has
	        	// that name.
	        	String selCharWk="00"+BaseLogStatus.selChar;
	        	selCharWk = selCharWk.substring(selCharWk.length()-3);
	        	imgChar = (ImageView)findViewById(R.id.iv_char);
	        	imgChar.setBackgroundResource(getResources()
						.getIdentifier("char"+selCharWk, "drawable", getPackageName()));
			}
		}else if(AddChar2Log.selCharGroup == 1){
			// 課金選択その1
        	String selCharWk="00"+AddCharLog.selChar;
        	// Same padding as the base character. AddCharLog.selChar 3 reads the private file
        	// charAdd003.png.
        	selCharWk = selCharWk.substring(selCharWk.length()-3);
        	Bitmap bmp;
    		bmp = getPngToBitmap("charAdd"+selCharWk);
		    // When the file is missing or cannot be decoded, getPngToBitmap returns null and the
		    // bundled char026 drawable is cropped and shown instead.
		    if (bmp == null) {
				// 内部データがなければリソースから
			    bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.char026);
		   	}
		    int width  = Math.min(320, bmp.getWidth());
    		int height = Math.min(320, bmp.getHeight());
    		bmp = Bitmap.createBitmap(bmp  // もとになるBitmap
	                                ,0 // ｘ座標開始位置
	                                ,0 // ｙ座標開始位置
	                                ,width   // 最大320に縮小
	                                ,height  // 最大320に縮小
	                                ,null        // 拡大縮小時の変換情報。基本、nullでOK
	                                ,true        // 正確に切り取るか否か
	                                );

	        imgChar = (ImageView) findViewById(R.id.iv_char);
	        BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
			imgChar.setBackgroundDrawable(bmpDrawable);

		}else if(AddChar2Log.selCharGroup == 2){
			// 課金選択その2
        	String selCharWk="00"+AddChar2Log.selChar;
        	// Group 2 uses the prefix charAdd2, so AddChar2Log.selChar 15 reads charAdd2015.png.
        	selCharWk = selCharWk.substring(selCharWk.length()-3);
        	Bitmap bmp;
    		bmp = getPngToBitmap("charAdd2"+selCharWk);
		    if (bmp == null) {
				// 内部データがなければリソースから
			    bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.char026);
		   	}
		    int width  = Math.min(320, bmp.getWidth());
    		int height = Math.min(320, bmp.getHeight());
    		bmp = Bitmap.createBitmap(bmp  // もとになるBitmap
	                                ,0 // ｘ座標開始位置
	                                ,0 // ｙ座標開始位置
	                                ,width   // 最大320に縮小
	                                ,height  // 最大320に縮小
	                                ,null        // 拡大縮小時の変換情報。基本、nullでOK
	                                ,true        // 正確に切り取るか否か
	                                );
	        imgChar = (ImageView) findViewById(R.id.iv_char);
	        BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
			imgChar.setBackgroundDrawable(bmpDrawable);
		}else{
			// 不明なグループなら画面を閉じる
	    	finish();
	    	// The return skips the sound setup below.
	    	return;
		}

		// マナーモードのときは動作をカット
		int amode = ((AudioManager) this.getSystemService(AUDIO_SERVICE)).
						getRingerMode();
		// In silent and vibrate modes, the shared BaseLogStatus.mannerFlg is set and mSoundPool
		// stays null, which makes playFromSoundPool do nothing. Only other ringer modes create the
		// pool and load the purchase sound. The mode is read once here, so a later ringer change
		// has no effect until the activity is created again.
		switch(amode){
		// マナーモード
		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
			BaseLogStatus.mannerFlg=true;
			break;
		// 無動作
		default:
			BaseLogStatus.mannerFlg=false;
			// The pool allows up to 2 simultaneous streams on the music stream. SoundPool loads
			// asynchronously, so a play issued before loading completes may be silent.
			mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			mSoundId01 = mSoundPool.load(getApplicationContext(), R.raw.arigatougozaimashita_01, 0);
		}

	}

	/**
	 * サウンドプールから効果音を再生する。
	 * @param sid　サウンドID
	 */
	public void playFromSoundPool(int sid){

		// Returns without sound when onCreate created no pool or when BaseLogStatus.soundFlg is
		// off.
		if(null==mSoundPool){
			return;
		}

		if(!BaseLogStatus.soundFlg){
			return;
		}

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Volume follows the ring stream, not the music stream the pool plays on. The float cast
		// happens before the division, so ring level 5 of max 7 gives about 0.71 for both channels
		// instead of the integer result 0.
		float ringVol =  (float) audio.getStreamVolume(AudioManager.STREAM_RING)
						/ audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		// 鳴らす
		if(sid == 1){
			// Only sid 1 maps to a sound; any other id plays nothing. The arguments are priority
			// 0, no loop and rate 1 for normal speed.
			mSoundPool.play(mSoundId01, ringVol, ringVol, 0, 0, 1);
		}

	}

	/**
	 * PNGを読み込む
	 * @param fileName ファイル名(拡張子なし)
	 */
	private Bitmap getPngToBitmap(String fileName) {

	    // Reads fileName plus ".png" from the app's private files directory in 1024-byte chunks
	    // into memory, then decodes the bytes. It returns null when the file does not exist,
	    // reading throws, or the bytes are not a decodable image, because every exception is
	    // caught and ignored.
	    Bitmap bm = null;

		InputStream in;
		BufferedInputStream binput;
		ByteArrayOutputStream out;

	    // PNG形式でデータを読み出して、Bitmapに変換する
	    try{

	    	in = this.openFileInput(fileName+".png");
	    	binput = new BufferedInputStream(in);
		    out = new ByteArrayOutputStream();
	       	byte[] w = new byte[1024];
	       	int len;

	    	// Loops until read returns -1 at end of file. Each pass writes only the len bytes
	    	// actually read, since the last chunk is usually shorter than 1024.
	    	while((len = binput.read(w)) >= 0){
	    		out.write(w , 0 , len);
	    	}
	    	byte[] byteData  = out.toByteArray();
	    	// decodeByteArray returns null for data it cannot decode, and that null is what
	    	// callers test for.
	    	bm = BitmapFactory.decodeByteArray(byteData , 0 , byteData.length);

	    	in.close();
	    	binput.close();
	    	out.close();

	    }catch (Exception e){
	    }

	    return bm;

	}

	/**
	 * ボタン
	 * @param v1 View
	 */
	public void onClick(View v1){
		final View v=v1;
		int res;

		// Dispatches on the clicked view id. Every item branch checks the price with isCoin before
		// showing any dialog and shows the shop_buy_poor toast otherwise; bt_shop_sp needs no
		// coins.
		res = v1.getId();
		if (res == R.id.shop_item01_buyButton){
			// isCoin only decides whether the dialog opens. Coins are taken by decCoin inside OK,
			// and the item takes effect only when decCoin returns true.
			if(BaseLogStatus.isCoin(BaseLogStatus.item01Coins)){

				AlertDialog.Builder dlg =
					new AlertDialog.Builder(v.getContext());

				dlg.setIcon(R.drawable.icon_pause_item01);
				dlg.setTitle(getString(R.string.shop_buy_confirm));
				dlg.setMessage(getString(R.string.shop_item01_dialog));
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(BaseLogStatus.decCoin(BaseLogStatus.item01Coins)){
							AchiLog.setFlg(3, 1);	// アイテム購入実績カウント

							playFromSoundPool(1);	// 成功音

							// Items 01, 02 and 03 differ only in price field, message text, the
							// AchiLog.setFlg second argument and the value passed to
							// itemEffectSet: 5, 10 and 15.
							BaseLogStatus.itemEffectSet(5);
							longToast(getString(R.string.shop_item_done));
						}
						// screenMod runs whether or not decCoin succeeded, so the balance and
						// buttons are redrawn in either case.
						screenMod();								// 画面更新
						dialog.cancel();							// ダイアログを閉じる
					}
				});
				dlg.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
				// With back-key cancel disabled, the dialog closes only through OK or CANCEL.
				dlg.setCancelable(false);                           // バックキャンセル無し
				dlg.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item02_buyButton){
			if(BaseLogStatus.isCoin(BaseLogStatus.item02Coins)){

				AlertDialog.Builder dlg =
					new AlertDialog.Builder(v.getContext());

				dlg.setIcon(R.drawable.icon_pause_item01);
				dlg.setTitle(getString(R.string.shop_buy_confirm));
				dlg.setMessage(getString(R.string.shop_item02_dialog));
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(BaseLogStatus.decCoin(BaseLogStatus.item02Coins)){
							AchiLog.setFlg(3, 2);	// アイテム購入実績カウント

							playFromSoundPool(1);	// 成功音

							BaseLogStatus.itemEffectSet(10);
							longToast(getString(R.string.shop_item_done));
						}
						screenMod();								// 画面更新
						dialog.cancel();							// ダイアログを閉じる
					}
				});
				dlg.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
				dlg.setCancelable(false);                           // バックキャンセル無し
				dlg.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item03_buyButton){
			if(BaseLogStatus.isCoin(BaseLogStatus.item03Coins)){

				AlertDialog.Builder dlg =
					new AlertDialog.Builder(v.getContext());

				dlg.setIcon(R.drawable.icon_pause_item01);
				dlg.setTitle(getString(R.string.shop_buy_confirm));
				dlg.setMessage(getString(R.string.shop_item03_dialog));
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(BaseLogStatus.decCoin(BaseLogStatus.item03Coins)){
							AchiLog.setFlg(3, 3);	// アイテム購入実績カウント

							playFromSoundPool(1);	// 成功音

							BaseLogStatus.itemEffectSet(15);
							longToast(getString(R.string.shop_item_done));
						}
						screenMod();								// 画面更新
						dialog.cancel();							// ダイアログを閉じる
					}
				});
				dlg.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
				dlg.setCancelable(false);                           // バックキャンセル無し
				dlg.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item04_buyButton){
			if(BaseLogStatus.isCoin(BaseLogStatus.item04Coins)){

				AlertDialog.Builder dlg =
					new AlertDialog.Builder(v.getContext());

				dlg.setTitle(getString(R.string.shop_buy_confirm));
				dlg.setMessage(getString(R.string.shop_item04_dialog));
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(BaseLogStatus.decCoin(BaseLogStatus.item04Coins)){
							AchiLog.setFlg(3, 4);	// アイテム購入実績カウント

							playFromSoundPool(1);	// 成功音

							// Lowers zanTapCnt2 by 10000 and clamps it at 1: 12500 becomes 2500,
							// and 8000 becomes 1 rather than -2000.
							BaseLogStatus.zanTapCnt2 -= 10000;
							if(BaseLogStatus.zanTapCnt2 < 1){
								BaseLogStatus.zanTapCnt2 = 1;
							}

							// Saved right away, before the toast and screen update.
							BaseLogStatus.save();

							String temp_msg = getString(R.string.shop_item04_result);
							// The new count replaces the #1 placeholder in the result message, for
							// example 2500.
							temp_msg=temp_msg.replace("#1",BaseLogStatus.zanTapCnt2+"");
							longToast(temp_msg);

						}
						screenMod();								// 画面更新
						dialog.cancel();							// ダイアログを閉じる
					}
				});
				dlg.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
				dlg.setCancelable(false);                           // バックキャンセル無し
				dlg.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item05_buyButton){
			if(BaseLogStatus.isCoin(BaseLogStatus.item05Coins)){

				AlertDialog.Builder dlg =
					new AlertDialog.Builder(v.getContext());

				dlg.setTitle(getString(R.string.shop_buy_confirm));
				dlg.setMessage(getString(R.string.shop_item05_dialog));
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(BaseLogStatus.decCoin(BaseLogStatus.item05Coins)){
							playFromSoundPool(1);	// 成功音

							// Unlocks a random group-1 character, and when the call returns true,
							// 80 coins are added back after the price was taken. The AchiLog flag
							// and setAC1Achi follow only after a successful decCoin.
							if(onRandAddCharButtonClicked(1)){
								BaseLogStatus.addCoin(80);
							}
							AchiLog.setFlg(3, 6);	// アイテム購入実績カウント
							AchiLog.setAC1Achi(); // チェック
						}
						screenMod();								// 画面更新
						dialog.cancel();							// ダイアログを閉じる
					}
				});
				dlg.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
				dlg.setCancelable(false);                           // バックキャンセル無し
				dlg.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item06_buyButton){
			// selChar is reset before the picker opens and is overwritten by the row the user
			// taps.
			selChar=0;
			if(BaseLogStatus.isCoin(BaseLogStatus.item06Coins)){

				// A fresh adapter on each click keeps the list in step with the current stageFlga
				// values.
				adapterChar = null;
				adapterChar = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice);

				// The names are loaded from stageMsgNamesAdd on first use and kept in the static
				// field for later clicks.
				if(AddCharLog.stageMsgNames == null){
					AddCharLog.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd);
				}

				// 未開放を生成
				for(int i=0;i<AddCharLog.ADDCHNO;i++){
					// Only characters with stageFlga 0 are listed. Each row reads "index+1:name",
					// so the row "3:name" refers to array slot 2.
					if(AddCharLog.stageFlga[i]==0){
						adapterChar.add(
							(i+1)+":"+AddCharLog.stageMsgNames[i]
						);
					}
				}

		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
		    	builder.setTitle(R.string.shop_item06_name);
		    	// -1 means no row is preselected, so nothing happens until a row is tapped.
		    	builder.setSingleChoiceItems(
						adapterChar,
						-1,
		            	new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int which) {
		            			// クリックでダイアログを閉じるようにする
		            			String item = adapterChar.getItem(which).split(":")[0];
		            			// The number before the first colon is parsed back into a 1-based
		            			// selChar. A name that itself contains a colon still yields the
		            			// number, because only element 0 of the split is used. Every later
		            			// use subtracts 1 to index stageFlga and stageMsgNames.
		            			selChar = Integer.parseInt(item);

		            			// The picker closes before the confirmation opens. The
		            			// confirmation is built on ShopActivity.this because this inside
		            			// the listener is the anonymous class.
		            			dialog.cancel();

		            			AlertDialog.Builder dlg =
		            				new AlertDialog.Builder(ShopActivity.this);

		            			dlg.setTitle(getString(R.string.shop_sel_dialog0));
		            			dlg.setMessage(
		            				"【"+AddCharLog.stageMsgNames[selChar-1]+"】"
		            				+getString(R.string.shop_sel_dialog1)
		            			);
		            			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int whichButton) {

		            					if(BaseLogStatus.decCoin(BaseLogStatus.item06Coins)){

		            						playFromSoundPool(1);	// 成功音

		            						// Marks the character unlocked, makes it the group-1
		            						// selection, and saves AddCharLog before the toast and
		            						// achievement calls.
		            						AddCharLog.stageFlga[selChar-1] = 1;
		            						AddCharLog.selChar = selChar;
		            						AddCharLog.save();
		            						longToast("【"
		            								+AddCharLog.stageMsgNames[selChar-1]+"】"
		            								+getString(R.string.shop_sel_dialog2)
		            						);
		            						AchiLog.setFlg(3, 7);	// アイテム購入実績カウント
		            						AchiLog.setAC1Achi();
		            						screenMod();								// 画面更新
		            						dialog.cancel();							// ダイアログを閉じる
		            					}
		            				}
		            			});
		            			dlg.setNegativeButton("CANCEL",
		            				new DialogInterface.OnClickListener() {
		            					public void onClick(DialogInterface dialog, int whichButton) {
		            						dialog.cancel();
		            					}
		            				});
		            			dlg.setCancelable(false);                           // バックキャンセル無し
		            			dlg.show();
		            		}
		            	});
		    	builder.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item07_buyButton){
			selChar=0;
			if(BaseLogStatus.isCoin(BaseLogStatus.item07Coins)){

				adapterChar = null;
				adapterChar = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice);

				if(AddCharLog.stageMsgNames == null){
					AddCharLog.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd);
				}

				// 開放を生成
				for(int i=0;i<AddCharLog.ADDCHNO;i++){
					// The move picker lists only unlocked characters, those with stageFlga 1.
					if(AddCharLog.stageFlga[i]==1){
						adapterChar.add(
							(i+1)+":"+AddCharLog.stageMsgNames[i]
						);
					}
				}

		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
		    	builder.setTitle(R.string.shop_item07_name);
		    	builder.setSingleChoiceItems(
						adapterChar,
						-1,
		            	new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int which) {
		            			// クリックでダイアログを閉じるようにする
		            			String item = adapterChar.getItem(which).split(":")[0];
		            			selChar = Integer.parseInt(item);

		            			dialog.cancel();

		            			AlertDialog.Builder dlg =
		            				new AlertDialog.Builder(ShopActivity.this);

		            			dlg.setTitle(getString(R.string.shop_movedata_dialog0));
		            			dlg.setMessage(
        							"【"+AddCharLog.stageMsgNames[selChar-1]+"】"+
		            				getString(R.string.shop_movedata_dialog1)
		            			);
		            			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int whichButton) {

		            					if(BaseLogStatus.decCoin(BaseLogStatus.item07Coins)){

		            						// The move is refused when the chosen character's
		            						// stage count is above base slot 25's, or equal to it
		            						// with a tap count not above slot 25's. Examples:
		            						// stage 4 against 3 is refused; equal stage 3 with tap
		            						// counts 80 against 100 is refused; equal stage with
		            						// 120 against 100 moves; stage 2 against 3 moves.
		            						if( (AddCharLog.stageCnta[selChar-1] >= BaseLogStatus.stageCnta[25]) &&
		            							(AddCharLog.stageCnta[selChar-1] != BaseLogStatus.stageCnta[25] ||
		            							  AddCharLog.zanTapCnta[selChar-1] <= BaseLogStatus.zanTapCnta[25])){

		            							// 自分を超えているやつや、同じ面で回数タップ数が多いやつはレベルダウンさせないように
		            							BaseLogStatus.addCoin(BaseLogStatus.item07Coins);
	            								// On refusal, the item07 price taken by decCoin has
	            								// just been returned through addCoin, so the balance
	            								// is unchanged and no sound plays.
	            								longToast(getString(R.string.shop_movedata_dialog3));

		            						}else{

		            							playFromSoundPool(1);	// 成功音

		            							// 移動可能
				            					AddCharLog.stageCnta[selChar-1] = BaseLogStatus.stageCnta[25];
				            					// Copies base slot 25's stage and tap counts into
				            					// the chosen character and saves AddCharLog. Slot 25
				            					// is then reset to stage 1 with tap count 110 and
				            					// BaseLogStatus is saved, so both stores are written
				            					// before the toast.
				            					AddCharLog.zanTapCnta[selChar-1] = BaseLogStatus.zanTapCnta[25];
				            					AddCharLog.save();

				            					BaseLogStatus.stageCnta[25] = 1;
				            					BaseLogStatus.zanTapCnta[25] = 110;
				            					BaseLogStatus.save();

		            							longToast(getString(R.string.shop_movedata_dialog2));

				            					screenMod();								// 画面更新
		            						}
		            					}
		            					// This confirmation closes whether or not the purchase
		            					// went through, while screenMod runs only after a
		            					// completed move.
		            					dialog.cancel();							// ダイアログを閉じる
		            				}
		            			});
		            			dlg.setNegativeButton("CANCEL",
		            				new DialogInterface.OnClickListener() {
		            					public void onClick(DialogInterface dialog, int whichButton) {
		            						dialog.cancel();
		            					}
		            				});
		            			dlg.setCancelable(false);                           // バックキャンセル無し
		            			dlg.show();
		            		}
		            	});
		    	builder.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item08_buyButton){
			if(BaseLogStatus.isCoin(BaseLogStatus.item08Coins)){

				AlertDialog.Builder dlg =
					new AlertDialog.Builder(v.getContext());

				dlg.setTitle(getString(R.string.shop_buy_confirm));
				dlg.setMessage(getString(R.string.shop_item08_dialog));
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(BaseLogStatus.decCoin(BaseLogStatus.item08Coins)){
							playFromSoundPool(1);	// 成功音

							// Same as item 05 but unlocks from group 2 through AddChar2Log and
							// calls setAC2Achi, with no AchiLog.setFlg call. It refunds the same
							// 80 coins when the call returns true.
							if(onRandAddCharButtonClicked(2)){
								BaseLogStatus.addCoin(80);
							}
							AchiLog.setAC2Achi(); // チェック
						}
						screenMod();								// 画面更新
						dialog.cancel();							// ダイアログを閉じる
					}
				});
				dlg.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
				dlg.setCancelable(false);                           // バックキャンセル無し
				dlg.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item09_buyButton){
			// Item 09 mirrors item 06 against AddChar2Log, the stageMsgNamesAdd2 names and the
			// item09Coins price.
			selChar=0;
			if(BaseLogStatus.isCoin(BaseLogStatus.item09Coins)){

				adapterChar = null;
				adapterChar = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice);

				if(AddChar2Log.stageMsgNames == null){
					AddChar2Log.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd2);
				}

				// 未開放を生成
				for(int i=0;i<AddChar2Log.ADDCHNO;i++){
					// Only group-2 characters with stageFlga 0 are listed, with the same
					// "index+1:name" rows.
					if(AddChar2Log.stageFlga[i]==0){
						adapterChar.add(
							(i+1)+":"+AddChar2Log.stageMsgNames[i]
						);
					}
				}

		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
		    	builder.setTitle(R.string.shop_item09_name);
		    	builder.setSingleChoiceItems(
						adapterChar,
						-1,
		            	new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int which) {
		            			// クリックでダイアログを閉じるようにする
		            			String item = adapterChar.getItem(which).split(":")[0];
		            			selChar = Integer.parseInt(item);

		            			dialog.cancel();

		            			AlertDialog.Builder dlg =
		            				new AlertDialog.Builder(ShopActivity.this);

		            			dlg.setTitle(getString(R.string.shop_sel_dialog0));
		            			dlg.setMessage(
		            				"【"+AddChar2Log.stageMsgNames[selChar-1]+"】"
		            				+getString(R.string.shop_sel_dialog1)
		            			);
		            			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int whichButton) {

		            					if(BaseLogStatus.decCoin(BaseLogStatus.item09Coins)){

		            						playFromSoundPool(1);	// 成功音

		            						AddChar2Log.stageFlga[selChar-1] = 1;
		            						AddChar2Log.selChar = selChar;
		            						AddChar2Log.save();
		            						longToast("【"
		            								+AddChar2Log.stageMsgNames[selChar-1]+"】"
		            								+getString(R.string.shop_sel_dialog2)
		            						);
		            						// Unlike item 06, no AchiLog.setFlg call is made here;
		            						// only setAC2Achi is called.
		            						AchiLog.setAC2Achi();

		            						screenMod();								// 画面更新
		            						dialog.cancel();							// ダイアログを閉じる
		            					}
		            				}
		            			});
		            			dlg.setNegativeButton("CANCEL",
		            				new DialogInterface.OnClickListener() {
		            					public void onClick(DialogInterface dialog, int whichButton) {
		            						dialog.cancel();
		            					}
		            				});
		            			dlg.setCancelable(false);                           // バックキャンセル無し
		            			dlg.show();
		            		}
		            	});
		    	builder.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
		}else if (res == R.id.shop_item10_buyButton){
			// Item 10 mirrors item 07 against AddChar2Log, moving base slot 25's progress into a
			// chosen unlocked group-2 character for the item10Coins price.
			selChar=0;
			if(BaseLogStatus.isCoin(BaseLogStatus.item10Coins)){

				adapterChar = null;
				adapterChar = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice);

				if(AddChar2Log.stageMsgNames == null){
					AddChar2Log.stageMsgNames = getResources().getStringArray(R.array.stageMsgNamesAdd2);
				}

				// 開放を生成
				for(int i=0;i<AddChar2Log.ADDCHNO;i++){
					// Lists only group-2 characters with stageFlga 1.
					if(AddChar2Log.stageFlga[i]==1){
						adapterChar.add(
							(i+1)+":"+AddChar2Log.stageMsgNames[i]
						);
					}
				}

		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
		    	builder.setTitle(R.string.shop_item10_name);
		    	builder.setSingleChoiceItems(
						adapterChar,
						-1,
		            	new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int which) {
		            			// クリックでダイアログを閉じるようにする
		            			String item = adapterChar.getItem(which).split(":")[0];
		            			selChar = Integer.parseInt(item);

		            			dialog.cancel();

		            			AlertDialog.Builder dlg =
		            				new AlertDialog.Builder(ShopActivity.this);

		            			dlg.setTitle(getString(R.string.shop_movedata_dialog0));
		            			dlg.setMessage(
        							"【"+AddChar2Log.stageMsgNames[selChar-1]+"】"+
		            				getString(R.string.shop_movedata_dialog1)
		            			);
		            			dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            				public void onClick(DialogInterface dialog, int whichButton) {

		            					if(BaseLogStatus.decCoin(BaseLogStatus.item10Coins)){
		            						// Same refusal rule as item 07. Refused moves return
		            						// the item10Coins price through addCoin.
		            						if( (AddChar2Log.stageCnta[selChar-1] >= BaseLogStatus.stageCnta[25]) &&
		            							(AddChar2Log.stageCnta[selChar-1] != BaseLogStatus.stageCnta[25] ||
		            							 AddChar2Log.zanTapCnta[selChar-1] <= BaseLogStatus.zanTapCnta[25])){

		            							// 自分を超えているやつや、同じ面で回数タップ数が多いやつはレベルダウンさせないように
		            							BaseLogStatus.addCoin(BaseLogStatus.item10Coins);
	            								longToast(getString(R.string.shop_movedata_dialog3));
		            						}else{
		            							playFromSoundPool(1);	// 成功音

		            							// 移動可能
		            							AddChar2Log.stageCnta[selChar-1] = BaseLogStatus.stageCnta[25];
		            							// As in item 07, AddChar2Log is saved with the
		            							// copied counts before slot 25 is reset to stage 1
		            							// and tap count 110 and saved.
		            							AddChar2Log.zanTapCnta[selChar-1] = BaseLogStatus.zanTapCnta[25];
		            							AddChar2Log.save();

		            							BaseLogStatus.stageCnta[25] = 1;
				            					BaseLogStatus.zanTapCnta[25] = 110;
				            					BaseLogStatus.save();

		            							longToast(getString(R.string.shop_movedata_dialog2));

						        				screenMod();								// 画面更新
		            						}
		            					}
	            						// Closes the confirmation on every path through OK.
	            						dialog.cancel();
		            				}
		            			});
		            			dlg.setNegativeButton("CANCEL",
		            				new DialogInterface.OnClickListener() {
		            					public void onClick(DialogInterface dialog, int whichButton) {
		            						dialog.cancel();
		            					}
		            				});
		            			dlg.setCancelable(false);                           // バックキャンセル無し
		            			dlg.show();
		            		}
		            	});
		    	builder.show();

			}else{
				// コインが足りません
				longToast(getString(R.string.shop_buy_poor));
			}
    	}else if(res == R.id.bt_shop_sp){

        	// Opens ShopSpActivity on top of this screen. When the user comes back, onResume
        	// redraws the balance through screenMod.
        	Intent intent = new Intent(this, ShopSpActivity.class);
           	startActivity(intent);

    	}

	}

	private void longToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CLIP_HORIZONTAL, 0, 0);
		toast.show();
	}

	// ランダムでおまけキャラを解放する
	public boolean onRandAddCharButtonClicked(int addType){

		// For an addType other than 1 or 2, res stays empty, so an empty toast is shown and false
		// is returned.
		String res = "";
		if(addType == 1){
			// setRandAddCharOn receives the two shop_rand_dialog texts and returns the message
			// that is shown as a toast.
			res = AddCharLog.setRandAddCharOn(getString(R.string.shop_rand_dialog0), getString(R.string.shop_rand_dialog1));
		} else if(addType == 2){
			res = AddChar2Log.setRandAddCharOn(getString(R.string.shop_rand_dialog0), getString(R.string.shop_rand_dialog1));
		}
		longToast(res);
		// Returns true only when the shop_rand_dialog1 text occurs after position 0 in the
		// returned message. A message that starts with that text, or lacks it, gives false.
		// Callers add 80 coins on true.
		return res.indexOf(getString(R.string.shop_rand_dialog1)) > 0 ? true : false;
	}

	public void onCloseButtonClicked (View v){
		// ポップアップ画面を閉じる
		popUpLayout.setVisibility(View.GONE);

	}

	// 外部アプリ起動
	private void otherApp(String pkg, String act){
		// An empty act falls back to pkg, so the class launched is act plus ".SplashActivity": pkg
		// "a.b" with an empty act launches a.b.SplashActivity.
		if("".equals(act)){
			act=pkg;
		}
		// アプリがインストールされているかチェック
		if(BaseLogStatus.chkInstall(pkg)){
			// The chkInstall result decides between launching the app directly and sending the
			// user to the market page.
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.setClassName(pkg,act+".SplashActivity");
			startActivity(intent);
		}else{
			// インターネット接続確認
		    ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    // getActiveNetworkInfo returns null when no network is active, which is treated as
		    // offline.
		    NetworkInfo ni = cm.getActiveNetworkInfo();
		    boolean isConnected = false;
		    if (ni != null){
		        isConnected = cm.getActiveNetworkInfo().isConnected();
		    }

		    // Without a connected network, only the offline toast is shown.
		    if(isConnected){
				Uri uri = Uri.parse("market://details?id="+pkg);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);
			} else {
				// インターネット接続無し場合
				longToast(getString(R.string.offline));
			}

		}
	}

	/**
	 * Rebuilds the whole item panel from scratch. First every buy button is made visible and every
	 * _set label is hidden, then each following check can only hide buttons or write labels. A
	 * button hidden by any rule stays hidden, and a label written by two rules shows the later
	 * text.
	 */
	private void screenMod(){

		long coins = BaseLogStatus.getAllCoins();

		// コイン数セット
		TextView allCoin = (TextView) findViewById(R.id.shop_list_coin);
		allCoin.setText(Long.toString(coins));

		findViewById(R.id.shop_item01_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item02_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item03_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item04_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item05_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item06_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item07_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item08_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item09_buyButton).setVisibility(View.VISIBLE);
		findViewById(R.id.shop_item10_buyButton).setVisibility(View.VISIBLE);

		findViewById(R.id.shop_item01_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item02_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item03_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item04_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item05_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item06_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item07_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item08_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item09_set).setVisibility(View.GONE);
		findViewById(R.id.shop_item10_set).setVisibility(View.GONE);

		// 表示切替
		if(coins/30<1){
			// Integer division makes coins/30 < 1 the same as coins < 30 for any balance: 29 coins
			// hides item 01 and 30 shows it. Hidden buttons use INVISIBLE, so they keep their
			// place in the layout.
			findViewById(R.id.shop_item01_buyButton).setVisibility(View.INVISIBLE);
		}
		if(coins/55<1){
			findViewById(R.id.shop_item02_buyButton).setVisibility(View.INVISIBLE);
		}
		if(coins/80<1){
			findViewById(R.id.shop_item03_buyButton).setVisibility(View.INVISIBLE);
		}
		// The 100-coin check hides five buttons, 04, 05, 07, 08 and 10; the 200-coin check below
		// hides 06 and 09. These thresholds are the literal numbers shown here.
		if(coins/100<1){
			findViewById(R.id.shop_item04_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item05_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item07_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item08_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item10_buyButton).setVisibility(View.INVISIBLE);
		}
		if(coins/200<1){
			findViewById(R.id.shop_item06_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item09_buyButton).setVisibility(View.INVISIBLE);
		}
		// A minLv25 of 0 hides items 05, 06 and 07 and labels them with shop_view_msg1. Otherwise
		// item 07 alone is hidden with shop_view_msg2, and only when AddCharLog.isAddChar() is
		// false.
		if(BaseLogStatus.minLv25 == 0){
			findViewById(R.id.shop_item05_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item06_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item07_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item05_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item05_set)).setText(getString(R.string.shop_view_msg1));
			findViewById(R.id.shop_item06_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item06_set)).setText(getString(R.string.shop_view_msg1));
			findViewById(R.id.shop_item07_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item07_set)).setText(getString(R.string.shop_view_msg1));
		}else{
			if(!AddCharLog.isAddChar()){
				findViewById(R.id.shop_item07_buyButton).setVisibility(View.INVISIBLE);
				findViewById(R.id.shop_item07_set).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.shop_item07_set)).setText(getString(R.string.shop_view_msg2));
			}
		}
		// Fewer than 5 group-1 characters, as counted by getAddCharCnt, hides items 08, 09 and 10
		// with shop_view_msg3. At 5 or more, only item 10 is hidden with shop_view_msg4, when
		// AddChar2Log.isAddChar() is false.
		if(AddCharLog.getAddCharCnt() < 5){
			findViewById(R.id.shop_item08_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item09_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item10_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item08_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item08_set)).setText(getString(R.string.shop_view_msg3));
			findViewById(R.id.shop_item09_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item09_set)).setText(getString(R.string.shop_view_msg3));
			findViewById(R.id.shop_item10_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item10_set)).setText(getString(R.string.shop_view_msg3));
		}else{
			if(!AddChar2Log.isAddChar()){
				findViewById(R.id.shop_item10_buyButton).setVisibility(View.INVISIBLE);
				findViewById(R.id.shop_item10_set).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.shop_item10_set)).setText(getString(R.string.shop_view_msg4));
			}
		}
		// Runs after the minLv25 check, so it replaces any shop_view_msg1 text on labels 05 and 06
		// with shop_view_msg5.
		if(!AddCharLog.isZanAddChar()){
			findViewById(R.id.shop_item05_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item06_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item05_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item05_set)).setText(getString(R.string.shop_view_msg5));
			findViewById(R.id.shop_item06_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item06_set)).setText(getString(R.string.shop_view_msg5));
		}
		// Likewise replaces any shop_view_msg3 text on labels 08 and 09 with shop_view_msg6.
		if(!AddChar2Log.isZanAddChar()){
			findViewById(R.id.shop_item08_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item09_buyButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.shop_item08_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item08_set)).setText(getString(R.string.shop_view_msg6));
			findViewById(R.id.shop_item09_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item09_set)).setText(getString(R.string.shop_view_msg6));
		}

		// 使用中のアイテム表示
		int itemBusharAdd = BaseLogStatus.itemBusharAddGet();
		// A positive itemBusharAddGet value makes labels 01, 02 and 03 all show item_done with
		// getItemEndTime in parentheses. The buy buttons keep the visibility set above; this check
		// does not hide them.
		if(itemBusharAdd>0){
			findViewById(R.id.shop_item01_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item01_set)).setText(
				getString(R.string.item_done)
				+ "(" + BaseLogStatus.getItemEndTime() + ")"
			);

			findViewById(R.id.shop_item02_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item02_set)).setText(
				getString(R.string.item_done)
				+ "(" + BaseLogStatus.getItemEndTime() + ")"
			);

			findViewById(R.id.shop_item03_set).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.shop_item03_set)).setText(
				getString(R.string.item_done)
				+ "(" + BaseLogStatus.getItemEndTime() + ")"
			);
		}

	}

    /**
     * Runs after onCreate and again on every return to this screen, so the balance and the button
     * states always come from the current shared static state.
     */
    @Override
	protected void onResume() {
		super.onResume();
		// 画面調整
		screenMod();
	}

    @Override
	protected void onPause() {
		super.onPause();
	}

    @Override
	protected void onStart() {
		super.onStart();
	}

    @Override
	protected void onDestroy() {

		super.onDestroy();
		// The pool exists only when onCreate saw a ringer mode other than silent or vibrate, hence
		// the null check before release.
		if (mSoundPool != null) {
			mSoundPool.release();
		}

    }

}
