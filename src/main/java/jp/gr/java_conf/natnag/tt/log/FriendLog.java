/*
 * Records friends met at the bus stop: getFriend picks a random base character, raises its friend
 * level, adds the power earned to the attack total and saves. The file friendlog.dat holds
 * friendCnt, the total count, the attack total and the levels joined with DELIM, in the order load
 * reads them. init must run first to set the Context, and BaseLogStatus.stageMsgNames must be
 * loaded before getFriend names a character.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/*
バス停に集まった仲間のログ
10人集まると基本キャラの1人が仲間になり、その仲間レベルと攻撃力が上がる
*/
public final class FriendLog{

	public static int friendCnt=0;//バス停に集まった仲間数（0～10）
	public static long totalFriendCnt=0;//仲間になった延べ人数
	public static long atk=0;//仲間の攻撃力合計
	private static String DELIM="｜";//区切り文字
	/**
	 * One level per base character, sized from BaseLogStatus.CHNO when the class loads.
	 */
	public static int[] friendLv=new int[BaseLogStatus.CHNO];//基本キャラごとの仲間レベル

	//contextをセットする
	static private Context context = null;

	//アプリ起動時に一度動かすもの
	static public void init(Context context) {
		//contextを保存する
		FriendLog.context = context;

		//パラメタの指定
		load();
	}

	//仲間を1人決めて加える
	// 戻り値 : 名前、仲間レベル、今回の攻撃力、そのキャラの攻撃力合計
	static public String[] getFriend(){
		int i=(int)(Math.random()*BaseLogStatus.CHNO);
		friendLv[i]++;
		// Each meeting brings 10 per friend level, so a character's own total is 10+20+...
		int power=friendLv[i]*10;
		totalFriendCnt++;
		atk+=power;
		save();
		// The last value is 5·L·(L+1), the sum 10+20+...+10L: at level 3 the meeting gives 30 and
		// the total is 60.
		return new String[]{BaseLogStatus.stageMsgNames[i], ""+friendLv[i], ""+power, ""+(5*friendLv[i]*(friendLv[i]+1))};
	}

	//情報を保存する
	static public void save() {
		// Built before the file is opened; levels {0, 2, 1} become "0｜2｜1".
		String friendLvs="";
		for(int i=0;i<friendLv.length;i++){
			friendLvs+=(i==0?"":DELIM)+friendLv[i];
		}
		try {
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// The field order must match load.
			dos.writeInt(friendCnt);
			dos.writeLong(totalFriendCnt);
			dos.writeLong(atk);
			dos.writeUTF(friendLvs);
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
			friendCnt=dis.readInt();
			totalFriendCnt=dis.readLong();
			atk=dis.readLong();
			String friendLvs=dis.readUTF();
			dis.close();
			fis.close();
			// Parsed after the streams close; a stored list longer than friendLv throws
			// ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining levels
			// unchanged.
			int i=0;for(String lv:friendLvs.split(DELIM)){friendLv[i]=Integer.parseInt(lv);i++;}
		}catch(IOException e){}
	}
	private static final String FILENAME="friendlog.dat";
}
