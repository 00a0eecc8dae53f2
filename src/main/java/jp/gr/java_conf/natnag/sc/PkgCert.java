/*
 * Compares an installed package's signing certificate against an expected SHA-256 fingerprint.
 * hash looks up the package with its signatures, digests the single certificate's bytes and
 * renders them as 64 uppercase hex characters. test removes spaces from the expected value and
 * compares it with that string. Any lookup failure yields null, which never equals a non-null
 * expected value, so test returns false.
 */
package jp.gr.java_conf.natnag.sc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PkgCert {

	/**
	 * apkファイルの署名鍵情報を照合します
	 * @param ctx Context 
	 * @param pkgname 署名鍵情報を照合するアプリのパッケージ名
	 * @param correctHash アプリの署名鍵情報SHA256ハッシュ（"01 23 45 67 89 AB CD EF 01 ..."のようにスペースで区切ってもよい）
	 * @return 署名鍵情報が一致するならtrue
	 */
	static public boolean test(Context ctx, String pkgname, String correctHash) {
		if (correctHash == null)
			return false;
		// Only spaces are removed and case is kept, so the expected value must use uppercase hex
		// to match the output of byte2hex.
		return correctHash.replaceAll(" ", "").equals(hash(ctx, pkgname));
	}

	/**
	 * apkファイルの署名鍵情報のハッシュを計算します
	 * @param ctx Context
	 * @param pkgname 署名鍵情報を計算するアプリのパッケージ名
	 * @return 指定したパッケージ名のアプリの署名鍵情報SHA256ハッシュを返します
	 */
	static public String hash(Context ctx, String pkgname) {
		String hash = null;
		if (pkgname != null) {
			try {
				PackageInfo pkg = ctx.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);

				// 署名が1つだけの場合のみハッシュを計算する
				if (pkg.signatures.length == 1) {
					Signature sig = pkg.signatures[0];

					byte[] cert = sig.toByteArray();
					byte[] sha256 = computeSha256(cert);

					hash = byte2hex(sha256);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return hash;
	}

	/**
	 * Returns null if no SHA-256 provider exists; byte2hex then passes that null on.
	 */
	private static byte[] computeSha256(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			hash = sha256.digest(data);
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	/**
	 * バイト配列中の1つのバイトを16進数表記の2文字に変換します。 変換済みの文字列はすべて大文字で返されます。 例えば1つのバイトが-128(0x80)であれば
	 * "80" が返されます
	 * 
	 * @param data 16進文字列に変換するバイト配列
	 * @return  dataの文字列
	 */
	private static String byte2hex(byte[] data) {
		String hash = null;

		if (data != null) {
			StringBuilder hexadecimal = new StringBuilder();

			for (int i = 0; i < data.length; i++) {
				// %02X keeps leading zeros, so byte 0x0A becomes "0A", and 32 digest bytes give 64
				// characters.
				hexadecimal.append(String.format("%02X", data[i]));
			}
			hash = hexadecimal.toString();
		}
		return hash;
	}
}
