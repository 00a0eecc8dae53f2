/*
 * Loads the native library seccore when the class initializes; GetKey runs inside that library.
 */
package jp.gr.java_conf.natnag.sc;

/**
 * @brief 復号化コアクラス
 */
public class SecurityCore {
	static {
		System.loadLibrary("seccore");
	}

	public native String GetKey(String AppId, int length);
}
