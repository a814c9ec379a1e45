// Part of the stub server (see StubServer): schools, classes, their members and the searches for
// classes and users.
package com.fensanix.stub;

import com.fensanix.entity.CandidateSchool;
import com.fensanix.entity.ClassDetail;
import com.fensanix.entity.QaClass;
import com.fensanix.entity.QaUser;
import com.fensanix.service.CandidateSchoolListResult;
import com.fensanix.service.ClassDetailResult;
import com.fensanix.service.ClassListResult;
import com.fensanix.service.Result;
import com.fensanix.service.UserListResult;

import java.util.ArrayList;
import java.util.List;

public class ClassCalls {
	/** A class as the server keeps it; its AutoId and ClassId are the same number. */
	public static class SchoolClass extends QaClass {
		private static final long serialVersionUID = 1L;
		public long SchoolId;
		public long CreateUserId;
		public List<Member> Members = new ArrayList<Member>();
		/** the class's official practise books (BookCalls), in the order they were added */
		public List<Long> BookIds = new ArrayList<Long>();

		public Member member(long userId) {
			for (Member m : Members)
				if (m.UserId == userId)
					return m;
			return null;
		}

		public QaClass toClass(Store store) {
			QaClass c = Store.copy(this, QaClass.class);
			c.CreateUser = store.account(CreateUserId).toUser();
			return c;
		}
	}

	/** One member of a class: 1 in classPrivilege for an admin, a subject bit mask for marking. */
	public static class Member {
		public long UserId;
		public int classPrivilege;
		public int CorrectAuthority;

		Member(long userId, int classPrivilege) {
			UserId = userId;
			this.classPrivilege = classPrivilege;
		}
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}

	static SchoolClass find(Store store, long classId) {
		for (SchoolClass k : store.classes)
			if (k.AutoId == classId)
				return k;
		throw new Refused(1, "班级不存在");
	}

	/** The class of the call's classId, when the user is one of its admins. */
	private static SchoolClass administered(Call c, Account user) {
		SchoolClass k = find(c.store, c.lng("classId"));
		Member m = k.member(user.AutoId);
		if (m == null || m.classPrivilege != 1)
			throw new Refused(1, "您无权执行此操作");
		return k;
	}

	/** The member of the call's userId in class k. */
	private static Member target(Call c, SchoolClass k) {
		Member m = k.member(c.lng("userId"));
		if (m == null)
			throw new Refused(1, "该用户不是班级成员");
		return m;
	}

	private static Result classes(Store store, List<SchoolClass> list) {
		ClassListResult r = new ClassListResult();
		r.ClassList = new QaClass[list.size()];
		for (int i = 0; i < list.size(); i++)
			r.ClassList[i] = list.get(i).toClass(store);
		return r;
	}

	public Result RetrieveClassList(Call c) {
		Account user = c.user();
		List<SchoolClass> mine = new ArrayList<SchoolClass>();
		for (SchoolClass k : c.store.classes)
			if (k.member(user.AutoId) != null)
				mine.add(k);
		return classes(c.store, mine);
	}

	/** Classes whose school name and class name together contain the keyword. */
	public Result SearchSchoolClass(Call c) {
		c.user();
		List<SchoolClass> found = new ArrayList<SchoolClass>();
		for (SchoolClass k : c.store.classes)
			if ((k.schoolName + k.className).contains(c.str("keyword").trim()))
				found.add(k);
		return classes(c.store, found);
	}

	public Result RetrieveCandidateSchoolList(Call c) {
		c.user();
		CandidateSchoolListResult r = new CandidateSchoolListResult();
		r.CandidateSchoolList = c.store.schools.toArray(new CandidateSchool[0]);
		return r;
	}

	/** A new class with its creator as admin, in the school of schoolId, else of schoolName (added when new). */
	public Result AddClass(Call c) {
		Account user = c.user();
		String schoolName = c.str("schoolName");
		if (blank(schoolName))
			throw new Refused(1, "学校名称和班级名称不能为空");
		SchoolClass k = set(c, new SchoolClass());
		CandidateSchool school = null;
		for (CandidateSchool s : c.store.schools)
			if (s.AutoId == c.lng("schoolId") || school == null && s.SchoolName.equals(schoolName))
				school = s;
		if (school == null) {
			school = new CandidateSchool();
			school.AutoId = c.store.newId();
			school.SchoolName = schoolName;
			c.store.schools.add(school);
		}
		k.AutoId = k.ClassId = c.store.newId();
		k.SchoolId = school.AutoId;
		k.schoolName = school.SchoolName;
		k.CreateUserId = user.AutoId;
		k.Members.add(new Member(user.AutoId, 1));
		c.store.classes.add(k);
		return new Result();
	}

	public Result ModifyClass(Call c) {
		set(c, administered(c, c.user()));
		return new Result();
	}

	/** Writes the class's own fields from the call; "3班" is class number 3. */
	private static SchoolClass set(Call c, SchoolClass k) {
		if (blank(c.str("className")))
			throw new Refused(1, "学校名称和班级名称不能为空");
		k.className = c.str("className");
		k.ClassNo = k.className.matches("\\d+班") ? Long.parseLong(k.className.replace("班", "")) : 0;
		k.brief = c.str("brief");
		k.Grade = c.integer("grade");
		k.EduStartStr = c.str("eduStartStr");
		k.LengthOfSchool = c.integer("lengthOfSchool");
		return Store.nullText(k);
	}

	/** The user leaves the class. */
	public Result ExistClass(Call c) {
		Account user = c.user();
		SchoolClass k = find(c.store, c.lng("classId"));
		if (!k.Members.remove(k.member(user.AutoId)))
			throw new Refused(1, "您不是该班级成员");
		return new Result();
	}

	/** A join request: a message to each admin of the class. */
	public Result RequestToClass(Call c) {
		Account user = c.user();
		SchoolClass k = find(c.store, c.lng("classId"));
		if (k.member(user.AutoId) != null)
			throw new Refused(1, "您已是该班级成员");
		for (Member m : k.Members)
			if (m.classPrivilege == 1)
				MessageCalls.send(c.store, 1, user, m.UserId, k, "申请加入班级");
		return new Result();
	}

	/** Members with their rights, for the members of the class. */
	public Result RetrieveClassDetail(Call c) {
		Account user = c.user();
		SchoolClass k = find(c.store, c.lng("classId"));
		if (k.member(user.AutoId) == null)
			throw new Refused(1, "您不是该班级成员");
		ClassDetailResult r = new ClassDetailResult();
		r.CurrentClassDetail = new ClassDetail[k.Members.size()];
		for (int i = 0; i < k.Members.size(); i++) {
			Member m = k.Members.get(i);
			ClassDetail d = r.CurrentClassDetail[i] = new ClassDetail();
			d.member = c.store.account(m.UserId).toUser();
			d.member.userInClass = 1;
			d.classPrivilege = m.classPrivilege;
			d.CorrectAuthority = m.CorrectAuthority;
		}
		return r;
	}

	/** An admin invites a user named by e-mail or phone, or by person number: a message to them. */
	public Result InviteUserToClass(Call c) {
		Account user = c.user();
		SchoolClass k = administered(c, user);
		for (Account a : c.store.users)
			if (a.Email.equals(c.str("emailOrTel")) || a.TelePhoneNum.equals(c.str("emailOrTel"))
					|| String.valueOf(a.PersonNo).equals(c.str("personNo"))) {
				if (k.member(a.AutoId) != null)
					throw new Refused(1, "该用户已是班级成员");
				MessageCalls.send(c.store, 2, user, a.AutoId, k, "邀请您加入班级");
				return new Result();
			}
		throw new Refused(1, "未找到该用户");
	}

	public Result SetCorrectAuthorityFromClass(Call c) {
		target(c, administered(c, c.user())).CorrectAuthority = c.integer("authority");
		return new Result();
	}

	public Result setPrivilegeFromClass(Call c) {
		target(c, administered(c, c.user())).classPrivilege = 1;
		return new Result();
	}

	public Result cancelPrivilegeFromClass(Call c) {
		target(c, administered(c, c.user())).classPrivilege = 0;
		return new Result();
	}

	public Result RemoveUserFromClass(Call c) {
		SchoolClass k = administered(c, c.user());
		k.Members.remove(target(c, k));
		return new Result();
	}

	/** Users whose e-mail, phone or person number is the keyword, marked when in the class. */
	public Result SearchUser(Call c) {
		c.user();
		String key = c.str("keyword").trim();
		SchoolClass k = find(c.store, c.lng("classId"));
		List<QaUser> found = new ArrayList<QaUser>();
		for (Account a : c.store.users)
			if (a.Email.equals(key) || a.TelePhoneNum.equals(key) || String.valueOf(a.PersonNo).equals(key)) {
				QaUser u = a.toUser();
				u.userInClass = k.member(a.AutoId) == null ? 0 : 1;
				found.add(u);
			}
		UserListResult r = new UserListResult();
		r.UserList = found.toArray(new QaUser[0]);
		return r;
	}
}
