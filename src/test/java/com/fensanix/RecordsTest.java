/*
 * Covers the record lists of a class and of an official book, and the service calls behind them,
 * against the stub backend. Static helpers seed records from card-row tables, open the class
 * screen, and wait on lists, dialogs, filters and ticks; the personal record tests reuse several
 * of them. Here records are added through BatchAddRecord with rows named as a card names them. The
 * stub must therefore map each row to a question by the book's row layout, which
 * cardRowsNameTheirQuestionByTheBooksRowLayout checks directly. The screens drill from books to
 * trainings to questions by replacing the list adapter, so the waits compare both adapter identity
 * and row counts.
 */
package com.fensanix;

import static com.fensanix.ClassesTest.idle;
import static com.fensanix.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.RowData;
import com.fensanix.service.ClassRecordListResult;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;
import com.fensanix.stub.StubServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Stub backend of the test; its store's collection is read directly to check what was added to
	 * the personal collection.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/** Question i of training 1 of book 302, as its card rows (1003) name it: page, 章, 题, 小题, 栏. */
	static int[] q(int i) {
		// Four questions per page, starting at page 2: q(1) to q(4) are on page 2, q(5) is on page
		// 3, and q(12) is on page 4.
		return new int[] { 2 + (i - 1) / 4, 1, i, 1, 1 };
	}

	/**
	 * Builds a table for book with one RowData per row: rowNo counts from 1 and parsedRowId from
	 * 100. QNo is the row's numbers with reason appended, so q(1) with reason 8 becomes {2, 1, 1,
	 * 1, 1, 8}.
	 */
	static ParseResultTable table(long book, int reason, int[]... rows) {
		ParseResultTable table = new ParseResultTable();
		table.OPBookId = book;
		table.RowDataList = new RowData[rows.length];
		for (int i = 0; i < rows.length; i++) {
			RowData row = table.RowDataList[i] = new RowData();
			row.rowNo = i + 1;
			row.parsedRowId = 100 + i;
			row.QNo = Arrays.copyOf(rows[i], rows[i].length + 1);
			row.QNo[rows[i].length] = reason;
		}
		return table;
	}

	/**
	 * Logs account in and adds the table, passing every parsedRowId as a row to add. The reply's
	 * Result carries the code and message that the callers check.
	 */
	static Result add(String account, ParseResultTable table) {
		String token = Backend.login(account).token;
		List<Long> ids = new ArrayList<Long>();
		for (RowData row : table.RowDataList)
			ids.add(row.parsedRowId);
		return Backend.await(l -> new ServiceApi().BatchAddRecord(token, 0, table, ids, l)).result;
	}

	static void record(String account, int reason, int... questions) {
		int[][] rows = new int[questions.length][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = questions[i] > 0 ? q(questions[i]) : new int[] { 5, 1, 1, 1, 1 };
		// Fails the test unless the stub accepted every row with result code 0.
		assertEquals(0, add(account, table(302, reason, rows)).ResultCode);
	}

	/** The class records of class 201, opened as a tap on the class opens them. */
	static ClassRecordListActivity classRecords(String account) {
		Backend.signIn(account);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassRecordListActivity.class)
				.putExtra("COM.QASSIT.CLASS", 201L).putExtra("COM.QASSIT.CLASSNAME", "第一中学1班");
		return Robolectric.buildActivity(ClassRecordListActivity.class, intent).setup().get();
	}

	/**
	 * Returns only once the list holds exactly n rows, so n must be the final count of the current
	 * query, not an intermediate one.
	 */
	static ListView rows(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.record_list);
		Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	static void tap(ListView list, int row, int n) {
		// Each drill level sets a new adapter. The wait therefore needs a different adapter object
		// as well as the new count, because a matching count on the old adapter would end it too
		// early.
		ListAdapter before = list.getAdapter();
		list.performItemClick(null, row, 0);
		Backend.waitUntil(() -> list.getAdapter() != before && list.getAdapter().getCount() == n);
	}

	/** Scrolls to the end of the list and stops there. */
	static void scroll(ListView list) {
		// The list's scroll listener is a private AbsListView field, read by reflection. Reporting
		// first row 0 with n of n rows visible puts the last row in view, and the idle state then
		// lets the listener ask for the next page.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		l.onScroll(list, 0, n, n);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String text(ListView list, int row) {
		return ClassesTest.text(list, row, R.id.recordName);
	}

	static Intent next(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static AlertDialog dialog() {
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Calls idle before returning, so callers find the dialog's contents ready.
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Confirms the filter and waits until the screen has the filters again, the new one kept. */
	static void confirm(Activity a, AlertDialog filter) {
		// screenConditionsResult holds the filter the screen last received; a different object
		// after the click shows the confirmed filter came back from the stub.
		Object before = ReflectionHelpers.getField(a, "screenConditionsResult");
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> ReflectionHelpers.getField(a, "screenConditionsResult") != before);
	}

	static void tick(ListView list, int row) {
		// Rows are laid out after the adapter fills, so the wait needs enough child views before
		// the row's check box is clicked.
		Backend.waitUntil(() -> list.getChildCount() > row);
		list.getChildAt(row).findViewById(R.id.recordCheck).performClick();
	}

	@Test
	public void aTeacherDrillsFromBooksToTrainingsToQuestionsPagesOnAndOpensAQuestion() {
		// Twelve questions of training 1 plus a 0 entry make 13 records of one student over two
		// trainings of one book.
		record("student1@example.com", 8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0);
		ClassRecordListActivity a = classRecords("teacher1@example.com");
		ListView list = rows(a, 1);
		assertEquals("八年级数学上册（教与学）", text(list, 0));
		assertEquals("学生 1 人  记录 13 次", ClassesTest.text(list, 0, R.id.recordCounts));
		tap(list, 0, 2);
		assertEquals("训练1", text(list, 0));
		// The training's questions come 10 per page; scrolling loads the last 2, and row 11 is
		// question 12, id 3020012.
		tap(list, 0, 10);
		assertEquals("计算：(a^2)^3 = ____。", text(list, 0));
		scroll(list);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 12);
		list.performItemClick(null, 11, 0);
		Intent detail = next(a, RecordAndMarkDetailActivity.class);
		assertEquals(3020012, ((QaClassRecord) detail.getSerializableExtra("COM.QASSIT.RECORD")).questionId);

		// a page that fails says why and takes the loading label away
		Backend.await(l -> new ServiceApi().Logout(a.getToken(), l));
		scroll(list);
		toast("登录已失效，请重新登录");
		assertEquals(View.GONE, a.findViewById(R.id.RefreshView).getVisibility());
	}

	@Test
	public void aStudentSeesTheClassBooksAndATeacherWithoutRecordsOrBooksIsToldSo() {
		ClassRecordListActivity student = classRecords("student1@example.com");
		// A student of the class sees its two books and no filter button.
		ListView books = rows(student, 2);
		assertEquals("八年级数学期中试卷", ClassesTest.text(books, 1, R.id.bookName));
		assertEquals(View.GONE, student.findViewById(R.id.filter_btn).getVisibility());

		ClassRecordListActivity teacher = classRecords("teacher1@example.com");
		Backend.waitUntil(() -> teacher.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		// Removing both class books leaves the teacher with no books, so the filter button refuses
		// with a toast.
		Backend.await(l -> new ServiceApi().DeleteClassOfficialPractiseBook(teacher.getToken(), 201,
				Arrays.asList(302L, 305L), l));
		ClassRecordListActivity none = classRecords("teacher1@example.com");
		Backend.waitUntil(() -> none.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.filter_btn).performClick();
		toast("请先添加班级书籍！");
	}

	@Test
	public void theFilterQueriesAgainAndIsKeptAsTheBooksFilter() {
		// Student 1 has question 1 with reason 8 and question 2 with reason 4; student 2 has
		// questions 1 and 3 with reason 8.
		record("student1@example.com", 8, 1);
		record("student1@example.com", 4, 2);
		record("student2@example.com", 8, 1, 3);
		ClassRecordListActivity a = classRecords("teacher1@example.com");
		ListView list = rows(a, 1);
		a.findViewById(R.id.filter_btn).performClick();
		AlertDialog filter = dialog();
		// The filter works at question level; ticking select_ee and giving a mark number of 2
		// narrows the list to a single question.
		filter.findViewById(R.id.questionBtn).performClick();
		((CheckBox) filter.findViewById(R.id.select_ee)).setChecked(true);
		((EditText) filter.findViewById(R.id.markNumber)).setText("2");
		confirm(a, filter);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1 && text(list, 0).startsWith("计算：(a^2)^3"));
		// The menu field is private and read by reflection; the collection item shows once a
		// question-level query is on screen.
		Menu menu = ReflectionHelpers.getField(a, "mMenu");
		assertTrue(menu.findItem(R.id.addToPersonalCollection).isVisible());

		// kept as the book's filter, the dialog shows it the next time
		ShadowAlertDialog.reset();
		a.findViewById(R.id.filter_btn).performClick();
		filter = dialog();
		assertTrue(((CheckBox) filter.findViewById(R.id.select_ee)).isChecked());
		assertEquals(Color.WHITE, ((Button) filter.findViewById(R.id.questionBtn)).getCurrentTextColor());

		// the class opens again on the kept filter, its first reply coming before the menu
		ActivityController<ClassRecordListActivity> again = Robolectric.buildActivity(ClassRecordListActivity.class, a.getIntent()).create();
		// Only create runs at first. Waiting here lets the kept filter's reply arrive before
		// start, resume and the menu, which is the order this part checks.
		Backend.waitUntil(() -> ReflectionHelpers.getField(again.get(), "screenConditionsResult") != null);
		again.start().postCreate(null).resume().visible();
		Backend.waitUntil(() -> ReflectionHelpers.getField(again.get(), "mMenu") != null);
		menu = ReflectionHelpers.getField(again.get(), "mMenu");
		assertTrue(menu.findItem(R.id.addToPersonalCollection).isVisible());
	}

	@Test
	public void theQuestionsOfTheQueryGoToThePersonalCollection() {
		record("student1@example.com", 8, 1, 2, 3);
		ClassRecordListActivity a = classRecords("teacher1@example.com");
		ListView list = rows(a, 1);
		// Two taps go from the book to its training and then to its three questions.
		tap(list, 0, 1);
		tap(list, 0, 3);
		shadowOf(a).clickMenuItem(R.id.addToPersonalCollection);
		toast("添加成功 ");
		// The stub's collection gets the three questions, stored under user 1, the teacher's id.
		assertEquals(3, server.store.collection.size());
		assertEquals(1, server.store.collection.get(0).UserId);

		// a query without questions has nothing to add, and the screen says so
		a.findViewById(R.id.filter_btn).performClick();
		AlertDialog filter = dialog();
		filter.findViewById(R.id.questionBtn).performClick();
		((EditText) filter.findViewById(R.id.markNumber)).setText("5");
		confirm(a, filter);
		Backend.waitUntil(() -> a.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		shadowOf(a).clickMenuItem(R.id.addToPersonalCollection);
		toast("没有可加入的试题");
	}

	@Test
	public void theClassMenuOpensItsScreensWithTheirExtras() {
		ClassRecordListActivity a = classRecords("teacher1@example.com");
		Backend.waitUntil(() -> ReflectionHelpers.getField(a, "mMenu") != null);
		shadowOf(a).clickMenuItem(R.id.manageClassBooks);
		// Each menu item starts its screen with class id 201 in the extra that screen reads.
		assertEquals(201, next(a, ClassBooksManageActivity.class).getLongExtra("COM.QASSIT.CLASS", 0));
		shadowOf(a).clickMenuItem(R.id.checkMember);
		assertEquals(201, next(a, MemberListActivity.class).getLongExtra("COM.QASSIT.CLASS", 0));
		// Both items open the card management screen; the use-type extra tells them apart, 1 for
		// cheekPaper and 0 for AnswerCard.
		for (int item : new int[] { R.id.cheekPaper, R.id.AnswerCard }) {
			shadowOf(a).clickMenuItem(item);
			Intent cards = next(a, AnswerCardManagementActivity.class);
			assertEquals(201, cards.getLongExtra("com.fensanix.activity.AnswerCardManagementActivity", 0));
			assertEquals(item == R.id.cheekPaper ? 1 : 0, cards.getIntExtra("com.fensanix.activity.USETYPENUM", -1));
		}
		// Uploading an answer card offers camera or gallery in a dialog. The camera result comes
		// back with no data, so the album screen gets the EXTRA_OUTPUT path together with the
		// class id.
		shadowOf(a).clickMenuItem(R.id.UploadAnswerCard);
		dialog().findViewById(R.id.takePhotoBtn).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent album = next(a, com.fensanix.album.AlbumItemAty.class);
		assertEquals(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
				album.getStringExtra("com.fensanix.PhotoUri"));
		assertEquals(201, album.getLongExtra("com.fensanix.ClassAutoId", 0));
		// a picture that the gallery knows no file of goes on by its own address
		ShadowAlertDialog.reset();
		shadowOf(a).clickMenuItem(R.id.UploadAnswerCard);
		dialog().findViewById(R.id.gallery_btn).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(CardParseTest.galleryPictureWithoutPath()));
		assertEquals("/images/1", next(a, com.fensanix.album.AlbumItemAty.class).getStringExtra("com.fensanix.PhotoUri"));
		shadowOf(a).clickMenuItem(R.id.HelpOfClassRecords);
		// The class records' help passes 5 through the same int extra.
		assertEquals(5, next(a, WebBrowsingActivity.class).getIntExtra("WebBrowsingFragment.USETYPESS", 0));
	}

	/**
	 * Joins the text of the first TextView in each entry of the marks view's first child group;
	 * two entries give two space-separated names.
	 */
	static String who(Activity a, int marks) {
		ViewGroup names = (ViewGroup) ((ViewGroup) a.findViewById(marks)).getChildAt(0);
		String who = "";
		for (int i = 0; i < names.getChildCount(); i++)
			who += ((TextView) ((ViewGroup) names.getChildAt(i)).getChildAt(0)).getText() + " ";
		return who.trim();
	}

	/**
	 * Builds one event with a pointer per x, y pair, the pointer ids being 0, 1 and so on in pair
	 * order.
	 */
	static MotionEvent touch(int action, float... xy) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[p.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aQuestionsDetailsShowItsCountsPictureAndWhoMarkedItAndThePictureZooms() {
		// Reasons are combined as bits, as 8 | 32. Question 1 gets three records from two
		// students, and question 2 gets one record with reason 0.
		record("student1@example.com", 8 | 32, 1);
		record("student1@example.com", 8, 1);
		record("student2@example.com", 4, 1);
		record("student2@example.com", 0, 2);
		ClassRecordListActivity a = classRecords("teacher1@example.com");
		ListView list = rows(a, 1);
		tap(list, 0, 1);
		tap(list, 0, 2);
		list.performItemClick(null, 0, 0);
		Activity d = Robolectric.buildActivity(RecordAndMarkDetailActivity.class,
				next(a, RecordAndMarkDetailActivity.class)).setup().get();
		// Question 1's counts read 2, 3 and 1, in the order StudentCount, QuesCount,
		// RepeatQuesCount.
		assertEquals("2 3 1", BooksTest.texts(d, R.id.StudentCount, R.id.QuesCount, R.id.RepeatQuesCount));
		ImageView picture = (ImageView) d.findViewById(R.id.quesImg);
		// The picture arrives asynchronously, so the wait checks both the drawable type and the
		// width of the loaded bitmap.
		Backend.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 600);
		assertEquals("张三", who(d, R.id.eeMark));
		assertEquals("张三", who(d, R.id.goodProblemMark));
		assertEquals("小李", who(d, R.id.diffMark));
		assertEquals(View.GONE, d.findViewById(R.id.poorProblemView).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.noMemberMarkView).getVisibility());

		// Tapping the picture opens the pager screen showing it.
		picture.performClick();
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, next(d, ImagePagerActivity.class)).setup().get();
		ImageView image = (ImageView) pager.findViewById(R.id.image);
		Backend.waitUntil(() -> image.getDrawable() != null);
		// Pinch: pointer 0 goes down at (100, 100) and pointer 1 at (200, 100), then they move to
		// x 50 and x 250. The gap grows from 100 to 200, so the matrix's x scale, value index 0,
		// becomes 2.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		assertEquals(2, m[0], 0.01);

		// Question 2 was recorded only with reason 0, so its detail shows the no-marks view.
		list.performItemClick(null, 1, 0);
		Activity none = Robolectric.buildActivity(RecordAndMarkDetailActivity.class,
				next(a, RecordAndMarkDetailActivity.class)).setup().get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.noMemberMarkView).getVisibility());
	}

	@Test
	public void aBooksRecordsOverEveryUserDrillPageAndFilter() {
		// Twelve student records and one teacher record of book 302; the editor's view of the book
		// counts both users and 13 records.
		record("student1@example.com", 8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		record("teacher1@example.com", 4, 12);
		Backend.signIn("editor1@example.com");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficialPractiseBookDetailActivity.class)
				.putExtra("COM.QASSIT.BOOK", 302L).putExtra("COM.QASSIT.BOOKNAME", "八年级数学上册（教与学）");
		OfficialPractiseBookDetailActivity a = Robolectric.buildActivity(OfficialPractiseBookDetailActivity.class, intent).setup().get();
		ListView list = rows(a, 1);
		assertEquals("用户 2 人  记录 13 次", ClassesTest.text(list, 0, R.id.recordCounts));
		// Drills to the training's questions; the 10-row page grows to 12 on scroll.
		tap(list, 0, 1);
		tap(list, 0, 10);
		scroll(list);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 12);

		a.findViewById(R.id.filter_btn).performClick();
		AlertDialog filter = dialog();
		filter.findViewById(R.id.questionBtn).performClick();
		((CheckBox) filter.findViewById(R.id.select_diff)).setChecked(true);
		confirm(a, filter);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1 && text(list, 0).startsWith("下列从左到右"));
		ShadowAlertDialog.reset();
		a.findViewById(R.id.filter_btn).performClick();
		assertTrue(((CheckBox) dialog().findViewById(R.id.select_diff)).isChecked());

		// its practise book, on a phone with no app that opens a PDF
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.showExportQuestionsMethodDialog();
		dialog().findViewById(R.id.exportAllBtn).performClick();
		confirmOpening();
		toast("没有可以打开PDF文件的应用");

		Backend.await(l -> new ServiceApi().Logout(a.getToken(), l));
		scroll(list);
		toast("登录已失效，请重新登录");
		assertEquals(View.GONE, a.findViewById(R.id.RefreshView).getVisibility());
	}

	static void confirmOpening() {
		// Waits for the dialog offering to open the generated practise book and confirms it. The
		// reset afterwards makes the next call wait for a newer dialog.
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "个人练习册生成完毕，是否打开？"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.reset();
	}

	/** Confirms the offer to open the practise book; the number of entries of the PDF it opens. */
	static int opened(Activity a) throws Exception {
		confirmOpening();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		// Counts the XObject names in every page's resources; the tests read this count as the
		// number of exported entries.
		int entries = 0;
		try (PDDocument pdf = Loader.loadPDF(new File(view.getData().getPath()))) {
			for (PDPage page : pdf.getPages())
				for (Object image : page.getResources().getXObjectNames())
					entries++;
		}
		return entries;
	}

	@Test
	public void practiseBooksOfTickedTrainingsAllOrTickedQuestionsArePdfs() throws Exception {
		// Records 1, 2, 3 and a 0 entry give one book with two trainings.
		record("student1@example.com", 8, 1, 2, 3, 0);
		ClassRecordListActivity a = classRecords("teacher1@example.com");
		ListView list = rows(a, 1);
		tap(list, 0, 2);
		// With training 0 ticked, the export opens at once, with no method button clicked, and
		// holds the training's three questions.
		tick(list, 0);
		a.showExportQuestionsMethodDialog();
		assertEquals(3, opened(a));

		// Inside the training, ticking row 1 exports one question, and exporting all gives three.
		tap(list, 0, 3);
		tick(list, 1);
		a.showExportQuestionsMethodDialog();
		dialog().findViewById(R.id.exportSelectedbtn).performClick();
		assertEquals(1, opened(a));
		a.showExportQuestionsMethodDialog();
		dialog().findViewById(R.id.exportAllBtn).performClick();
		assertEquals(3, opened(a));
	}

	@Test
	public void cardRowsNameTheirQuestionByTheBooksRowLayout() {
		String s = "student1@example.com";
		// page 6 of 302 holds question 1 of chapter 二 in trainings 3 and 4
		assertEquals("第1行对应多道试题，请先选择", add(s, table(302, 8, new int[] { 6, 2, 1, 1, 1 })).Message);
		// q(1) is accepted, but question 9 of chapter 2 on page 6 is not found, so the message
		// names row 2.
		assertEquals("第2行找不到对应的试题", add(s, table(302, 8, q(1), new int[] { 6, 2, 9, 1, 1 })).Message);
		// A row of five zeros is refused as having no question number.
		assertEquals("第1行没有题号", add(s, table(302, 8, new int[5])).Message);
		// Setting questionId picks one of the questions the page-6 row matches, so the same row is
		// then accepted.
		ParseResultTable picked = table(302, 8, new int[] { 6, 2, 1, 1, 1 });
		picked.RowDataList[0].questionId = 3020018;
		assertEquals(0, add(s, picked).ResultCode);
		// 1001: page 章 题 栏; 1004: page 单元 章节 题 小题 栏; 1007: page 题 栏
		assertEquals(0, add(s, table(301, 8, new int[] { 2, 1, 4, 2 })).ResultCode);
		assertEquals(0, add(s, table(303, 8, new int[] { 1, 1, 1, 1, 2, 1 })).ResultCode);
		assertEquals(0, add(s, table(304, 8, new int[] { 2, 5, 2 })).ResultCode);

		// a card's tables: only the ticked rows that name one question
		ParseResultTable card = table(302, 8, q(1), q(2), new int[] { 6, 2, 1, 1, 1 });
		// Rows 0 and 2 are ticked, and row 2 is the ambiguous page-6 row, so only q(1) is added.
		// The second table, of book 0, adds nothing. The four earlier accepted adds plus this one
		// make 5.
		card.RowDataList[0].rowIsChecked = card.RowDataList[2].rowIsChecked = true;
		String token = Backend.login(s).token;
		assertEquals(0, Backend.await(l -> new ServiceApi().BatchAddAllRecord(token, 0,
				new ParseResultTable[] { card, table(0, 8, q(3)) }, 0, 0, 0, null, l)).result.ResultCode);
		assertEquals(5, Backend.login(s).RecordCount);
	}

	/** The question ids of class 201's question rows of book 302, sorted by 错题 count, most first. */
	static String questions(String token, int reason, long[] marks, long students) {
		// Queries page 1 of class 201's question rows of book 302, sorted on element 2 by the
		// reason-8 count, descending, with marks and students passed on as given. Each row prints
		// as its question id mod 100, so 3020012 gives 12.
		QueryRecordCondition c = new QueryRecordCondition();
		c.bookId = 302;
		c.pageNo = 1;
		c.reason = reason;
		SortManner sort = new SortManner();
		sort.sortEle = 2;
		sort.reasonValue = 8;
		sort.descended = 1;
		ClassRecordListResult r = (ClassRecordListResult) Backend.await(l -> new ServiceApi()
				.QueryClassRecordList(token, 201, c, sort, marks, 0, students, l)).result;
		String ids = "";
		for (QaClassRecord row : r.ClassRecordList)
			ids += row.questionId % 100 + " ";
		return ids.trim();
	}

	@Test
	public void questionRowsCountFilterAndSortTheMarks() {
		// Reason-8 counts are 2 for question 2 and 1 each for questions 1 and 3, so the plain
		// query reads 2 1 3. students = 2 keeps the questions both students recorded, 2 and 3.
		// Reason 4 keeps the questions with a reason-4 record, 2 and 3.
		record("student1@example.com", 8, 1);
		record("student1@example.com", 8 | 4, 2);
		record("student1@example.com", 4, 3);
		record("student2@example.com", 8, 2, 3);
		String token = Backend.login("teacher1@example.com").token;
		assertEquals("2 1 3", questions(token, 0, new long[6], 0));
		assertEquals("2", questions(token, 0, new long[] { 0, 0, 0, 2, 0, 0 }, 0));
		assertEquals("2 3", questions(token, 0, new long[6], 2));
		assertEquals("2 3", questions(token, 4, new long[6], 0));
	}
}
