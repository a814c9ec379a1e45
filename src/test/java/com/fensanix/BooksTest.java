/*
 * Robolectric tests of the book screens: the practise-book list on the main screen with its filter
 * dialog, the editor's list of all official books, the book and paper detail screens, and the
 * class-books screen where books are ticked, removed and added. Each test resets the stub server
 * to its seed, signs in a seeded account and drives the screens through Robolectric shadows. Lists
 * are checked by the space-separated book ids in their adapters, so the expected strings follow
 * the seeded data. The static helpers here, together with ClassesTest's list, next, toast and
 * idle, are shared with other test classes.
 */
package com.fensanix;

import static com.fensanix.ClassesTest.list;
import static com.fensanix.ClassesTest.next;
import static com.fensanix.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.ServiceApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {
	@Before
	public void setUp() throws Exception {
		// Resetting before every test keeps books that one test added or removed out of the next
		// one.
		Backend.start();
	}

	/** The class's books screen, opened as the class menu's manageClassBooks opens it. */
	static ActivityController<ClassBooksManageActivity> manage(String account, long classId) {
		// The login is saved before the screen is built, since the screen is created with whatever
		// login is saved at that moment.
		Backend.signIn(account);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassBooksManageActivity.class)
				.putExtra("COM.QASSIT.CLASS", classId);
		// setup() runs create, start and resume, so the screen starts fetching the class's books
		// straight away. The class id travels in the COM.QASSIT.CLASS extra.
		return Robolectric.buildActivity(ClassBooksManageActivity.class, intent).setup();
	}

	/** The book ids a list shows. */
	static String ids(ListView list) {
		// Reads the adapter, not the row views, so rows not yet laid out count too. For example,
		// books 302 and 305 give "302 305", and an empty adapter gives "".
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids += ((OfficialPractiseBook) list.getAdapter().getItem(i)).bookId + " ";
		return ids.trim();
	}

	/** Opens the filter dialog with the menu item, picks position in one spinner and confirms. */
	static void filter(Activity a, int item, int spinner, int position) {
		shadowOf(a).clickMenuItem(item);
		// The dialog opened by the menu item is the latest AlertDialog. The idle after
		// setSelection lets the spinner's listener run before OK is pressed, and the one after
		// lets the list reload.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(spinner)).setSelection(position);
		ClassesTest.idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ClassesTest.idle();
	}

	static void tick(ListView list, int row) {
		// getChildAt sees only rows that have been laid out, so the test waits for the row's view
		// before clicking its check box.
		Backend.waitUntil(() -> list.getChildCount() > row);
		list.getChildAt(row).findViewById(R.id.bookCheck).performClick();
	}

	static String texts(Activity a, int... ids) {
		// Joins the texts of the given views in order, separated by spaces; trim drops the
		// trailing space.
		String texts = "";
		for (int id : ids)
			texts += ((TextView) a.findViewById(id)).getText() + " ";
		return texts.trim();
	}

	@Test
	public void practiseBooksAreTheBooksOfMyClassesAndTheFilterNarrowsThem() {
		String token = Backend.login("teacher1@example.com").token;
		// The teacher first adds books 303 and 304 to class 201, so the student's list shows them
		// beside 302.
		Backend.await(l -> new ServiceApi().AddToClassOfficialPractiseBook(token, 201, Arrays.asList(303L, 304L), l));
		Backend.signIn("student1@example.com");
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Backend.waitForUser(main);
		main.findViewById(R.id.PractiseBookBtn).performClick();
		ClassesTest.idle();
		ListView list = list(main, R.id.message_list);
		// the class's paper (305) is no practise book
		assertEquals("302 303 304", ids(list));
		assertEquals("八年级数学上册（教与学）", ClassesTest.text(list, 0, R.id.bookName));

		// Filters stack: grade position 2 narrows "302 303 304" to "302 303", and subject position
		// 2 then leaves only 303.
		filter(main, R.id.BookFilter, R.id.book_grade_spinner, 2);
		assertEquals("302 303", ids(list));
		filter(main, R.id.BookFilter, R.id.book_subject_spinner, 2);
		assertEquals("303", ids(list));
		list.performItemClick(null, 0, 0);
		// Tapping a book starts its screen with the whole OfficialPractiseBook as a serializable
		// extra.
		Intent book = shadowOf(main).getNextStartedActivity();
		assertEquals(303, ((OfficialPractiseBook) book.getSerializableExtra("COM.OFFICIAL.BOOK")).bookId);
	}

	@Test
	public void editorStartsOnEveryOfficialBookAndATapOpensItsRecords() {
		Backend.signIn("editor1@example.com");
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Backend.waitForUser(main);
		ListView list = list(main, R.id.message_list);
		// The editor's first view lists all five seeded books, the paper 305 among them, and its
		// rows hide the check box.
		assertEquals("301 302 303 304 305", ids(list));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.bookCheck).getVisibility());
		// Position 4 is book 305. Its records screen receives the id and the name as separate
		// extras.
		list.performItemClick(null, 4, 0);
		Intent records = shadowOf(main).getNextStartedActivity();
		assertEquals(OfficialPractiseBookDetailActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(305, records.getLongExtra("COM.QASSIT.BOOK", 0));
		assertEquals("八年级数学期中试卷", records.getStringExtra("COM.QASSIT.BOOKNAME"));
	}

	@Test
	public void bookDetailsShowTheBookAndItsPicturesAndTheAnswerCardDownloads() throws Exception {
		ClassBooksManageActivity manage = manage("teacher1@example.com", 201).get();
		// Position 0 of class 201's list is book 302, whose details are checked below.
		list(manage, R.id.message_list).performItemClick(null, 0, 0);
		OfficialPractiseBookInfoActivity book = next(manage, OfficialPractiseBookInfoActivity.class);
		assertEquals("八年级数学上册（教与学） 100201 陈立 数学 第一学期 新知教育出版社 2023-7-1",
				texts(book, R.id.bookNameView, R.id.bookNoView, R.id.AuthorNameView, R.id.SubjectName,
						R.id.TermName, R.id.PublisherNameView, R.id.PublishTimeView));
		for (int id : new int[] { R.id.CoverPicView, R.id.BackPicView }) {
			ImageView picture = (ImageView) book.findViewById(id);
			// the server's 120-pixel picture, not the 48-pixel ic_nopic
			Backend.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120);
		}

		shadowOf(book).clickMenuItem(R.id.downloadCardPic);
		// The downloaded card is saved as card plus the book number, card100201.png, in the
		// tijingling folder of external storage, and the toast names that folder.
		File dir = new File(Environment.getExternalStorageDirectory(), "tijingling");
		toast("下载成功,已保存至" + dir.getAbsolutePath() + "目录下");
		assertEquals(600, ImageIO.read(new File(dir, "card100201.png")).getWidth());
	}

	@Test
	public void aPaperShowsItsTotalScoreInPlaceOfPublisherTimeAndPictures() {
		ClassBooksManageActivity manage = manage("teacher1@example.com", 201).get();
		// Position 1 is the paper 305. The publisher label becomes the total-score label, and the
		// publisher field holds the score.
		list(manage, R.id.message_list).performItemClick(null, 1, 0);
		OfficialPractiseBookInfoActivity paper = next(manage, OfficialPractiseBookInfoActivity.class);
		assertEquals("八年级数学期中试卷 总分 100", texts(paper, R.id.bookNameView, R.id.PublisherNameOrScore, R.id.PublisherNameView));
		for (int id : new int[] { R.id.PublishTimeLinearLay, R.id.CoverPicLinearLay, R.id.BackPicLinearLay })
			assertEquals(View.GONE, paper.findViewById(id).getVisibility());
	}

	@Test
	public void classBooksTickAndRemoveAndBackAsksTheClassRecordsToReload() {
		ClassBooksManageActivity manage = manage("teacher1@example.com", 201).get();
		ListView list = list(manage, R.id.message_list);
		assertEquals("302 305", ids(list));
		// With nothing ticked, removing only shows a prompt and sends nothing.
		shadowOf(manage).clickMenuItem(R.id.deleteClassBook);
		toast("请先选择要移除的书籍！");
		tick(list, 0);
		tick(list, 1);
		shadowOf(manage).clickMenuItem(R.id.deleteClassBook);
		toast("移除成功");
		// Removing both books empties the list, so the empty-list view appears. A further remove
		// then reports that there are no books.
		Backend.waitUntil(() -> manage.findViewById(R.id.noMessageView).getVisibility() == View.VISIBLE);
		shadowOf(manage).clickMenuItem(R.id.deleteClassBook);
		toast("暂无书籍");

		// The static flag is cleared first, so the assertion shows that going home set it, not an
		// earlier test.
		ClassRecordListActivity.ReFresh = false;
		shadowOf(manage).clickMenuItem(android.R.id.home);
		assertTrue(ClassRecordListActivity.ReFresh);
		assertTrue(manage.isFinishing());
	}

	@Test
	public void aMemberWhoIsNoAdminCannotRemoveTheClassBooks() {
		// The student is a member of class 201 but not its admin, so the server refuses the
		// removal and the screen shows the failure toast.
		ActivityController<ClassBooksManageActivity> member = manage("student1@example.com", 201);
		ListView list = list(member.get(), R.id.message_list);
		tick(list, 0);
		shadowOf(member.get()).clickMenuItem(R.id.deleteClassBook);
		toast("移除失败");
		// The old adapter is kept so the wait can tell when pause and resume have reloaded the
		// list. The reload still shows both books, which shows nothing was removed.
		ListAdapter before = list.getAdapter();
		member.pause().resume();
		Backend.waitUntil(() -> list.getAdapter() != before);
		assertEquals("302 305", ids(list));
	}

	@Test
	public void booksAddedFromTheFilteredListAppearInTheClassBooks() {
		ActivityController<ClassBooksManageActivity> manage = manage("teacher1@example.com", 201);
		list(manage.get(), R.id.message_list);
		shadowOf(manage.get()).clickMenuItem(R.id.addClassBook);
		AddClassBookActivity add = next(manage.get(), AddClassBookActivity.class);
		ListView books = list(add, R.id.message_list);
		// The add screen offers only books not already in class 201. With 302 and 305 already
		// there, that leaves 301, 303 and 304. Series position 1 then keeps 301 and 304.
		assertEquals("301 303 304", ids(books));
		filter(add, R.id.BookFilter_add, R.id.book_series_spinner, 1);
		assertEquals("301 304", ids(books));
		shadowOf(add).clickMenuItem(R.id.addClassBook);
		toast("请先选择要添加的书籍！");
		tick(books, 0);
		tick(books, 1);
		shadowOf(add).clickMenuItem(R.id.addClassBook);
		toast("添加成功");
		// A successful add closes the add screen.
		assertTrue(add.isFinishing());

		manage.pause().resume();
		// After resume the manage list reloads, with the new books after the existing ones: "302
		// 305 301 304".
		Backend.waitUntil(() -> "302 305 301 304".equals(ids((ListView) manage.get().findViewById(R.id.message_list))));
	}
}
