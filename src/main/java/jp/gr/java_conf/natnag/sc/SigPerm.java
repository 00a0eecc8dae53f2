package jp.gr.java_conf.natnag.sc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

/**
 * Finds the package that defines a permission and checks that package's signing certificate hash.
 */
public class SigPerm {
	/**
	 * 署名パーミッションを照合します。 指定した署名パーミッションの保護タイプが "signature" でなければfalseを返します。
	 * 
	 * @param ctx
	 *            Context
	 * @param sigPermName
	 *            署名パーミッションの完全修飾子名
	 * @param correctHash
	 *            署名パーミッションを定義しているアプリの署名鍵のSHA256ハッシュ
	 * @return 署名パーミッション名、保護タイプ、定義しているアプリの署名鍵のSHA256ハッシュ、すべてが一致するならtrue
	 */
	static public boolean test(Context ctx, String sigPermName, String correctHash) {
		if (correctHash == null)
			return false;
		// Same matching rule as PkgCert.test: only spaces are stripped, and a null hash gives
		// false.
		return correctHash.replaceAll(" ", "").equals(hash(ctx, sigPermName));
	}

	/**
	 * 署名パーミッションを定義しているアプリの署名鍵ハッシュを取得します。 指定した署名パーミッションの保護タイプが "signature" でなければnullを返します。
	 * 
	 * @param ctx
	 *            Context
	 * @param sigPermName
	 *            署名パーミッションの完全修飾子名
	 * @return 指定した署名パーミッションを定義しているアプリの署名鍵のSHA256ハッシュを返します。
	 */
	static public String hash(Context ctx, String sigPermName) {
		String hash = null;
		if (sigPermName != null) {
			try {
				PermissionInfo pi = ctx.getPackageManager()
						.getPermissionInfo(sigPermName, PackageManager.GET_META_DATA);
				String pkgname = pi.packageName;

				// This is an exact equality check. A level that carries extra flag bits, or any
				// other base type, gives null.
				if (pi.protectionLevel == PermissionInfo.PROTECTION_SIGNATURE) {
					hash = PkgCert.hash(ctx, pkgname);
				}
			} catch (PackageManager.NameNotFoundException e)  
			{
			}
		}
		// Null for a null name, an unknown permission, or a non-signature level.
		return hash;
	}
}
