/*
 * Static helpers for subject names, blank-text checks and compact random ids.
 */
package com.fensanix.tool;

import java.util.UUID;

public class CommonUtil {

	/** Subject names indexed by SubjectType; 0 stands for no subject, that is "全部". */
	public static String[] Subject = new String[] { "全部", "语文", "英语", "数学", "科学", "历史",
			"思想品德", "物理", "化学", "生物", "地理", "政治", "音乐", "美术", "体育", "信息技术", "其他" };

	/** The server sends the text "null" for a value that is not set, so it counts as empty. */
	public static boolean isNullOrEmpty(String text) {
		// Only the exact text "null" counts, since equals runs on the untrimmed text; " null "
		// with spaces does not.
		return text == null || text.trim().length() == 0 || text.equals("null");
	}

	public static boolean isNullOrEmptyOrContainEnter(String text) {
		return isNullOrEmpty(text) || text.contains("\n") || text.contains("\r");
	}

	public static String GetUUIDString() {
		// A random UUID loses its four hyphens, leaving 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
