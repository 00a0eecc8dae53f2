/*
 * Holds progress for the first set of 40 added characters and stores it in addcharlog.dat, adding
 * the omake max combo and character 26's display name after the shared character block. Its
 * package-private helpers serve both this class and AddChar2Log: writeChars joins the three
 * per-character arrays into delimited strings and writes them with the selected character,
 * readChars parses them back into the caller's arrays, and getOnCnt counts unlocked flags. init
 * must run first so save and load have a Context.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/*
追加キャラ（その1）の進捗ログ
AddChar2Logも下の共通処理を使う
*/
public final class AddCharLog{
	//追加キャラ数
	public static int ADDCHNO=40;

	/**
	 * Passed to String.split as a regex; this full-width bar is no regex metacharacter, so it
	 * matches literally.
	 */
	static final String DELIM="｜";//区切り文字
	public static int[] stageCnta=new int[ADDCHNO];//各キャラのStageCnt
	public static long[] zanTapCnta=new long[ADDCHNO];//各キャラの残タップ数
	public static int[] stageFlga=new int[ADDCHNO];//開放フラグ（0:未開放 1:開放）
	public static int selChar=1;//選択キャラ
	public static int omakeMaxComb=0;//おまけ最大コンボ
	/**
	 * Round-trips through writeUTF and readUTF.
	 */
	public static String char26Name="Character 26";//キャラ26の表示名

	//メモリ管理変数（リソースから読み込む）
	public static String[] stageMsgNames=null;
	public static String[] stageOmakes=null;

	static{
		Arrays.fill(stageCnta,1);
		Arrays.fill(zanTapCnta,110);
	}

	//contextをセットする
	static private Context context = null;

	//アプリ起動時に一度動かすもの
	static public void init(Context context) {
		//contextを保存する
		AddCharLog.context = context;

		//パラメタの指定
		load();
	}

	public static long getTotalLevelAdd(){
		return BaseLogStatus.getTotalLevel(stageCnta);
	}
	public static int getMaxLevel(){
		return BaseLogStatus.getMaxLevel(stageCnta);
	}
	//開放済みキャラ数
	public static int getAddCharCnt(){
		return getOnCnt(stageFlga);
	}
	//開放済みキャラがいるか
	public static boolean isAddChar(){
		return getAddCharCnt()>0;
	}
	//未開放キャラが残っているか
	public static boolean isZanAddChar(){
		return getAddCharCnt()<ADDCHNO;
	}

	//ランダムで1キャラ開放する（開放済みが当たったらmsg1を返す）
	public static String setRandAddCharOn(String msg0, String msg1){
		// The index falls in 0..39; a roll of 0.5 gives 20, which is character 21. stageMsgNames
		// must be loaded first.
		int i=(int)(Math.random()*ADDCHNO);
		if(stageFlga[i]==0){
			stageFlga[i]=1;
			selChar=i+1;
			save();
			return "【"+stageMsgNames[i]+"】"+msg0;
		}
		return "【"+stageMsgNames[i]+"】"+msg1;
	}

	//情報を保存する
	static public void save() {
		try {
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// The field order must match load.
			writeChars(dos, stageCnta, zanTapCnta, stageFlga, selChar);
			dos.writeInt(omakeMaxComb);
			dos.writeUTF(char26Name);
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
			DataInputStream dis=new DataInputStream(fis);
			selChar=readChars(dis, stageCnta, zanTapCnta, stageFlga);
			omakeMaxComb=dis.readInt();
			char26Name=dis.readUTF();
			dis.close();
			fis.close();
		}catch(IOException e){}
	}
	private static final String FILENAME="addcharlog.dat";

	//++ AddCharLog・AddChar2Log共通 ++

	static int getOnCnt(int[] flga){
		// Counts only the value 1; any other flag value counts as locked.
		int res=0;
		for(int flg : flga){
			if(flg==1)res++;
		}
		return res;
	}

	//配列は区切り文字でつなげて保存する
	static void writeChars(DataOutputStream dos, int[] cnta, long[] zana, int[] flga, int sel) throws IOException {
		// For example, stage counts {1, 3}, taps {110, 95} and flags {0, 1} become "1｜3", "110｜95"
		// and "0｜1". Each string goes through writeUTF, which throws UTFDataFormatException past
		// 65535 encoded bytes.
		String stageCnts="";
		String zanTapCnts="";
		String stageFlgs="";
		for(int i=0;i<cnta.length;i++){
			stageCnts+=(i==0?"":DELIM)+cnta[i];
			zanTapCnts+=(i==0?"":DELIM)+zana[i];
			stageFlgs+=(i==0?"":DELIM)+flga[i];
		}
		dos.writeUTF(stageCnts);
		dos.writeUTF(zanTapCnts);
		dos.writeUTF(stageFlgs);
		dos.writeInt(sel);
	}

	//配列を上書きし、選択キャラを返す
	static int readChars(DataInputStream dis, int[] cnta, long[] zana, int[] flga) throws IOException {
		// The read order mirrors writeChars: three strings, then the selected character.
		String[] stageCnts=dis.readUTF().split(DELIM);
		String[] zanTapCnts=dis.readUTF().split(DELIM);
		String[] stageFlgs=dis.readUTF().split(DELIM);
		// The loop follows the stored stage count list, and the three lists are taken to be of
		// equal length. A shorter list leaves the remaining entries at their current values. A
		// longer list or a non-number throws an unchecked exception, which load's IOException
		// catch does not handle.
		for(int i=0;i<stageCnts.length;i++){
			cnta[i]=Integer.parseInt(stageCnts[i]);
			zana[i]=Long.parseLong(zanTapCnts[i]);
			flga[i]=Integer.parseInt(stageFlgs[i]);
		}
		// Returned rather than stored, so each caller assigns its own selChar.
		return dis.readInt();
	}
}
