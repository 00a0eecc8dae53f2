/*
 * Keeps a version number and one free-form string, stored in a private file in that order. init
 * records the Context and loads, creating the file with the defaults when it is missing, so init
 * must run before save.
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
その他共通ログ
*/
public final class EtcLog{
	//保持変数
	public static int ver=0;//バージョンコード
	public static String etc="";//その他
	
	//contextをセットする
	static private Context context = null;

	//アプリ起動時に一度動かすもの
	static public void init(Context context) {
		//contextを保存する
		EtcLog.context = context;
		
		//パラメタの指定
		load();
	}

	//情報を保存する
	static public void save() {

		try {
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			// load reads these two values back in this same order.
			dos.writeInt(ver);
			dos.writeUTF(etc);
			dos.flush();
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
			// If a read fails partway, the values read so far stay in place.
			ver=dis.readInt();
			etc=dis.readUTF();
			fis.close();
		}catch(IOException e){}
	}
	private static final String FILENAME="etclog.dat";
}
