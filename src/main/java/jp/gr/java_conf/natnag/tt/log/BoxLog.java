/*
 * Counts boxes gained, held, used and converted, and saves all four to a private file after each
 * change. init stores the Context and loads, writing a fresh file when none exists, so it must run
 * before any change.
 */
package jp.gr.java_conf.natnag.tt.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

/*
ボックス取得・使用ログ
*/
public final class BoxLog{

	public static long getcnt=0;//取得cnt
	/**
	 * The held count: addBox raises it, and useBox and cnvBox lower it.
	 */
	public static int nowcnt=0;//所持cnt
	public static long usecnt=0;//使用cnt
	public static long cnvcnt=0;//変換cnt
	
	public static int BOX2PM=10;
	public static int PM2COIN=10;
	
	//ボックス追加
	static public void addBox(int num){
		getcnt+=num;
		nowcnt+=num;
		save();
	}
	
	//ボックス使用　結果はboolean
	static public boolean useBox(int num){
		// All or nothing: with too few boxes nothing changes and false is returned.
		if(nowcnt>=num) {
			usecnt+=num;
			nowcnt-=num;
			save();
			return true;
		}else{
			return false;
		}
	}
	
	//ボックス変換　戻り値は実際に変換した数
	static public int cnvBox(int cnt){
		// Converts as many as it can. Holding 3 and asking for 5 converts 3, empties the stock and
		// returns 3. Holding none returns 0 without saving.
		if(nowcnt==0){
			cnt=0;
		}else if(nowcnt>=cnt){
			cnvcnt+=cnt;
			nowcnt-=cnt;
			save();
		}else{
			cnt=nowcnt;
			cnvcnt+=cnt;
			nowcnt=0;
			save();
		}
		return cnt;
	}

	//数値表示用フォーマット
	static private NumberFormat nfNum = NumberFormat.getNumberInstance();

	//initとsaveとload
	//contextをセットする
	static private Context context = null;

	//アプリ起動時に一度動かすもの
	static public void init(Context context) {
		//contextを保存する
		BoxLog.context = context;
		
		//パラメタの指定
		load();
	}

	//情報を保存する
	static public void save() {

		try {
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// The field order and types here must match load.
			dos.writeLong(getcnt);
			dos.writeInt(nowcnt);
			dos.writeLong(usecnt);
			dos.writeLong(cnvcnt);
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
			getcnt=dis.readLong();
			nowcnt=dis.readInt();
			usecnt=dis.readLong();
			cnvcnt=dis.readLong();
			dis.close();
			fis.close();
		}catch(IOException e){}
	}
	private static final String FILENAME="boxlog.dat";
}
