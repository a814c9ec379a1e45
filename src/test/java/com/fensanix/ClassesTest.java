/*
 * Robolectric tests of the class screens and the member list, each run against the StubServer that
 * Backend.start returns before every test. A test signs an account in through Backend, builds an
 * activity and drives it with clicks, menu items and long-press context menus. Conditions that
 * depend on server replies are handed to Backend.waitUntil, and results are read from list rows,
 * toasts and the intents the activity started. Several checks then call ServiceApi directly, with
 * a token from Backend.login and the reply taken through Backend.await, to confirm what the server
 * stored or refused. The static helpers are reused by CollectionTest.
 */
package com.fensanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.entity.ClassDetail;
import com.fensanix.entity.QaClass;
import com.fensanix.entity.QaUser;
import com.fensanix.service.ClassDetailResult;
import com.fensanix.service.ClassListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassesTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server for every test, so no data carries over from one test to the next.
		server = Backend.start();
	}

	/** The main screen of account, on the drawer entry button. */
	static ActivityController<MainContentActivity> open(String account, int button) {
		// Signing in must come before the activity is built, since setup() runs its whole start-up
		// with that account.
		Backend.signIn(account);
		ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
		// the first view comes with the user's details; the drawer entry is picked after it
		Backend.waitForUser(main.get());
		// The click is followed by idle() so that the fragment switch the button posts to the main
		// looper has run before the caller looks for views.
		main.get().findViewById(button).performClick();
		idle();
		return main;
	}

	static void idle() {
		// Runs every task already queued on the main looper, such as posted fragment work and
		// dialog clicks, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Waits for both an adapter and laid-out child views, because pick() uses getChildAt and a
		// list with data but no rows yet would give null there.
		Backend.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	static String text(ListView list, int row, int id) {
		// Builds a fresh row from the adapter with no convert view, so the text comes from the
		// adapter's current data and not from whatever row is on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static void toast(String text) {
		// Compares with the latest toast only, so an earlier toast with the same text can satisfy
		// the wait if nothing newer was shown; tests that repeat a text reset ShadowToast first.
		Backend.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Long-presses a row and picks title in its context menu; returns the titles it offered. */
	static String pick(ListView list, int row, String title) {
		// Cleared first so that getLatestAlertDialog returns the menu this long press opens and
		// not one left over from an earlier step.
		ShadowAlertDialog.reset();
		list.getChildAt(row).performLongClick();
		ListView items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		String titles = "";
		// The loop goes on after a match so every title is collected; when no title matches,
		// nothing is clicked and only the list comes back.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			String t = ((MenuItem) items.getAdapter().getItem(i)).getTitle().toString();
			// Each title is followed by one space, so three items give a string such as "A B C "
			// with a trailing space, which the assertions keep.
			titles += t + " ";
			if (t.equals(title))
				items.performItemClick(null, i, 0);
		}
		return titles;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// can be read once, and a second read gives the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building with the captured intent gives the new activity the same extras the app passed,
		// so it starts as it would after the real navigation.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static QaClass[] classesOf(String account) {
		String token = Backend.login(account).token;
		// Reads the class list straight from the service, which lets tests check stored fields
		// that the screen does not show.
		return ((ClassListResult) Backend.await(l -> new ServiceApi().RetrieveClassList(token, l)).result).ClassList;
	}

	@Test
	public void classListShowsMyClassesOrTheEmptyTextAndATapOpensTheRecords() {
		MainContentActivity none = open("13900000013", R.id.classBtn).get();
		// An account in no class gets the empty-text view rather than a list.
		Backend.waitUntil(() -> none.findViewById(R.id.noClassView).getVisibility() == View.VISIBLE);

		MainContentActivity main = open("teacher1@example.com", R.id.classBtn).get();
		ListView list = list(main, R.id.class_list);
		assertEquals("第一中学1班", text(list, 0, R.id.itemTitle));
		list.performItemClick(null, 0, 0);
		Intent records = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassRecordListActivity.class.getName(), records.getComponent().getClassName());
		// The class id travels as a long extra, so getLongExtra reads 201 here; 0 would mean the
		// extra was missing.
		assertEquals(201, records.getLongExtra("COM.QASSIT.CLASS", 0));
		assertEquals("第一中学1班", records.getStringExtra("COM.QASSIT.CLASSNAME"));
	}

	@Test
	public void newClassInAPickedSchoolAppearsInTheList() {
		ActivityController<MainContentActivity> main = open("teacher2@example.com", R.id.classBtn);
		shadowOf(main.get()).clickMenuItem(R.id.addClass);
		AddClassActivity add = next(main.get(), AddClassActivity.class);
		AutoCompleteTextView school = (AutoCompleteTextView) add.findViewById(R.id.SchoolNameView);
		Backend.waitUntil(() -> school.getAdapter() != null);
		// The school field offers three schools before anything is typed; typing narrows the
		// adapter's filter to one.
		assertEquals(3, school.getAdapter().getCount());
		school.setText("实验");
		Backend.waitUntil(() -> school.getAdapter().getCount() == 1);
		// The drop-down has to be shown and a row selected before performCompletion, since
		// completion takes the selected drop-down row.
		school.showDropDown();
		idle();
		school.setListSelection(0);
		idle();
		school.performCompletion();
		assertEquals("实验小学", school.getText().toString());
		((Spinner) add.findViewById(R.id.grideSpinner)).setSelection(7);
		((Spinner) add.findViewById(R.id.classNameSpinner)).setSelection(2);
		// Lets the spinner selection callbacks run before submitting, so the form reads the chosen
		// grade and class.
		idle();
		add.findViewById(R.id.submitBtn).performClick();
		toast("新建成功");
		assertTrue(add.isFinishing());

		// Pausing and resuming the main activity makes it load the list again, which is how the
		// new class shows up.
		main.pause().resume();
		ListView list = list(main.get(), R.id.class_list);
		assertEquals("实验小学2班", text(list, 0, R.id.itemTitle));
		// The class-name spinner at position 2 is stored as ClassNo 2, which matches the title
		// shown above.
		assertEquals(2, classesOf("teacher2@example.com")[0].ClassNo);
	}

	@Test
	public void editedClassShowsTheChangeAndKeepsItsStartDateAndLength() {
		ActivityController<MainContentActivity> main = open("teacher1@example.com", R.id.classBtn);
		pick(list(main.get(), R.id.class_list), 0, "修改班级");
		AddClassActivity edit = next(main.get(), AddClassActivity.class);
		assertEquals("修改班级", edit.getTitle().toString());
		// In edit mode the school cannot be changed, so only the class fields are sent.
		assertFalse(edit.findViewById(R.id.SchoolNameView).isEnabled());
		assertEquals("1班", ((EditText) edit.findViewById(R.id.className)).getText().toString());
		((EditText) edit.findViewById(R.id.ClassIntroduceView)).setText("新简介");
		edit.findViewById(R.id.submitBtn).performClick();
		toast("修改成功");

		main.pause().resume();
		Backend.waitUntil(() -> "新简介".equals(text((ListView) main.get().findViewById(R.id.class_list), 0, R.id.itemDetail)));
		QaClass saved = classesOf("teacher1@example.com")[0];
		// Editing only the introduction must leave the start date, school length and grade as the
		// server had them.
		assertEquals("2023-9-1 6", saved.EduStartStr + " " + saved.LengthOfSchool);
		assertEquals(8, saved.Grade);
	}

	@Test
	public void leavingAClassTakesItOffTheList() {
		MainContentActivity main = open("student1@example.com", R.id.classBtn).get();
		pick(list(main, R.id.class_list), 0, "退出班级");
		toast("已退出班级");
		// Leaving the only class empties the list, so the empty-text view comes back.
		Backend.waitUntil(() -> main.findViewById(R.id.noClassView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void foundClassShowsItsInformationAsksToJoinAndOpensItsCreator() {
		MainContentActivity main = open("13900000013", R.id.classBtn).get();
		shadowOf(main).clickMenuItem(R.id.searchClass);
		SearchSchoolClassActivity search = next(main, SearchSchoolClassActivity.class);
		((EditText) search.findViewById(R.id.keywordView)).setText("第一");
		search.findViewById(R.id.searchBtn).performClick();
		list(search, R.id.result_list).performItemClick(null, 0, 0);

		ClassInfomationActivity info = next(search, ClassInfomationActivity.class);
		assertEquals("初二", ((TextView) info.findViewById(R.id.Grade)).getText().toString());
		assertEquals("六年制", ((TextView) info.findViewById(R.id.LengthOfSchool)).getText().toString());
		assertEquals("王明", ((TextView) info.findViewById(R.id.CreateUser)).getText().toString());
		shadowOf(info).clickMenuItem(R.id.addInClass);
		toast("请等待管理员处理");
		info.findViewById(R.id.createUserView).performClick();
		Intent creator = shadowOf(info).getNextStartedActivity();
		// The creator is passed on as a serialized QaUser, and AutoId 1 is the creator shown as
		// the CreateUser above.
		assertEquals(1, ((QaUser) creator.getSerializableExtra("COM.QASSIT.MEMBER")).AutoId);
	}

	static MemberListActivity members(String account) {
		Backend.signIn(account);
		// Opens the member list of class 201 directly; the id is given as a long, the same type
		// the class list hands over.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class).putExtra("COM.QASSIT.CLASS", 201L);
		return Robolectric.buildActivity(MemberListActivity.class, intent).setup().get();
	}

	/** After an action on the member list: the toast, then the reloaded list. */
	static ListView reloaded(MemberListActivity a, ListAdapter old, String toast) {
		toast(toast);
		ListView list = (ListView) a.findViewById(R.id.members_list);
		// Waits until the list has been given a new adapter, which is how a reload is seen here; a
		// reload that only refilled the old adapter would never satisfy this wait.
		Backend.waitUntil(() -> list.getAdapter() != old);
		return list(a, R.id.members_list);
	}

	@Test
	public void membersListAdminsFirstAndATapOpensAnotherMember() {
		MemberListActivity a = members("teacher1@example.com");
		ListView list = list(a, R.id.members_list);
		assertEquals("王明", text(list, 0, R.id.memberName));
		assertEquals("管理员", text(list, 0, R.id.memberPrivilege));
		assertEquals("批改权限：数学", text(list, 0, R.id.memberInfo));
		list.performItemClick(null, 0, 0);
		// Tapping one's own row at position 0 starts nothing, so the queue stays empty.
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		MemberDetailActivity detail = next(a, MemberDetailActivity.class);
		assertEquals("学生", ((TextView) detail.findViewById(R.id.UserRoleView)).getText().toString());
		assertEquals("张三", ((TextView) detail.findViewById(R.id.FormalNameView)).getText().toString());
		// The invite item is hidden for someone who is already a member; the invite test below
		// sees it shown for a user found by search.
		assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.addinvate).isVisible());
	}

	@Test
	public void adminSetsAdminsMarkingRightsAndRemovesMembers() {
		MemberListActivity a = members("teacher1@example.com");
		ListView list = list(a, R.id.members_list);
		// Row 2 becomes an admin and, because admins are listed first, moves up to row 1 after the
		// reload; taking the right away moves the other member back into row 1.
		assertEquals("设为管理员 批改权限 移出班级 ", pick(list, 2, "设为管理员"));
		list = reloaded(a, list.getAdapter(), "设置成功");
		assertEquals("小李", text(list, 1, R.id.memberName));
		assertEquals("取消管理员 批改权限 移出班级 ", pick(list, 1, "取消管理员"));
		list = reloaded(a, list.getAdapter(), "设置成功");
		assertEquals("张三", text(list, 1, R.id.memberName));

		pick(list, 1, "批改权限");
		AlertDialog rights = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) rights.findViewById(R.id.English)).setChecked(true);
		rights.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list = reloaded(a, list.getAdapter(), "设置成功");
		assertEquals("批改权限：英语", text(list, 1, R.id.memberInfo));

		pick(list, 1, "移出班级");
		list = reloaded(a, list.getAdapter(), "已删除该成员");
		// Removing one of three members leaves two rows.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aMemberWhoIsNoAdminIsRefused() {
		MemberListActivity a = members("student2@example.com");
		ListView list = list(a, R.id.members_list);
		for (String item : new String[] { "移出班级", "设为管理员", "批改权限" }) {
			// Cleared before each action so that the refusal toast of the previous item cannot
			// satisfy the next wait.
			ShadowToast.reset();
			pick(list, 1, item);
			// The marking-rights item opens a dialog first, so its refusal comes only after
			// confirming.
			if (item.equals("批改权限"))
				((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			toast("您无权执行此操作");
		}
		String teacher = Backend.login("teacher1@example.com").token;
		ClassDetail[] members = ((ClassDetailResult) Backend.await(l -> new ServiceApi().RetrieveClassDetail(teacher, 201, l)).result).CurrentClassDetail;
		// Checked through a teacher's token that the refused actions changed nothing: all three
		// members remain and the second still has privilege 0.
		assertEquals(3, members.length);
		assertEquals(0, members[1].classPrivilege);
	}

	@Test
	public void foundUserIsInvitedFromTheirDetails() {
		MemberListActivity a = members("teacher1@example.com");
		shadowOf(a).clickMenuItem(R.id.addMember);
		SearchUserActivity search = next(a, SearchUserActivity.class);
		((EditText) search.findViewById(R.id.keywordView)).setText("20013");
		search.findViewById(R.id.searchBtn).performClick();
		list(search, R.id.result_list).performItemClick(null, 0, 0);
		MemberDetailActivity detail = next(search, MemberDetailActivity.class);
		assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.addinvate).isVisible());
		shadowOf(detail).clickMenuItem(R.id.addinvate);
		toast("邀请成功，等待对方处理");

		((EditText) search.findViewById(R.id.keywordView)).setText("student1@example.com");
		search.findViewById(R.id.searchBtn).performClick();
		// The search is asynchronous, so the row is read through row(), which gives an empty
		// string while there are no results instead of throwing.
		Backend.waitUntil(() -> row(search, 0).endsWith("已在班级"));
	}

	static String row(Activity search, int row) {
		ListView list = (ListView) search.findViewById(R.id.result_list);
		// Returns the adapter item's toString, or an empty string when the list has fewer rows
		// than asked for.
		return list.getAdapter().getCount() > row ? list.getAdapter().getItem(row).toString() : "";
	}

	@Test
	public void classFormAndServerRulesRefuseWhatTheyMust() {
		MainContentActivity main = open("teacher2@example.com", R.id.classBtn).get();
		shadowOf(main).clickMenuItem(R.id.addClass);
		AddClassActivity add = next(main, AddClassActivity.class);
		((EditText) add.findViewById(R.id.SchoolNameView)).setText("第一中学");
		add.findViewById(R.id.submitBtn).performClick();
		// Read without waiting: the empty class name is refused on the click itself, before
		// anything goes to the server, which the empty class list then confirms.
		assertEquals("学校名称和班级名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, classesOf("teacher2@example.com").length);

		String teacher = Backend.login("teacher1@example.com").token;
		String student = Backend.login("student1@example.com").token;
		// Each refusal is checked at the service level only, by its message and a non-zero result
		// code.
		assertRefused("您已是该班级成员", Backend.await(l -> new ServiceApi().RequestToClass(student, 201, l)).result);
		assertRefused("该用户已是班级成员", Backend.await(l -> new ServiceApi().InviteUserToClass(teacher, "student1@example.com", "", 201, l)).result);
		assertRefused("未找到该用户", Backend.await(l -> new ServiceApi().InviteUserToClass(teacher, "", "1", 201, l)).result);
		assertRefused("您无权执行此操作", Backend.await(l -> new ServiceApi().ModifyClass(student, "2班", "", 201, 8, "", 3, l)).result);
	}

	static void assertRefused(String message, Result r) {
		assertEquals(message, r.Message);
		// Any non-zero ResultCode counts as a refusal; 0 is the success code that collect() in
		// CollectionTest expects.
		assertTrue(r.ResultCode != 0);
	}
}
