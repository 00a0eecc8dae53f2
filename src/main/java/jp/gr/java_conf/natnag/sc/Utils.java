package jp.gr.java_conf.natnag.sc;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Utils {

	/**
	 * True when the app is built debuggable (FLAG_DEBUGGABLE in its ApplicationInfo).
	 */
	static public boolean isDebuggable(Context ctx) {
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
