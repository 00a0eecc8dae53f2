/*
 * Keeps a string-to-string map in memory and saves it as a Java-serialized HashMap in a private
 * app file. The constructor calls load, so the map reflects the file as soon as an instance
 * exists, and getInstance caches one instance in a static field so callers share it. put changes
 * only the map; commit writes it, replacing the whole file. When no file exists, load stores a new
 * random UUID under AUUID and commits at once. The nested Criptor prepends a random IV to AES/CBC
 * output.
 */
package jp.gr.java_conf.natnag.sc;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * アプリ保存用ストレージクラス
 * 
 * HashMapにて文字列格納を行う
 */
public final class PrivateStorage extends ContextWrapper {

	/**
	 * @brief ユニークID取得のためのキー
	 */
	static public final String AUUID = "uuid";

	/**
	 * @brief シングルトンクラス
	 */
	private static PrivateStorage inst;

	/**
	 * @brief 保存ファイル名
	 */
	private String filename = "app.dat";

	/**
	 * @brief 暗号化コンポーネント
	 */
	private Criptor criptor = new Criptor();

	/**
	 * @brief 保存マップ
	 */
	private Map<String, String> map = new HashMap<String, String>();

	public PrivateStorage(Context base) {
		/// 親のインスタンス生成
		super(base);

		/// ファイル内容ロード
		load();
	}

	/**
	 * The first Context passed is kept; later calls get the same instance whatever Context they
	 * pass.
	 */
	public static synchronized PrivateStorage getInstance(Context base) {
		if (inst == null) {	
			inst = new PrivateStorage(base);
		}
		
		return inst;
	}
	
	public String get(String key) {
		return map.get(key);
	}
	
	/**
	 * Returns 0 both for a missing key and for a value that does not parse, such as "12a", so
	 * callers cannot tell these cases from a stored "0".
	 */
	public int getInt (String key)
	{
		String value = map.get(key);
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Changes memory only; call commit to persist.
	 */
	public void put(String key, String value) {
		map.put(key, value);
	}

	/**
	 * Removes the file and empties the map, so the next load finds no file and generates a new
	 * UUID.
	 */
	public void deleteAll() {
		try {
			deleteFile(filename);
			// プレファレンスも初期化
			map.clear();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A view backed by the current map; load clears that map and swaps in the one read from the
	 * file, so an earlier view stops tracking the stored data.
	 */
	public Set<String> keySet() {
		return map.keySet();
	}

	public void commit() {
		try {
			// シリアライズして書き込み
			/// シリアライズ先のストリーム
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			/// シリアライザ
			ObjectOutputStream os = new ObjectOutputStream(bos);
			/// プレファレンスマップを元にバイト列にシリアライズ
			os.writeObject(map);
			/// バッファフラッシュ
			os.flush();
			/// ストリーム閉じる
			os.close();
			/// ByteArrayOutputStream閉じる
			bos.close();

			// MODE_PRIVATE truncates and rewrites the file, so it holds exactly the last committed
			// map.
			OutputStream out = openFileOutput(filename, MODE_PRIVATE);
			out.write(bos.toByteArray());
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The cast assumes the file holds the HashMap that commit wrote; any other object fails the
	 * cast and is caught below, before map is reassigned.
	 */
	@SuppressWarnings("unchecked")
	public void load() {
		/// プレファレンス初期化
		map.clear();

		// A missing file produces a new id. Any other failure leaves the map empty and does not
		// rewrite the file.
		/// ファイル読み込み
		try (FileInputStream inputStream = openFileInput(filename)) {

			int len = inputStream.available();
			// An empty file skips deserialization, which leaves the map empty and does not create
			// a new UUID.
			if (len > 0) {
				BufferedInputStream stream = new BufferedInputStream( inputStream );

				byte[] b = new byte[len]; 
				stream.read(b);
				
				/// プレファレンスマップ初期化
				map.clear();

				// デシリアライズ
				/// デシリアライズするストリーム
				ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(b));
				
				/// ストリームよりデシリアライズが終わったオブジェクトを取得
				map = (HashMap<String, String>)is.readObject() ;
				len = is.available();
				stream.close();
			}
			inputStream.close();
		} catch (FileNotFoundException e) {
			// 保存ファイルがまだ無い場合は識別子としてUUIDを生成して保存する
			String id = UUID.randomUUID().toString();
			// Committing right away writes the file, so the next load reads this id back instead
			// of making another.
			put(AUUID, id);
			commit();
		} catch (Exception e) {
			/// その他のエラーは無視する
		}
	}
	
	/**
	 * シリアライズデータ暗号用のクラス
	 * 鍵と初期ベクターを保持する。
	 */
	class Criptor {

	    /**
	     * アプリ固有鍵
	     */
	    protected String key = "abcdefg123456789";

	    /**
	     * アプリ固有初期ベクター
	     */
	    protected String initvecor = "0123456789ABCDEF";

		/**
		 * 暗号化コンポーネント
		 */
		private Key secretKey;
		
		/**
		 * 初期ベクタ
		 */
		private AlgorithmParameterSpec ivParamSpec;
		
	    /**
	     * The key string's 16 characters give a 16-byte AES-128 key under an ASCII-compatible
	     * default charset.
	     */
	    public Criptor() {
	        byte keybyte [] = key.getBytes();
	        secretKey = new SecretKeySpec( keybyte, "AES" );
	        
	        byte vector [] = initvecor.getBytes();
	        ivParamSpec = new IvParameterSpec( vector );
	    }

	    public final byte[] encrypt( byte [] data ) {
	        try {
	            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
	            // A fresh random IV for each call, so equal data gives different output.
	            cipher.init( Cipher.ENCRYPT_MODE, secretKey, new SecureRandom() );
	            byte iv [] = cipher.getIV();
	            byte enc [] = cipher.doFinal( data );
	            
	            // The layout is IV then ciphertext: 20 data bytes pad to 32, so the result is 16 +
	            // 32 = 48 bytes.
	            byte result [] = new byte[iv.length + enc.length];
	            System.arraycopy( iv, 0, result, 0, iv.length );
	            System.arraycopy( enc, 0, result, iv.length, enc.length );
	            
	            return result;
	        }
	        catch ( Exception e ) {
	            throw new RuntimeException( e );
	        }
	    }

	    public final byte[] decrypt( byte [] data ) {
	        try {
	            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
	            int blocksize = cipher.getBlockSize();
	            // blocksize is 16 for AES, so a 48-byte input leaves a 32-byte ciphertext span
	            // that decrypts to 16 to 31 bytes after the padding is removed.
	            cipher.init( Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec( data, 0, blocksize ) );
	            // The leading block is the IV that encrypt used; the rest is decrypted with it.
	            return cipher.doFinal( data, blocksize, data.length - blocksize );
	        }
	        catch ( Exception e ) {
	            throw new RuntimeException( e );
	        }
	    }
	}
}
