/*
 * Tracks daily logins, consecutive-day streaks and gacha draws, all stored in one private file.
 * load, run from init, compares today's date with the last login to update the counts and decide
 * whether a login bonus is due; getLoginBonus then pays it through BaseLogStatus. isViewGacha
 * turns the date, the hour and today's draw count into a status code. doGacha acts on an open
 * code, picks a prize and saves. Dates are held as yyyyMMdd numbers, so later days compare larger,
 * and a date running backwards is reported once as an analytics event until a valid new day or
 * draw clears the flag.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.gr.java_conf.natnag.tt.R;

/*
ログイン履歴・ガチャ記録
*/
public final class LoginLog{

	//状態変数 ログイン系
	public static long startYMD = 0;//最初にログインした日
	public static long totalLogin = 0;//合計ログイン日数
	public static long combLogin = 0;//連続ログイン日数　１日飛ぶとリセットする
	public static long maxCombLogin = 0;//最大連続ログイン日数
	public static long befLoginYMD = 0;	//前回ログインした日
	//状態変数 ガチャ系
	public static long befGachaYMD = 0;//前回ガチャした日付
	public static int dayGachaCnt = 0;//当日中のガチャ回数
	public static int gacha1CoinCnt = 0;//1コイン当選の連続数　通常当選でリセット
	public static int GACHA_RARE_TYPE = 9;//ガチャ結果の種類数
	private static String DELIM="｜";//区切り文字
	public static boolean loginCheatSend=false;//チート報告済みにするフラグ
	public static boolean gachaCheatSend=false;//チート報告済みにするフラグ

	/**
	 * Index 0 counts one-coin results, indices 1 to 7 count the prizes, and index 8 marks that the
	 * one-time catch-up grant in doGacha has run.
	 */
	public static int[] gachaNo = new int[GACHA_RARE_TYPE];//ガチャ結果ごとの回数　「0」1コイン　1～7当たり　「8」初回処理済み
	public static String etc="";//その他情報用

	/**
	 * Set by load on the first run or on a valid new day, and cleared by getLoginBonus so the
	 * bonus pays once.
	 */
	public static boolean bonusFlg=false;

	//initとsaveとload
	//contextをセットする
	static private Context context = null;

	//アプリ起動時に一度動かすもの
	static public void init(Context context) {
		//contextを保存する
		LoginLog.context = context;

		//パラメタの指定
		load();
	}

	//ログインボーナスを付与する
	public static void getLoginBonus(){
		if(bonusFlg){
			//+1コインと連続ボーナスコイン
			BaseLogStatus.addCoin(1);
			// The streak bonus is (combLogin+10)/10 in integer math: a streak of 5 adds 1 more
			// coin, and a streak of 25 adds 3.
			if(combLogin>0)BaseLogStatus.addCoin((int)(combLogin+10)/10);
			BaseLogStatus.save();
		}
		bonusFlg=false;
	}

	//ガチャが利用できる状態かを判断する
	public static int isViewGacha() {
		int res=1;
		// Status codes: 89 below total level 30, 99 when the last draw date lies after today, 11
		// to 15 when a draw is open, and 0 to 4 when the current hour slot is used up.
		if(BaseLogStatus.getTotalLevel()<30){
			res=89;//合計レベル30未満
		} else {
			//現在日を割り出す
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			//前回ガチャ日が未来になっていないか
			if(befGachaYMD>Long.parseLong(sdf.format(Calendar.getInstance().getTime()))){
				// The event is sent only once; doGacha clears the flag after a successful draw.
				if(!gachaCheatSend){
					Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
					tracker.setScreenName("Gacha");
					tracker.send(new HitBuilders.EventBuilder()
									.setCategory("GachaCheat")
									.setAction(befGachaYMD+"-"+Long.parseLong(sdf.format(Calendar.getInstance().getTime())))//EVENTLOG
									.setLabel(AchiLog.uuid)//EVENTLOG
									.build());
					gachaCheatSend=true;
				}
				res=99;//エラーとする：日付ズレ
			}else {
				SimpleDateFormat sdfHH = new SimpleDateFormat("HH");
				int intHH=Integer.parseInt(sdfHH.format(Calendar.getInstance().getTime()));
				//0～4時
				if(intHH<5){
					if(dayGachaCnt<1){
						res=11;
					}
				}//5～9時
				else if(intHH<10){
					if(dayGachaCnt<2){
						res=12;
					}else{
						res=2;
					}
				}//10～13時
				else if(intHH<14){
					if(dayGachaCnt<3){
						res=13;
					}else{
						res=3;
					}
				}//14～18時
				else if(intHH<19){
					if(dayGachaCnt<4){
						res=14;
					}else{
						res=4;
					}
				}//19～23時
				else{
					if(dayGachaCnt<5){
						res=15;
					}else{
						res=0;
					}
				}//時間で判断
			}//日付で同じか否か
		}
		return res;
	}//返り値 11～15：ガチャ可能　それ以外：ガチャ不可

	//ガチャを実行して結果メッセージを返す
	public static String doGacha(){
		String sres="";

		int resViewGacha=isViewGacha();
		// Only codes 11 to 15 proceed; any other code yields an empty string.
		if(resViewGacha>10&&resViewGacha<16) {
			gachaCheatSend=false;
			dayGachaCnt = resViewGacha % 10;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			befGachaYMD=Long.parseLong(sdf.format(Calendar.getInstance().getTime()));
			//
			int resFlg=0;
			//**** 初回のみ：これまでの当たり分の時間をまとめて付与する
			if(gachaNo[8]==0) {
				// Catch-up for earlier wins: each prize 5 counts 30 minutes, each prize 6 counts
				// 60, and each prize 7 counts a day, so one 5 and one 7 give 1470.
				int mint = gachaNo[5] * 30 + gachaNo[6] * 60 + gachaNo[7] * 1440;
				// The grant is marked and saved before the effect is applied, so it runs only
				// once. With a nonzero total, this call returns the catch-up message and makes no
				// normal draw.
				gachaNo[8]++;
				//ここですぐセーブする
				save();
				if(mint>0) {
					BaseLogStatus.itemEffectSet(mint);
					Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
					tracker.setScreenName("Gacha");
					tracker.send(new HitBuilders.EventBuilder()
									.setCategory("GachaError")
									.setAction("" + mint)//EVENTLOG
									.setLabel(AchiLog.uuid)//EVENTLOG
									.build());
					String temp=context.getString(R.string.msg_gacha8);
					return temp.replace("#1",""+mint);
				}
			}
			//**** 通常ランダム
			//1コイン 50%（連続5回まで）
			if(((int)Math.floor(Math.random()*100)<50)&&(gacha1CoinCnt<5)) {
				resFlg=0;
			}else{
				//タイムスリップ効果中は1コインにする
				if(BaseLogStatus.itemBusharAddGet()==0) {
					//通常当選
					gacha1CoinCnt = 0;//通常当選でリセットする
					// The draw covers 0 to 999: prize 1 at 50%, 2 at 30%, 3 at 10%, 4 at 5%, 5 at
					// 3%, 6 at 1.8% and 7 at 0.2%.
					int retr = (int) Math.floor(Math.random() * 1000);
					if (retr < 500) resFlg = 1;
					else if (retr < 800) resFlg = 2;
					else if (retr < 900) resFlg = 3;
					else if (retr < 950) resFlg = 4;
					else if (retr < 980) resFlg = 5;
					else if (retr < 998) resFlg = 6;
					else resFlg = 7;
				}
			}
			//**** 結果に応じて効果を発揮させ、メッセージを決める
			int resStringID=0;
			gachaNo[resFlg]++;//まず指定部分を加算して
			if(resFlg==0) {
				gacha1CoinCnt++;
				BaseLogStatus.addCoin(1);
				resStringID= R.string.msg_gacha0;
			}else if(resFlg==1){
				// Prizes 1 to 7 give 2, 3, 5, 10, 30, 60 and 1440 minutes; each grant replaces the
				// existing limit, counting from now.
				BaseLogStatus.itemEffectSet(2);
				resStringID= R.string.msg_gacha1;
			}else if(resFlg==2){
				BaseLogStatus.itemEffectSet(3);
				resStringID=R.string.msg_gacha2;
			}else if(resFlg==3){
				BaseLogStatus.itemEffectSet(5);
				resStringID=R.string.msg_gacha3;
			}else if(resFlg==4){
				BaseLogStatus.itemEffectSet(10);
				resStringID=R.string.msg_gacha4;
			}else if(resFlg==5){
				BaseLogStatus.itemEffectSet(30);
				resStringID=R.string.msg_gacha5;
			}else if(resFlg==6){
				BaseLogStatus.itemEffectSet(60);
				resStringID=R.string.msg_gacha6;
			}else if(resFlg==7){
				BaseLogStatus.itemEffectSet(1440);
				resStringID=R.string.msg_gacha7;
				Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
				tracker.setScreenName("Gacha");
				tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Gacha")
								.setAction("RARE7")//EVENTLOG
								.setLabel(AchiLog.uuid)//EVENTLOG
								.build());
			}
			save();
			sres=context.getString(resStringID);
		}
		return sres;
	}

	//情報を保存する
	static public void save() {
		String sGachaNo="";
		for(int i=0;i<GACHA_RARE_TYPE;i++) {
			// Joins gachaNo with DELIM in index order, so load can split it back.
			sGachaNo += (("".equals(sGachaNo) ? "" + gachaNo[i] : DELIM+gachaNo[i]));
		}
		//
		try {
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// The field order and types must match load.
			dos.writeLong(startYMD);
			dos.writeLong(totalLogin);
			dos.writeLong(combLogin);
			dos.writeLong(maxCombLogin);
			dos.writeLong(befLoginYMD);
			dos.writeLong(befGachaYMD);
			dos.writeInt(dayGachaCnt);
			dos.writeInt(gacha1CoinCnt);
			dos.writeBoolean(loginCheatSend);
			dos.writeBoolean(gachaCheatSend);
			dos.writeUTF(sGachaNo);
			dos.writeUTF(etc);
			dos.flush();
			dos.close();
			fos.close();
		}catch(IOException e){}
	}

	//保存された情報を読み込み、ログイン状況を更新する
	static public void load() {
		//現在日を割り出す
		Calendar cal1	= Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Today as a yyyyMMdd number. A missing file counts today as the first login, with a bonus
		// pending.
		Long loginYMD=Long.parseLong(sdf.format(cal1.getTime()));
		//
		FileInputStream fis;
		try {
			fis = context.openFileInput(FILENAME);
		}catch (FileNotFoundException e) {
			//ファイルがない場合は新規生成する
			totalLogin+=1;
			befLoginYMD=loginYMD;
			startYMD=loginYMD;
			//一度だけフラグをオンにする
			bonusFlg=true;
			save();
			return;
		}

		//読み込み
		try{
			//ファイルからストリームへの読み込み
			DataInputStream dis=new DataInputStream(fis);
			startYMD=dis.readLong();
			totalLogin=dis.readLong();
			combLogin=dis.readLong();
			maxCombLogin=dis.readLong();
			befLoginYMD=dis.readLong();
			befGachaYMD=dis.readLong();
			dayGachaCnt=dis.readInt();
			gacha1CoinCnt=dis.readInt();
			loginCheatSend=dis.readBoolean();
			gachaCheatSend=dis.readBoolean();
			String sGachaNo=dis.readUTF();
			etc=dis.readUTF();
			dis.close();
			fis.close();
			//配列復旧
			int i=0;
			// Counts are restored by position; entries past the saved count keep their values.
			for(String cnt:sGachaNo.split(DELIM)){gachaNo[i]=Integer.parseInt(cnt);i++;}

			//昨日の日付
			Calendar cal2=Calendar.getInstance();
			cal2.add(Calendar.DAY_OF_MONTH,-1);
			Long loginYesterday=Long.parseLong(sdf.format(cal2.getTime()));

			// Only a later day changes the counts; a second load on the same day changes nothing.
			if(loginYMD>befLoginYMD){ //前回ログイン日より新しい場合
				dayGachaCnt=0;
				totalLogin+=1;
				//昨日来てれば連続ログインを加算、来てなければ0
				if(loginYesterday==befLoginYMD) {
					combLogin+=1;
					if(combLogin>maxCombLogin)maxCombLogin=combLogin;
				} else {
					combLogin=0;
				}
				befLoginYMD=loginYMD;
				//初回から計算して現在日とズレが無いか精査する
				Calendar strCal=Calendar.getInstance();
				strCal.set(
					Integer.parseInt((""+startYMD).substring(0,4)),
					Integer.parseInt((""+startYMD).substring(4,6))-1,
					Integer.parseInt((""+startYMD).substring(6,8)),
					0,0,0);
				// Counts the days since the start date, inclusive. Three calendar days after the
				// start, the difference is 3 whole days plus part of one, which floors to 3, plus
				// 1 gives 4. If more logins than that are recorded, the counters are zeroed and no
				// bonus is given.
				long day=(cal1.getTimeInMillis()-strCal.getTimeInMillis())/(1000*60*60*24)+1;
				if(totalLogin>day){
					//日付がズレて正しくカウントできていない
					totalLogin=0;
					combLogin=0;
					maxCombLogin=0;
				}else{
					//ちゃんとログインされている
					bonusFlg=true;
					loginCheatSend=false;
				}
				save();
			}else if(loginYMD<befLoginYMD){
				//ログイン日が前回ログイン日より前になっている
				if(!loginCheatSend){
					Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
					tracker.setScreenName("Login");
					tracker.send(new HitBuilders.EventBuilder()
									.setCategory("LoginCheat")
									.setAction(befLoginYMD+"-"+loginYMD)//EVENTLOG
									.setLabel(AchiLog.uuid)//EVENTLOG
									.build());
					loginCheatSend=true;
				}
			}
		}catch(IOException e){}
	}
	private static final String FILENAME="loginlog.dat";
}
