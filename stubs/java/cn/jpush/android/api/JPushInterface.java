// Stand-in for the JPush SDK's JPushInterface: there is no push service here, so the alias is
// only kept in memory and every request answers code 0 (done).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static String alias;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		JPushInterface.alias = alias;
		callback.gotResult(0, alias, tags);
	}

	/** The alias last set through setAliasAndTags. */
	public static String getAlias() {
		return alias;
	}
}
