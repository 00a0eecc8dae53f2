package jp.gr.java_conf.natnag.sc;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * シリアライズデータ暗号用のクラス
 * ・鍵と初期ベクターを保持するクラス
 */
public class SecCriptor {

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
     * In the default charset, the key must be 16, 24 or 32 bytes. Otherwise cipher init fails,
     * and encrypt or decrypt throws a RuntimeException. The IV given here is kept, but encrypt
     * draws a new one for every call.
     */
    public SecCriptor(String key, String initvecor) {
        byte keybyte [] = key.getBytes();
        secretKey = new SecretKeySpec( keybyte, "AES" );
        
        byte vector [] = initvecor.getBytes();
        ivParamSpec = new IvParameterSpec( vector );
    }

    /**
     * 暗号化
     * @param data 暗号化するバイト列
     * @return 初期ベクターと暗号化されたバイト列を連結したもの
     */
    public final byte[] encrypt( byte [] data ) {
        try {
            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            // A fresh random IV for each call, so equal data gives different output.
            cipher.init( Cipher.ENCRYPT_MODE, secretKey, new SecureRandom() );
            byte iv [] = cipher.getIV();
            byte enc [] = cipher.doFinal( data );
            
            // The output is the 16-byte IV followed by ciphertext padded to a multiple of 16. For
            // example, 20 bytes of data become 32 bytes of ciphertext, 48 bytes in total.
            byte result [] = new byte[iv.length + enc.length];
            System.arraycopy( iv, 0, result, 0, iv.length );
            System.arraycopy( enc, 0, result, iv.length, enc.length );
            
            return result;
        }
        catch ( Exception e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * 復号
     * @param data 先頭に初期ベクターを含む暗号化されたバイト列
     * @return 復号されたバイト列
     */
    public final byte[] decrypt( byte [] data ) {
        try {
            Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
            int blocksize = cipher.getBlockSize();
            cipher.init( Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec( data, 0, blocksize ) );
            // The prefix is the IV that encrypt used. Input shorter than one block holds no IV,
            // and the call throws.
            return cipher.doFinal( data, blocksize, data.length - blocksize );
        }
        catch ( Exception e ) {
            throw new RuntimeException( e );
        }
    }
}
