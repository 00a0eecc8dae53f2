package jp.gr.java_conf.natnag.sc;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリ署名鍵情報ホワイトリスト
 */
public class PkgCertWhitelists {

	private Map<String, String> mWhitelists = new HashMap<String, String>();

	/**
	 * アプリ署名鍵情報ホワイトリストに追加します
	 * @param pkgname パッケージ名
	 * @param hash SHA256ハッシュ（"01 23 45 67 89 AB CD EF 01 23 45 67 89 AB CD EF 01 23 45 67 89 AB CD EF 01 23 45 67 89 AB CD EF"のようにスペースで区切ってもよい。小文字でも可）
	 * @return 追加できればtrue
	 */
	public boolean add(String pkgname, String hash) {
		if (pkgname == null || hash == null) {
			return false;
		}

		hash = hash.replaceAll(" ", "");
		// A SHA-256 digest is 32 bytes, which is 64 hex characters once spaces are dropped.
		if (hash.length() != 32 * 2) {
			return false;
		}
		hash = hash.toUpperCase();
		// Anything left after removing the hex digits is a non-hex character.
		if (hash.replaceAll("[0-9A-F]+", "").length() != 0) {
			return false;
		}
		// A second add for the same package replaces the earlier hash.
		mWhitelists.put(pkgname, hash);
		return true;
	}

	public boolean test(Context ctx, String pkgname) {
		// An unregistered package gives null here, which PkgCert.test turns into false.
		String correctHash = mWhitelists.get(pkgname);
		return PkgCert.test(ctx, pkgname, correctHash);
	}
}
