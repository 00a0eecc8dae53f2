/*
 * Holds the game's shared progress as static fields and saves them to one private app file as a
 * fixed-order binary record. init stores the Context and calls load, which reads the file or, when
 * it is missing, writes the defaults, so init must run before anything that saves. Each coin
 * change and each itemEffectSet saves at once. Coins are split into a transferable balance and a
 * pending one, and spending draws on the pending part first. The level helpers read stageCnta,
 * where a stored count of 1 means level 0.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/*
ベースの進捗などユーザー共通のログ履歴

コインは譲渡可能なコイン(shopCoin)と保留中のコイン(shopCoinMV)に分けて保持する
消費時は保留中のコインから先に減らし、足りない分を譲渡可能なコインから減らす
コイン関連の追加や消費が発生したらすぐにsaveを行うこと
*/
public final class BaseLogStatus{
	//ダンジョン数
	public static int CHNO=26;

	//パラメタ
	public static int versionCode=0;//バージョンコード
	public static long  cityCnt=1;//街到着回数（必要ポイントがたまって次の街に移動した回数）
	static private String DELIM="｜";//区切り文字
	/**
	 * Holds one entry per dungeon, CHNO of them; load overwrites the entries in order from the
	 * saved string.
	 */
	public static int[] stageCnta=new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};//各ダンジョンのStageCnt
	public static long  [] zanTapCnta=new long[]{110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110,110};//各ダンジョンの残タップ数、最初の値はダミーではなく最初のlevUpの必要な値、
	public static int   funaCnt=1;//船回数
	public static long  zanTapCnt2=2*500*1000;//残連打数2（ポイント相当）
	public static long  second30=0;//タイムスリップ倍率を加味した30秒の倍数
	/**
	 * Kept private so that coin changes go through addCoin and decCoin, which save immediately.
	 */
	private static long shopCoin=20;//ショップコイン所持金（譲渡可能コイン）
	public static long  shopCoinMV=0;//ショップコイン所持金（保留分）
	//item変数
	public static long  itemlimitYtime=0;//タイムスリップ時間制限終了日時（yyyyMMddHHmm）
	public static int	itemBusharAdd=0;//タイムスリップ倍率
	//その他変数
	public static int viewScale=1000;
	public static int selChar=1;//選択キャラ
	public static boolean soundFlg=true;
	public static boolean betaFlg=true;
	public static boolean autoSignInFlg=false;
	public static boolean gpgsAutoPostFlg=true;//ゲームサービスの達成記載自動書き込み許可
	public static String etc="";
	public static int gpgsSelChar=1;
	public static String shareAt;
	public static String shareTg;
	public static boolean mannerFlg=false;//マナーモードのフラグ



	//メモリ管理変数
	public static List<ResolveInfo> installedAppList;//インストール済みアプリのリスト
	public static String[] stageMsgNames=null;
	public static String[] stageOmakes=null;
	public static int busCnt=0;
	public static int minLv25=0;

	//アイテムの必要コイン数
	public static int item01Coins=30;
	public static int item02Coins=55;
	public static int item03Coins=80;

	public static int item04Coins=100;
	public static int item05Coins=100;
	public static int item06Coins=200;
	public static int item07Coins=100;
	public static int item08Coins=100;

	public static int item09Coins=200;
	public static int item10Coins=100;

	//表示上での倍率を返す
	static public float getViewScale(){
		// Dividing by 1000.0f keeps the fraction, so 1500 gives 1.5.
		return viewScale/1000.0f;
	}

	//初期化
	static public void init(Context context, int minSSize) {
		//contextを保存する
		BaseLogStatus.context = context;

		//パラメタの指定
		load(minSSize);
	}

	//パッケージがインストール済みかチェックする
	static public boolean chkInstall(String packagename){
		boolean chkFlg=false;
		// When no list has been set, every check returns false.
		if(installedAppList!=null){
			for(ResolveInfo ri : installedAppList){
				ActivityInfo ai = ri.activityInfo;
				if(ai.packageName.equals(packagename)){chkFlg = true; break;}
			}
			return chkFlg;
		}
		return chkFlg;
	}

	//++ショップコイン++

	static private Context context = null;

	//所持コインの合計（譲渡可能分＋保留分）
	static public long getAllCoins() {
		return shopCoin+shopCoinMV;
	}

	//ログインボーナスなどによるコイン追加（saveも行う）
	static public void addCoin(int num){
		// Only the transferable balance grows, and then the whole record is written.
		shopCoin+=num;
		save();
	}

	//コイン消費
	// 戻り値 : 成功フラグ
	static public boolean decCoin(int decCnt){
		// The combined balance must cover the cost or nothing changes. With 20 transferable and 5
		// pending, spending 8 sets pending to -3, so transferable drops to 17 and pending resets
		// to 0.
		if(shopCoin+shopCoinMV-decCnt>=0) {
			shopCoinMV -= decCnt;
			if(shopCoinMV<0){
				shopCoin+=shopCoinMV;
				shopCoinMV=0;
			}
			save();
			return true;
		}else{
			return false;
		}
	}

	//必要コイン数を所持しているかだけを判定する
	static public boolean isCoin(int decCnt){
		return (shopCoin+shopCoinMV-decCnt>=0);
	}
	// ++ ショップ系 +++
	//アイテムの有効化と制限時間セット
	static public void itemEffectSet(int time){
		//制限時間をセットする
		Calendar cal1 = Calendar.getInstance();
		// time is in minutes from now; the new limit replaces any earlier one rather than
		// extending it.
		cal1.add(Calendar.MINUTE, time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		itemlimitYtime = Long.parseLong(sdf.format(cal1.getTime()));
		itemBusharAdd=1;
		BaseLogStatus.save();
	}

	//itemBusharAddを返す時に日付比較
	static public int itemBusharAddGet(){
		Calendar cal1 = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		// The comparison works at minute precision, so the effect still counts during its final
		// minute.
		if(itemlimitYtime>=Long.parseLong(sdf.format(cal1.getTime()))) {
			return itemBusharAdd;
		}else{
			return 0;
		}
	}

	//itemの有効期限を得る
	static public String getItemEndTime(){
		String res="";
		// The default of 0 falls below this bound, so an unset limit yields an empty string.
		if(itemlimitYtime>201501010101L){
			StringBuilder sb=new StringBuilder();
			sb.append(""+itemlimitYtime);
			// Inserting from the right keeps the earlier positions valid, which turns yyyyMMddHHmm
			// into yyyy/MM/dd HH:mm.
			sb.insert(10, ":");//分
			sb.insert(8, " ");//日
			sb.insert(6, "/");//月
			sb.insert(4, "/");//年
			res=sb.toString();
		}
		return res;
	}
	// -- ショップ系

	public static long getTotalLevel(){
		return getTotalLevel(stageCnta);
	}
	//StageCnt配列の合計レベル（AddCharLog・AddChar2Logも使う）
	static long getTotalLevel(int[] cnta){
		long res=0;
		for(int lv : cnta){
			// Each dungeon contributes its stage count minus one, so the starting all-ones array
			// totals 0.
			res+=lv-1;
		}
		return res;
	}
	public static int getMaxLevel(){
		return getMaxLevel(stageCnta);
	}
	//StageCnt配列の最大レベル（AddCharLog・AddChar2Logも使う）
	static int getMaxLevel(int[] cnta){
		int res=0;
		for(int lv : cnta){
			res=Math.max(res,lv-1);
		}
		return res;
	}
	//最後のダンジョンを除いた最小レベルを求める
	public static int setMinLv25(){
		//最小値を初期化
		int res=stageCnta[0]-1;
		// Covers indices 0 to CHNO-2, leaving out the last dungeon, and stops as soon as the
		// minimum reaches 0.
		for(int i=1;i<CHNO-1;i++){
			res=Math.min(res,stageCnta[i]-1);
			if(res==0)break;
		}
		minLv25=res;
		return res;
	}

	//情報を保存する
	static public void save() {
		String stageCnts="";
		String zanTapCnts="";
		//前からstageCnt, zanTapCnta
		for(int i=0;i<CHNO;i++){
			// Joins the values with DELIM and no leading delimiter, so counts 1, 2 and 3 become
			// 1｜2｜3.
			stageCnts+=(("".equals(stageCnts)?""+stageCnta[i]:DELIM+stageCnta[i]));
			zanTapCnts+=(("".equals(zanTapCnts)?""+zanTapCnta[i]:DELIM+zanTapCnta[i]));
		}
		// etc carries gpgsSelChar as text inside the saved record.
		etc=gpgsSelChar+"";

		try (FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
			DataOutputStream dos = new DataOutputStream(fos);
			// This write order is the file format; load must read the same types in the same
			// order.
			dos.writeInt(versionCode);
			dos.writeLong(cityCnt);
			dos.writeUTF(stageCnts);
			dos.writeUTF(zanTapCnts);
			dos.writeInt(funaCnt);
			dos.writeLong(zanTapCnt2);
			dos.writeLong(second30);
			dos.writeLong(shopCoin);
			dos.writeLong(shopCoinMV);
			dos.writeLong(itemlimitYtime);
			dos.writeInt(itemBusharAdd);
			dos.writeInt(viewScale);
			dos.writeInt(selChar);
			dos.writeBoolean(soundFlg);
			dos.writeBoolean(betaFlg);
			dos.writeBoolean(autoSignInFlg);
			dos.writeBoolean(gpgsAutoPostFlg);
			dos.writeUTF(etc);
			dos.flush();
			dos.close();
			fos.close();
		}catch(IOException e){}
	}

	//保存された情報を読み込む
	static public void load(int minSSize) {
		FileInputStream fis;
		try {
			fis = context.openFileInput(FILENAME);
		}catch (FileNotFoundException e) {
			//ファイルがない場合は新規生成する
			viewScale=minSSize*1000/320;
			save();
			return;
		}

		//読み込み
		//ファイルからストリームへの読み込み
		try(DataInputStream dis=new DataInputStream(fis)){
			versionCode=dis.readInt();//バージョンコード
			cityCnt=dis.readLong();//街到着回数（必要ポイントがたまって次の街に移動した回数）
			//String型にしたところからparse
			String stageCnts=dis.readUTF();
			String zanTapCnts=dis.readUTF();
			funaCnt=dis.readInt();
			zanTapCnt2=dis.readLong();
			second30=dis.readLong();
			shopCoin=dis.readLong();
			shopCoinMV=dis.readLong();
			itemlimitYtime=dis.readLong();
			itemBusharAdd=dis.readInt();
			viewScale=dis.readInt();
			selChar=dis.readInt();
			soundFlg=dis.readBoolean();
			betaFlg=dis.readBoolean();
			autoSignInFlg=dis.readBoolean();
			gpgsAutoPostFlg=dis.readBoolean();
			etc=dis.readUTF();
			dis.close();
			fis.close();

			// The stored etc and viewScale are not used as read: gpgsSelChar returns to 1, and
			// viewScale is recomputed from the current minSSize.
			gpgsSelChar=1;
			viewScale=minSSize*1000/320;
			//stageCnt, zanTapCntを保存されているサイズで上書き
			int i=0;for(String cnt:stageCnts.split(DELIM)){stageCnta[i]=Integer.parseInt(cnt);i++;}
			i=0;for(String cnt:zanTapCnts.split(DELIM)){zanTapCnta[i]=Long.parseLong(cnt);i++;}
			// Recomputed here because minLv25 depends on the levels just loaded.
			setMinLv25();
		}catch(IOException e){}
	}

	private static final String FILENAME="baselogstatus.dat";
}
