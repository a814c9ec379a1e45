/*
 * Tests the personal record list that the main screen shows as its first view, against the stub
 * backend. Records are seeded either through RecordsTest.record or by parsing and submitting a
 * card. The tests check ordering, paging, hand entry and its validation, deletion, adding to the
 * personal collection, PDF export, help, and the list of historic card pictures. Each screen is
 * built only after Backend.signIn for its account. Waits on list counts, view visibility and
 * toasts follow the asynchronous replies of the service.
 */
package com.fensanix;

import static com.fensanix.ClassesTest.idle;
import static com.fensanix.ClassesTest.toast;
import static com.fensanix.RecordsTest.dialog;
import static com.fensanix.RecordsTest.record;
import static com.fensanix.RecordsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.view.QuesCardReasonWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersonalRecordsTest {
	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** The main screen of account on its first view, the personal records. */
	static ActivityController<MainContentActivity> main(String account) {
		Backend.signIn(account);
		ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
		// Returns only once the screen has loaded the signed-in user, so callers start from a
		// filled screen.
		Backend.waitForUser(main.get());
		return main;
	}

	/** The question ids (less book 302's 3020000) of the list's rows. */
	static String ids(ListView list) {
		// Question ids of book 302 are 3020000 plus the question number, so id 3020012 prints as
		// 12. Rows are joined with spaces, and the trailing space is trimmed.
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids += ((QaClassRecord) list.getAdapter().getItem(i)).questionId - 3020000 + " ";
		return ids.trim();
	}

	@Test
	public void myRecordsShowNewestFirstAndPageOnAndNoneShowsTheEmptyText() {
		MainContentActivity none = main("student2@example.com").get();
		// The second student account has no records, so the empty-list text shows.
		Backend.waitUntil(() -> none.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);

		// Twelve questions go to the first student and one to the teacher; the teacher's record
		// must not appear in the student's list.
		record("student1@example.com", 8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		record("teacher1@example.com", 8, 1);
		MainContentActivity main = main("student1@example.com").get();
		// The first page holds 10 rows, newest first, so records 12 down to 3 show.
		ListView list = rows(main, 10);
		assertEquals(View.GONE, main.findViewById(R.id.noReocrdView).getVisibility());
		assertEquals("12 11 10 9 8 7 6 5 4 3", ids(list));
		assertEquals("记录 1 次  重复 0 次", ClassesTest.text(list, 0, R.id.recordCounts));
		// The first scroll to the end loads the remaining 2 rows. A second scroll finds nothing
		// more and says so by toast.
		RecordsTest.scroll(list);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 12);
		RecordsTest.scroll(list);
		toast("没有更多的内容");
	}

	@Test
	public void theListReloadsAfterACardWasParsedAndSubmitted() throws Exception {
		ActivityController<MainContentActivity> main = main("student1@example.com");
		// The list starts empty, before the card is submitted.
		ListView list = rows(main.get(), 0);
		ActivityController<CardPicParseUnionActivity> controller = CardParseTest.upload(2048, 1536, true);
		CardPicParseUnionActivity card = controller.get();
		CardParseTest.typeBookNo(card, "100201");
		submitRow(card, 2, 1, 1, 1, 1);
		// The main screen is paused, the card screen destroyed and the main screen resumed. The
		// list then queries again and picks up the submitted row, question 1.
		main.pause();
		controller.pause().stop().destroy();
		main.resume();
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("1", ids(list));
	}

	/** Types row 1 of the card's page, ticks it and submits the page. */
	static void submitRow(CardPicParseUnionActivity card, int page, int chapter, int question, int part, int column) {
		// Fills the row's fields in the order page, chapter, question, part, column. The row's
		// tick toggle may not be visible at once, so the wait comes before the click.
		CardParseTest.fill(CardParseTest.row(card, R.id.QuesCardRow_01), page, chapter, question, part, column);
		View toggle = card.findViewById(R.id.row_Toggle_01);
		Backend.waitUntil(() -> toggle.getVisibility() == View.VISIBLE);
		toggle.performClick();
		shadowOf(card).clickMenuItem(R.id.addParseResult);
		// The tip names area 1 as added once the stub has accepted the submission.
		Backend.waitUntil(() -> "第1区添加成功".equals(CardParseTest.text(card, R.id.informationTip)));
	}

	/** The record list menu's addRecord, typed in and confirmed. */
	static void addByHand(MainContentActivity main, String bookNo, String page, String nums) {
		shadowOf(main).clickMenuItem(R.id.addRecord);
		// The add-record dialog: its three fields take the book number, the page and the
		// space-separated numbers after the page.
		android.app.AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.bookNoText)).setText(bookNo);
		((EditText) d.findViewById(R.id.pageNumText)).setText(page);
		((EditText) d.findViewById(R.id.quesNumText)).setText(nums);
		((QuesCardReasonWidget) d.findViewById(R.id.reasonView)).getChildAt(3).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aRecordAddedByHandIsStoredAndShown() {
		MainContentActivity main = main("student1@example.com").get();
		ListView list = rows(main, 0);
		// For book 100201 the numbers after the page are chapter, question, part and column. So
		// page 3 with "1 6 1 1" matches q(6) = {3, 1, 6, 1, 1} and lists as question 6.
		addByHand(main, "100201", "3", "1 6 1 1");
		toast("添加成功");
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("6", ids(list));
	}

	@Test
	public void handAddedNumbersAreCheckedAgainstTheBooksRows() {
		MainContentActivity main = main("student1@example.com").get();
		rows(main, 0);
		// Checked in order: an unknown book number, question 9 not on page 2 (q(9) lies on page
		// 4), and an empty page and number list.
		addByHand(main, "999999", "2", "1 1 1 1");
		toast("该书籍编号不存在");
		addByHand(main, "100201", "2", "1 9 1 1");
		toast("找不到对应的试题");
		addByHand(main, "100201", "", "");
		toast("没有题号");
		// book 301's rows (1001) hold 章节, 题 and 栏 after the page
		addByHand(main, "100101", "1", "1 1 1");
		toast("添加成功");
	}

	@Test
	public void tickedRecordsAreDeletedAndNothingTickedSaysSo() {
		record("student1@example.com", 8, 1, 2, 3);
		MainContentActivity main = main("student1@example.com").get();
		ListView list = rows(main, 3);
		// With nothing ticked, deleting only shows a toast.
		shadowOf(main).clickMenuItem(R.id.batchDeletedRecord);
		toast("请先选择若干试题记录");
		// The list reads 3 2 1; ticking row 1 and confirming deletes question 2, leaving 3 1.
		RecordsTest.tick(list, 1);
		shadowOf(main).clickMenuItem(R.id.batchDeletedRecord);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		Backend.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("3 1", ids(list));
	}

	@Test
	public void allMyRecordsGoToThePersonalCollection() {
		record("student1@example.com", 8, 1, 2, 3);
		// The teacher's record stays out, so the collection ends with only the student's three
		// questions.
		record("teacher1@example.com", 8, 4);
		MainContentActivity main = main("student1@example.com").get();
		rows(main, 3);
		shadowOf(main).clickMenuItem(R.id.addToPersonalCollection);
		toast("添加成功");
		// The template's questions are read back through the service to count what was added.
		String token = main.getToken();
		assertEquals(3, ((QuestionPaperResult) Backend.await(l -> new ServiceApi()
				.QueryCurrentPaperTemplateQuestion(token, 0, 0, 0, l)).result).QuestionList.length);
	}

	@Test
	public void allOrTheTickedRecordsExportAsAPractiseBookToOpen() throws Exception {
		record("student1@example.com", 8, 1, 2, 3);
		MainContentActivity main = main("student1@example.com").get();
		ListView list = rows(main, 3);
		// Exporting the ticked records with none ticked is refused. Exporting all opens a PDF with
		// three entries, and after row 0 is ticked the ticked export has one.
		shadowOf(main).clickMenuItem(R.id.exportDoc);
		dialog().findViewById(R.id.exportSelectedbtn).performClick();
		toast("请先选择若干试题记录");
		shadowOf(main).clickMenuItem(R.id.exportDoc);
		dialog().findViewById(R.id.exportAllBtn).performClick();
		assertEquals(3, RecordsTest.opened(main));
		RecordsTest.tick(list, 0);
		shadowOf(main).clickMenuItem(R.id.exportDoc);
		dialog().findViewById(R.id.exportSelectedbtn).performClick();
		assertEquals(1, RecordsTest.opened(main));
	}

	@Test
	public void helpOpensThePersonalRecordsPage() {
		MainContentActivity main = main("student1@example.com").get();
		shadowOf(main).clickMenuItem(R.id.helpOfPersonRecords);
		Intent help = shadowOf(main).getNextStartedActivity();
		// The help screen learns which page to show from an int extra; this menu passes 2.
		assertEquals(2, help.getIntExtra("WebBrowsingFragment.USETYPESS", 0));
	}

	@Test
	public void historicCardPicturesOpenTheirResultToCorrectAndSubmit() throws Exception {
		MainContentActivity none = main("student2@example.com").get();
		// The second student starts with no historic pictures, so the empty view shows.
		none.findViewById(R.id.HistoricCardPicsBtn).performClick();
		idle();
		Backend.waitUntil(() -> none.findViewById(R.id.noCardPicView).getVisibility() == View.VISIBLE);
		// a page whose book number was never confirmed has no result to open
		ActivityController<CardPicParseUnionActivity> unparsed = CardParseTest.upload(2048, 1536, true);
		// The upload stops at asking for the book number, which is never typed here.
		Backend.waitUntil(() -> "请确认书籍编号".equals(CardParseTest.text(unparsed.get(), R.id.waitView)));
		// Destroying the screen at that point leaves the uploaded picture with no parse result.
		unparsed.pause().stop().destroy();
		MainContentActivity one = main("student2@example.com").get();
		one.findViewById(R.id.HistoricCardPicsBtn).performClick();
		idle();
		// Tapping that picture is refused by toast, because it has no result.
		ClassesTest.list(one, R.id.card_pic_list).performItemClick(null, 0, 0);
		toast("该记录卡尚未解析");

		// The first student uploads a page and types its book number, so this picture has a
		// result.
		Backend.signIn("student1@example.com");
		ActivityController<CardPicParseUnionActivity> upload = CardParseTest.upload(2048, 1536, true);
		CardParseTest.typeBookNo(upload.get(), "100201");
		upload.pause().stop().destroy();
		MainContentActivity main = main("student1@example.com").get();
		main.findViewById(R.id.HistoricCardPicsBtn).performClick();
		idle();
		ListView pics = ClassesTest.list(main, R.id.card_pic_list);
		// Only the first student's own upload is listed.
		assertEquals(1, pics.getAdapter().getCount());
		// The list's first child view is the ImageView of its only row.
		ImageView picture = (ImageView) pics.getChildAt(0);
		// the uploaded page, not the 48-pixel ic_nopic
		Backend.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 48);

		// Drops earlier started intents, so the peek below sees only the one this tap starts.
		shadowOf(main).clearNextStartedActivities();
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		Backend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = RecordsTest.next(main, CardPicParseUnionActivity.class);
		// The tap sets the card screen's static result-mode flag and passes the stored parse
		// result as a serializable extra.
		assertTrue(CardPicParseUnionActivity.PicResultMode);
		assertTrue(intent.getSerializableExtra(CardPicParseUnionActivity.PARSE_RESULT) instanceof CardPicParseResult);
		ActivityController<CardPicParseUnionActivity> card = Robolectric.buildActivity(CardPicParseUnionActivity.class, intent).setup();
		// The stored result opens on the first of its five pages.
		assertEquals("第1页\r共5页", CardParseTest.text(card.get(), R.id.pageView));
		submitRow(card.get(), 2, 1, 1, 1, 1);
		// Submitting row 1 adds one record, question 1.
		assertEquals("1", CardParseTest.records("student1@example.com", 0));
		card.pause().stop().destroy();

		// opened again, the card shows what was typed and submitted
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		Backend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		card = Robolectric.buildActivity(CardPicParseUnionActivity.class, RecordsTest.next(main, CardPicParseUnionActivity.class)).setup();
		// Reopened, the first field of row 1 holds the page number 2 that submitRow typed.
		assertEquals("2", CardParseTest.row(card.get(), R.id.QuesCardRow_01).QNoText[0].textControl.getText().toString());
		card.pause().stop().destroy();
	}
}
