/*
 * Robolectric tests of the answer-card photo flow. A card or blank-sheet photo is drawn with
 * java.awt at the path the camera intent asks for, then delivered back to the main screen, which
 * opens the card screen. Each test then confirms the book number, checks the parsed page, turns
 * pages, retakes a picture from the gallery or fills and submits rows. Results are checked on the
 * screen, through ServiceApi queries and in the stub server's store. setUp signs the student in
 * and keeps its token and the server. The static mainScreen links upload() to the test that
 * returns to the record list.
 */
package com.fensanix;

import static com.fensanix.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.service.ClassRecordListResult;
import com.fensanix.service.HistoricCardPicsResult;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;
import com.fensanix.stub.StubServer;
import com.fensanix.view.QuesCardBookNoWidget;
import com.fensanix.view.QuesCardRowLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CardParseTest {
	private String token;
	/**
	 * Kept so a test can read the stub's stored records directly, beyond what ServiceApi returns.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		token = Backend.signIn("student1@example.com").token;
	}

	/** A photo of a record card (a frame and the book-number boxes), or of a blank sheet. */
	static void photo(String path, int width, int height, boolean card) throws Exception {
		// The card is drawn in a 600×848 layout scaled to the requested size. For 2048×1536 that
		// is a scale of about 3.41 across and 1.81 down. With card false the image is a plain
		// white sheet.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width, height);
		if (card) {
			g.scale(width / 600.0, height / 848.0);
			g.setColor(java.awt.Color.BLACK);
			g.setStroke(new BasicStroke(3));
			g.drawRect(20, 20, 560, 808);
			for (int i = 0; i < 6; i++)
				g.drawRect(40 + i * 40, 40, 32, 40);
		}
		g.dispose();
		// The camera's output path may name a folder that does not exist yet, so it is created
		// before writing.
		new File(path).getParentFile().mkdirs();
		ImageIO.write(img, "png", new File(path));
	}

	/** A gallery picture whose provider knows no file for it (no row), as a picture kept online. */
	static Uri galleryPictureWithoutPath() {
		// The provider's query returns a cursor with the requested columns but no rows, so a
		// lookup of the picture's file path finds nothing. getType still reports a PNG, and the
		// other operations do nothing.
		ShadowContentResolver.registerProviderInternal("gallery.online", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return new MatrixCursor(projection);
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return Uri.parse("content://gallery.online/images/1");
	}

	/** The main screen of the last upload, on the personal record list. */
	static ActivityController<MainContentActivity> mainScreen;

	/** The record list menu's "card", the camera's photo: the card screen it opens. */
	static ActivityController<CardPicParseUnionActivity> upload(int width, int height, boolean card) throws Exception {
		// The flow mirrors the user: the menu's card item, then the take-photo button, then the
		// camera intent. The test writes the photo to the intent's EXTRA_OUTPUT path and returns
		// RESULT_OK with no data, since the picture is already at that path.
		mainScreen = Robolectric.buildActivity(MainContentActivity.class).setup();
		MainContentActivity main = mainScreen.get();
		Backend.waitForUser(main);
		shadowOf(main).clickMenuItem(R.id.card);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.takePhotoBtn).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(out.getPath(), width, height, card);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent parse = shadowOf(main).getNextStartedActivity();
		assertTrue(CardPicParseUnionActivity.UploadPicMode);
		assertEquals(out, parse.getParcelableExtra(CardPicParseUnionActivity.PHOTO_URI));
		// Robolectric only records the started intent, so the card screen is built from it here.
		return Robolectric.buildActivity(CardPicParseUnionActivity.class, parse).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the book-number dialog, types bookNo and confirms. */
	static void typeBookNo(CardPicParseUnionActivity card, String bookNo) {
		// Waits for the prompt to ask for the book number, then puts one digit in each box of the
		// dialog, so bookNo must not be longer than the widget's boxes. After OK, the wait ends
		// when the parsed panel is visible.
		Backend.waitUntil(() -> "请确认书籍编号".equals(text(card, R.id.waitView)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认书籍编号", shadowOf(dialog).getTitle());
		QuesCardBookNoWidget digits = (QuesCardBookNoWidget) dialog.findViewById(R.id.Modify_BookNo);
		for (int i = 0; i < bookNo.length(); i++)
			digits.bookNum_txt[i].setText(bookNo.substring(i, i + 1));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> card.findViewById(R.id.cardPicParseAfter).getVisibility() == View.VISIBLE);
	}

	/** A card of book 302 (八年级数学上册, rows of version 1003), parsed and shown. */
	ActivityController<CardPicParseUnionActivity> parsed() throws Exception {
		// 2048×1536 is 3,145,728 pixels, just over the three-million threshold that the refusal
		// test goes below.
		ActivityController<CardPicParseUnionActivity> card = upload(2048, 1536, true);
		typeBookNo(card.get(), "100201");
		return card;
	}

	@Test
	public void uploadAsksForTheBookNumberThenShowsTheParsedPage() throws Exception {
		CardPicParseUnionActivity card = parsed().get();
		// Page 1 of 5, with the two parts joined by a carriage return.
		assertEquals("第1页\r共5页", text(card, R.id.pageView));
		QuesCardBookNoWidget bookNo = (QuesCardBookNoWidget) card.findViewById(R.id.Table_BookNo);
		assertEquals(100201, bookNo.getBookNo());
		// the person number was not read: the user's own stands in
		String person = "";
		for (int id : new int[] { R.id.personNum_txt_01, R.id.personNum_txt_02, R.id.personNum_txt_03,
				R.id.personNum_txt_04, R.id.personNum_txt_05, R.id.personNum_txt_06, R.id.personNum_txt_07,
				R.id.personNum_txt_08 })
			person += text(card, id);
		assertEquals("00020011", person);
		assertEquals("01", text(card, R.id.row_txt_01));
		assertEquals("05", text(card, R.id.row_txt_05));
		QuesCardRowLinearLayout row = (QuesCardRowLinearLayout) card.findViewById(R.id.QuesCardRow_05);
		// Rows of book 302 have four question-number cells, and each empty one is given the
		// edit_border background.
		assertEquals(4, row.QNoText.length);
		// no question number was read: each cell is marked for checking
		assertEquals(R.drawable.edit_border, shadowOf(row.QNoText[3].getBackground()).getCreatedFromResId());
		// the pictures cut from the page
		Backend.waitUntil(() -> bookNo.bookNum_img[5].getDrawable() != null
				&& ((ImageView) card.findViewById(R.id.personNum_img_08)).getDrawable() != null
				&& ((ImageView) card.findViewById(R.id.row_img_05)).getDrawable() != null
				&& row.QNoImg[3].getDrawable() != null && row.remarks_img.getDrawable() != null);
		// the page is the user's card picture
		HistoricCardPicsResult pics = (HistoricCardPicsResult) Backend.await(l -> new ServiceApi().HistoricCardPics(token, l)).result;
		// The upload stored exactly one card picture for the user.
		assertEquals(1, pics.PicList.length);

		// a typed book number that names no book is marked so
		bookNo.bookNum_txt[5].setText("9");
		Backend.waitUntil(() -> ((ColorDrawable) bookNo.bookNoTextRow.getBackground()).getColor() == Color.RED);
	}

	@Test
	public void aPictureUnderThreeMillionPixelsIsRefused() throws Exception {
		// 1600×1200 is 1,920,000 pixels, under three million. The screen refuses the picture in
		// red and stores none.
		CardPicParseUnionActivity card = upload(1600, 1200, true).get();
		TextView wait = (TextView) card.findViewById(R.id.waitView);
		Backend.waitUntil(() -> "图片过小请上传高质量原图".equals(wait.getText().toString()));
		assertEquals(Color.RED, wait.getCurrentTextColor());
		HistoricCardPicsResult pics = (HistoricCardPicsResult) Backend.await(l -> new ServiceApi().HistoricCardPics(token, l)).result;
		assertEquals(0, pics.PicList.length);
	}

	@Test
	public void pagesTurnByButtonsAndTabs() throws Exception {
		CardPicParseUnionActivity card = parsed().get();
		// Pressing up on the first page or down on the last only shows a toast. With five rows per
		// page, page 2 starts at row 06 and the fifth row of page 5 is 25.
		card.findViewById(R.id.pageUp).performClick();
		toast("已经是第一页");
		card.findViewById(R.id.pageDown).performClick();
		assertEquals("第2页\r共5页", text(card, R.id.pageView));
		assertEquals("06", text(card, R.id.row_txt_01));
		card.findViewById(R.id.page_five).performClick();
		assertEquals("25", text(card, R.id.row_txt_05));
		card.findViewById(R.id.pageDown).performClick();
		toast("已经是最后一页");
	}

	@Test
	public void aPageWithNoCardOffersToRetakeFromTheGallery() throws Exception {
		// The blank sheet fails to parse. The error dialog's negative button opens the
		// picture-source dialog, whose gallery button sends ACTION_PICK.
		CardPicParseUnionActivity card = upload(2048, 1536, false).get();
		Backend.waitUntil(() -> "解析失败".equals(text(card, R.id.waitView)));
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ClassesTest.idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gallery_btn).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// a picture with no file on the phone is read at its own address, where no photo is
		shadowOf(card).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPictureWithoutPath()));
		Backend.waitUntil(() -> "图片过小请上传高质量原图".equals(text(card, R.id.waitView)));
		// A real card picked from a file is parsed. Book 100101 has three question-number cells
		// per row, unlike 302's four.
		File picked = new File(card.getCacheDir(), "card.png");
		photo(picked.getPath(), 2048, 1536, true);
		shadowOf(card).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		typeBookNo(card, "100101");
		assertEquals(3, ((QuesCardRowLinearLayout) card.findViewById(R.id.QuesCardRow_01)).QNoText.length);
	}

	static QuesCardRowLinearLayout row(Activity card, int id) {
		return (QuesCardRowLinearLayout) card.findViewById(id);
	}

	/** Types a row of book 302 (1003): page, 章 (a numeral choice), 题, 小题, the column; ticks 错题. */
	static void fill(QuesCardRowLinearLayout row, int page, int chapter, int question, int part, int column) {
		// Cell 0 is the page, cell 1 a spinner and cells 2 and 3 text. The idle lets the spinner's
		// listener update the row before the next cells are typed. Column views start at index 0,
		// hence column - 1, and reason child 3 is 错题.
		row.QNoText[0].textControl.setText("" + page);
		row.QNoText[1].spinnerControl.setSelection(chapter);
		ClassesTest.idle();
		row.QNoText[2].textControl.setText("" + question);
		row.QNoText[3].textControl.setText("" + part);
		row.ColumnSelectedView.getChildAt(column - 1).performClick();
		row.reasonTypeView.getChildAt(3).performClick();
	}

	static int color(Activity a, int id) {
		View v = a.findViewById(id);
		// Returns 0 when the background is not a plain colour, so such a view never equals a real
		// colour in the assertions.
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
	}

	/** The question ids (less the book's 3020000) of book 302 in the records of class classId (0: one's own). */
	static String records(String account, long classId) {
		// Logs the account in again only to get its token; this does not save the login. Class 0
		// asks for the account's own records.
		String token = Backend.login(account).token;
		QueryRecordCondition c = new QueryRecordCondition();
		c.bookId = 302;
		c.pageNo = 1;
		ClassRecordListResult r = (ClassRecordListResult) Backend.await(l -> new ServiceApi()
				.QueryClassRecordList(token, classId, c, new SortManner(), new long[6], 0, 0, l)).result;
		String ids = "";
		for (QaClassRecord row : r.ClassRecordList)
			ids += row.questionId - 3020000 + " ";
		return ids.trim();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void correctedRowsTakeTheirStatesAndTheTickedOnesOfThePageBecomeRecords() throws Exception {
		CardPicParseUnionActivity card = parsed().get();
		fill(row(card, R.id.QuesCardRow_01), 2, 1, 1, 1, 1);
		// the sixth reason, 点赞, shows whole within the row and is ticked too
		View like = row(card, R.id.QuesCardRow_01).reasonTypeView.getChildAt(5);
		int width = like.getWidth();
		// measure(0, 0) asks for the width the view wants with no limit. The laid-out width must
		// be at least that, and the view must end inside the row.
		like.measure(0, 0);
		assertTrue(width >= like.getMeasuredWidth() && like.getRight() <= row(card, R.id.QuesCardRow_01).reasonTypeView.getWidth());
		like.performClick();
		fill(row(card, R.id.QuesCardRow_02), 6, 2, 1, 1, 1);
		fill(row(card, R.id.QuesCardRow_03), 9, 1, 1, 1, 1);
		View picker = card.findViewById(R.id.selectQues_02);
		// The question picker for row 2 appears because row 2's numbers match more than one
		// question.
		Backend.waitUntil(() -> picker.getVisibility() == View.VISIBLE);
		// row 1 names one new question, row 2 two (the page's tab turns red), row 3 none (red)
		int red = card.getResources().getColor(R.color.red);
		assertEquals(View.VISIBLE, card.findViewById(R.id.row_Toggle_01).getVisibility());
		assertEquals(red, color(card, R.id.pic_parse_bgColor_row_03));
		assertEquals(red, color(card, R.id.page_one));
		// With row 3 naming no question, submitting is refused with a prompt to check the
		// questions.
		shadowOf(card).clickMenuItem(R.id.addParseResult);
		toast("请检查提交的试题是否存在");

		picker.performClick();
		Backend.waitUntil(() -> "选择试题".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.findViewById(R.id.message_list);
		// The picker lists row 2's two candidate questions, and the second one is chosen.
		Backend.waitUntil(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.questionCheck).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> card.findViewById(R.id.row_Toggle_02).getVisibility() == View.VISIBLE);

		// Only rows 1 and 2 are toggled on, so row 3 is not submitted once the picker has resolved
		// row 2.
		card.findViewById(R.id.row_Toggle_01).performClick();
		card.findViewById(R.id.row_Toggle_02).performClick();
		ClassesTest.idle();
		shadowOf(card).clickMenuItem(R.id.addParseResult);
		Backend.waitUntil(() -> "第1区添加成功".equals(text(card, R.id.informationTip)));
		int added = card.getResources().getColor(R.color.exist_user_added);
		Backend.waitUntil(() -> color(card, R.id.pic_parse_bgColor_row_02) == added);
		// The same two records, 1 and 18, appear among the student's own records and in class
		// 201's records seen by the teacher.
		assertEquals("1 18", records("student1@example.com", 0));
		assertEquals("1 18", records("teacher1@example.com", 201));
		// 错题 and 点赞
		assertEquals(8 | 32, server.store.records.get(0).Reason);
	}

	@Test
	public void submitAllAddsTheTickedRowsOfEveryPageWhichTheRecordListShowsOnReturn() throws Exception {
		ActivityController<CardPicParseUnionActivity> controller = parsed();
		CardPicParseUnionActivity card = controller.get();
		ListView list = RecordsTest.rows(mainScreen.get(), 0);
		// The main screen is stopped as it would be under the card screen, so its later resume is
		// what reloads the list.
		mainScreen.pause().stop();
		QuesCardRowLinearLayout first = row(card, R.id.QuesCardRow_01);
		fill(first, 2, 1, 1, 1, 1);
		View toggle = card.findViewById(R.id.row_Toggle_01);
		Backend.waitUntil(() -> toggle.getVisibility() == View.VISIBLE);
		toggle.performClick();
		card.findViewById(R.id.pageDown).performClick();
		// The toggle belongs to the row position, not the question, so on page 2 it hides until
		// the row there is filled.
		Backend.waitUntil(() -> toggle.getVisibility() == View.INVISIBLE);
		// row 6 was not changed: its cells are only doubtful
		assertEquals(R.drawable.edit_border, shadowOf(first.QNoText[0].getBackground()).getCreatedFromResId());
		// The first row of page 2 is filled with question 2, making a second ticked row on another
		// page.
		fill(first, 2, 1, 2, 1, 1);
		Backend.waitUntil(() -> toggle.getVisibility() == View.VISIBLE);
		toggle.performClick();
		View all = card.findViewById(R.id.addAllRecordBtn);
		Backend.waitUntil(() -> all.getVisibility() == View.VISIBLE);
		// Submitting all adds the ticked rows of every page, so both questions, 1 and 2, become
		// records.
		all.performClick();
		toast("添加成功");
		assertEquals("1 2", records("student1@example.com", 0));

		// back on the record list, before the card screen is destroyed
		shadowOf(card).clickMenuItem(android.R.id.home);
		// The card screen is paused and the main screen resumed before the card screen is
		// destroyed, matching the order Android uses when going back.
		controller.pause();
		mainScreen.start().resume();
		RecordsTest.rows(mainScreen.get(), 2);
		controller.stop().destroy();
	}
}
