// Stand-in for the JPush SDK's JPushInterface: there is no push service here, so the alias is
// only kept in memory and a request answers code 0 (done). So that the app's retry can be tried,
// a test may set nextCode (say 6002, the SDK's timeout) for the next answer only; the alias is
// kept only when the answer is 0.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static String alias;
	/** The code of the next answer; back to 0 once given. */
	public static int nextCode;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		int code = nextCode;
		nextCode = 0;
		if (code == 0)
			JPushInterface.alias = alias;
		// Calls back at once on the caller's thread; the SDK answers later, asynchronously.
		callback.gotResult(code, alias, tags);
	}

	/** The alias last set through setAliasAndTags. */
	public static String getAlias() {
		return alias;
	}
}
