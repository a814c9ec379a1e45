/*
 * Shows each member of a class in a row, with a static helper that picks a user's display name and
 * a decoding of the member's marking-rights bits into subject names. MessageListAdapter also uses
 * userName for message senders.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.ClassDetail;
import com.fensanix.entity.QaUser;
import com.fensanix.tool.CommonUtil;

/**
 * Rows of class members: name, admin mark and the subjects the member may mark.
 */
public class ClassDetailAdapter extends ArrayAdapter<ClassDetail> {
	/** The subjects of the CorrectAuthority bits 1, 2, 4, 8, 16 and 32. */
	private static final String[] SUBJECTS = { "语文", "英语", "数学", "科学", "历史", "政治" };
	private int resource;

	public ClassDetailAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	/** The name a user is shown by: FormalName, else NickName, else Email, else TelePhoneNum. */
	public static String userName(QaUser user) {
		// A missing user gives an empty name rather than failing.
		if (user == null) {
			return "";
		}
		String[] names = { user.FormalName, user.NickName, user.Email, user.TelePhoneNum };
		// The first non-empty field wins, in array order; a user with no name, email or phone
		// number gives the empty string.
		for (String name : names) {
			if (!CommonUtil.isNullOrEmpty(name)) {
				return name;
			}
		}
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ClassDetail item = getItem(position);
		String subjects = "";
		// Bit i of CorrectAuthority selects SUBJECTS[i], and matches are joined by 、 in bit order;
		// e.g. 5 (bits 0 and 2) gives 语文、数学. Bits above the sixth are ignored, and 0 leaves the
		// info line empty.
		for (int i = 0; i < SUBJECTS.length; i++) {
			if ((item.CorrectAuthority & (1 << i)) != 0) {
				subjects += (subjects.length() > 0 ? "、" : "") + SUBJECTS[i];
			}
		}
		((TextView) convertView.findViewById(R.id.memberName)).setText(userName(item.member));
		((TextView) convertView.findViewById(R.id.memberPrivilege)).setText(
				item.classPrivilege == 1 ? "管理员" : "成员");
		((TextView) convertView.findViewById(R.id.memberInfo)).setText(
				subjects.length() > 0 ? "批改权限：" + subjects : "");
		return convertView;
	}
}
