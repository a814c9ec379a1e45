/*
 * Checks class messages between students and teachers: join requests, invitations, the answers to
 * them, and the unread dot in the drawer. Server state is set up through ServiceApi with tokens
 * from token. Then ClassesTest.open opens the main activity on a given drawer button, and
 * ClassesTest.list reads its list. messages reads a caller's messages straight from the server, so
 * the tests can check effects that the screens do not show.
 */
package com.fensanix;

import static com.fensanix.ClassesTest.classesOf;
import static com.fensanix.ClassesTest.list;
import static com.fensanix.ClassesTest.open;
import static com.fensanix.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.entity.QaMessage;
import com.fensanix.entity.QaUser;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.ServiceApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * The student account; its account string is also the title of its request in the teacher's
	 * list.
	 */
	private static final String STUDENT = "13900000013";

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	static String token(String account) {
		return Backend.login(account).token;
	}

	static QaMessage[] messages(String token) {
		return ((MessageListResult) Backend.await(l -> new ServiceApi().RetrieveMessages(token, l)).result).MessageList;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void joinRequestReachesTheAdminWhoAgreesAndTheDotFollows() {
		String student = token(STUDENT);
		// Class 201 is the class named in the message text checked below.
		Backend.await(l -> new ServiceApi().RequestToClass(student, 201, l));
		MainContentActivity main = open("teacher1@example.com", R.id.messageBtn).get();
		View dot = main.findViewById(R.id.tipView);
		Backend.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		ListView list = list(main, R.id.message_list);
		assertEquals(STUDENT, text(list.getChildAt(0), R.id.itemTitle));
		assertEquals("申请加入班级：第一中学1班", text(list.getChildAt(0), R.id.itemDetail));
		list.getChildAt(0).findViewById(R.id.agreeBtn).performClick();
		toast("已同意");
		// Agreeing handles the only unhandled message, so the dot goes away.
		Backend.waitUntil(() -> dot.getVisibility() == View.GONE);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.agreeBtn).getVisibility());
		// The student now belongs to exactly one class.
		assertEquals(1, classesOf(STUDENT).length);

		// Tapping the row opens the sender's details; the intent carries a QaUser whose AutoId is
		// 13.
		list.performItemClick(null, 0, 0);
		Intent sender = shadowOf(main).getNextStartedActivity();
		assertEquals(13, ((QaUser) sender.getSerializableExtra("COM.QASSIT.MEMBER")).AutoId);
	}

	@Test
	public void noticesAreMarkedReadAndTheDotGoesWithTheNextMenu() {
		String student = token(STUDENT), teacher = token("teacher1@example.com");
		Backend.await(l -> new ServiceApi().RequestToClass(student, 201, l));
		// The teacher agrees through the API so that the student receives a notice;
		// messages(teacher)[0] is the request just made.
		Backend.await(l -> new ServiceApi().HandleClassMsg(teacher, messages(teacher)[0].AutoId, true, l));
		MainContentActivity main = open(STUDENT, R.id.classBtn).get();
		View dot = main.findViewById(R.id.tipView);
		Backend.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.messageBtn).performClick();
		// Lets the list load before its first row is read.
		ClassesTest.idle();
		View row = list(main, R.id.message_list).getChildAt(0);
		assertEquals("同意了您的入班申请：第一中学1班", text(row, R.id.itemDetail));
		// A notice has no agree button; only requests and invitations show one.
		assertEquals(View.GONE, row.findViewById(R.id.agreeBtn).getVisibility());
		// Showing the notice marks it handled on the server, but the dot is only updated when
		// another drawer button is clicked.
		Backend.waitUntil(() -> messages(student)[0].IsHandled == 1);
		main.findViewById(R.id.classBtn).performClick();
		Backend.waitUntil(() -> dot.getVisibility() == View.GONE);
	}

	@Test
	public void notificationTapOpensTheMessages() {
		ActivityController<MainContentActivity> main = open("teacher1@example.com", R.id.classBtn);
		// as for a singleTop activity on top: paused, handed the new intent, resumed
		main.pause().newIntent(new Intent(main.get(), MainContentActivity.class)).resume();
		// noMessageView exists only once the messages fragment's view is shown, so it is checked
		// for null first; the teacher has no messages, so the empty view appears.
		Backend.waitUntil(() -> main.get().findViewById(R.id.noMessageView) != null
				&& main.get().findViewById(R.id.noMessageView).getVisibility() == View.VISIBLE);
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessageFragment);
	}

	@Test
	public void refreshReloadsTheMessages() {
		MainContentActivity main = open("teacher1@example.com", R.id.messageBtn).get();
		Backend.waitUntil(() -> main.findViewById(R.id.noMessageView).getVisibility() == View.VISIBLE);
		String student = token(STUDENT);
		Backend.await(l -> new ServiceApi().RequestToClass(student, 201, l));
		// The menu refresh loads the list again, so the request made after opening now shows as
		// one row.
		shadowOf(main).clickMenuItem(R.id.refreshMessage);
		assertEquals(1, list(main, R.id.message_list).getAdapter().getCount());
	}

	@Test
	public void refusedInvitationLeavesTheUserOutTellsTheInviterAndCannotBeHandledAgain() {
		String student = token(STUDENT), teacher = token("teacher1@example.com");
		// The teacher invites person number 20013 into class 201.
		Backend.await(l -> new ServiceApi().InviteUserToClass(teacher, "", "20013", 201, l));
		MainContentActivity main = open(STUDENT, R.id.messageBtn).get();
		View row = list(main, R.id.message_list).getChildAt(0);
		assertEquals("邀请您加入班级：第一中学1班", text(row, R.id.itemDetail));
		row.findViewById(R.id.refuseBtn).performClick();
		toast("已拒绝");
		assertEquals(0, classesOf(STUDENT).length);

		long id = messages(student)[0].AutoId;
		// A second answer to the same message is refused by the server.
		ClassesTest.assertRefused("该消息已处理", Backend.await(l -> new ServiceApi().HandleClassMsg(student, id, true, l)).result);
		QaMessage notice = messages(teacher)[0];
		// The inviter gets a new notice, first in their list, with type 6 and the refusal text.
		assertEquals(6, notice.MsgType);
		assertEquals("拒绝了您的入班邀请：第一中学1班", notice.Content);
	}
}
