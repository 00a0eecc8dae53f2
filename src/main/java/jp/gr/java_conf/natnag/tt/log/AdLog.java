/*
 * Keeps five long counters (launches, peace medals, ad views, ad clicks and the last rewarded
 * click day) in static fields and in the private file adlog.dat. init must run first, since save
 * and load use the Context it stores; it loads, counts this launch and saves. Each counter change
 * rewrites the whole file at once, in the order load reads it. The launch count also picks which
 * of two nend ad slots the current run uses.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
起動回数・ピースメダル・広告の表示とクリックのログ
*/
public final class AdLog{

	public static long actCount=0;//起動回数
	public static long peaceMedalCnt=0;//ピースメダル所持数
	public static long viewCnt=0;//広告表示回数
	public static long clickCnt=0;//広告クリック回数
	public static long clickYMD=0;//報酬を得た最後の広告クリック日（yyyyMMdd）

	//広告枠の設定（ダミー値）
	private static final int[] NEND_SPOT_IDS=new int[]{1,2};
	private static final String[] NEND_API_KEYS=new String[]{"NEND_API_KEY_1","NEND_API_KEY_2"};
	private static final String ADMOB_UNIT_ID_GAME="ADMOB_UNIT_ID_GAME";
	/**
	 * Index set by getNendAdType and read by getNendSpotID and getNendApiKey; until getNendAdType
	 * runs, both return slot 0.
	 */
	private static int nendAdType=0;

	//contextをセットする
	static private Context context = null;

	//アプリ起動時に一度動かすもの（起動回数を数える）
	static public void init(Context context) {
		//contextを保存する
		AdLog.context = context;

		//パラメタの指定
		load();
		// Counted after load, so on a first run the missing file is saved with 0 and the count
		// then becomes 1.
		actCount++;
		save();
	}

	//広告表示
	static public void addView(){
		viewCnt++;
		save();
	}

	//広告クリック
	static public void adSaveClick(){
		clickCnt++;
		save();
	}

	//その日最初のクリックだけ報酬ありとする
	static public boolean adClick(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The day becomes an eight-digit number in the device's default time zone; a second click
		// on the same day returns false without saving.
		long today=Long.parseLong(sdf.format(Calendar.getInstance().getTime()));
		if(clickYMD==today){
			return false;
		}
		clickYMD=today;
		save();
		return true;
	}

	//これから作るnend広告の枠を選ぶ（起動ごとに交互）
	static public int getNendAdType(){
		// With two slots this alternates: launch count 5 gives slot 1, count 6 gives slot 0.
		nendAdType=(int)(actCount%NEND_SPOT_IDS.length);
		return nendAdType;
	}

	static public int getNendSpotID(){
		return NEND_SPOT_IDS[nendAdType];
	}

	static public String getNendApiKey(){
		return NEND_API_KEYS[nendAdType];
	}

	static public String getAdMobUnitIDGame(){
		return ADMOB_UNIT_ID_GAME;
	}

	//情報を保存する
	static public void save() {

		try {
			// MODE_PRIVATE replaces the file on each save rather than appending.
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// The field order must match load.
			dos.writeLong(actCount);
			dos.writeLong(peaceMedalCnt);
			dos.writeLong(viewCnt);
			dos.writeLong(clickCnt);
			dos.writeLong(clickYMD);
			dos.flush();
			dos.close();
			fos.close();
		}catch(IOException e){}
	}

	//保存された情報を読み込む
	static public void load() {
		FileInputStream fis;
		try {
			fis = context.openFileInput(FILENAME);
		}catch (FileNotFoundException e) {
			//ファイルがない場合は新規生成する
			save();
			return;
		}

		//読み込み
		try{
			//ファイルからストリームへの読み込み
			DataInputStream dis=new DataInputStream(fis);
			// On an IOException partway through, the fields read so far keep their new values and
			// the rest stay as they were.
			actCount=dis.readLong();
			peaceMedalCnt=dis.readLong();
			viewCnt=dis.readLong();
			clickCnt=dis.readLong();
			clickYMD=dis.readLong();
			dis.close();
			fis.close();
		}catch(IOException e){}
	}
	private static final String FILENAME="adlog.dat";
}
