/*
 * Follows an answer card from the camera, the gallery or a direct upload through the main screen's
 * quick parse. The drawer opens the take-photo page, and the camera or gallery result goes to the
 * confirmation screen. The book number is confirmed in a dialog, and the parse result then shows
 * as a fragment in the main screen's content frame. setUp signs in a student and keeps the
 * LoginResult, whose prehandle URL, user id and token the upload helper and the picture queries
 * use. Each helper returns only once the wanted fragment, dialog or reply has arrived. The tests
 * then check the rows, menu items and tips of the result, and the stub's stored pictures and
 * records.
 */
package com.fensanix;

import static com.fensanix.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.hellojni.ImgProcessor;
import com.fensanix.album.AlbumItemAty;
import com.fensanix.fragment.ParseResultFragment;
import com.fensanix.service.HistoricCardPicsResult;
import com.fensanix.service.LoginResult;
import com.fensanix.service.ServiceApi;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QuickParseTest {
	/**
	 * Login of the first student from setUp; upload and the picture queries read its prehandle
	 * URLs, user id and token.
	 */
	private LoginResult login;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		login = Backend.signIn("student1@example.com");
	}

	/**
	 * The fragment now in the main screen's content frame, or null when none is there.
	 */
	private static Fragment content(MainContentActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static ActivityController<MainContentActivity> openMain() {
		ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
		Backend.waitForUser(main.get());
		return main;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The drawer's "take photo": the take-photo page. */
	private static View takePhotoPage(MainContentActivity main) {
		main.findViewById(R.id.takePhotoBtn).performClick();
		// The content frame changes asynchronously, so returning the page needs both the new
		// fragment and its created view.
		Backend.waitUntil(() -> content(main) instanceof CardPicSelectedFragment && content(main).getView() != null);
		return content(main).getView();
	}

	/** The take-photo page's camera: the confirmation screen it opens. */
	private static Intent takePhoto(MainContentActivity main) throws Exception {
		takePhotoPage(main).findViewById(R.id.takePhotoBtn).performClick();
		// The camera is started for a result, with EXTRA_OUTPUT naming the file to write; the test
		// writes a 600 by 848 picture there itself.
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		CardParseTest.photo(out.getPath(), 600, 848, true);
		// No data intent comes back, as from a real camera with an output file. The screen goes by
		// the path it chose, and the confirmation screen receives that path as its extra.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent confirm = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumItemAty.class.getName(), confirm.getComponent().getClassName());
		// The confirmation screen receives the same path the camera was told to write.
		assertEquals(out.getPath(), confirm.getStringExtra("com.fensanix.PhotoUri"));
		return confirm;
	}

	/** A photo taken, confirmed with book number 100201 (八年级数学上册) and shown in the main screen. */
	private static ParseResultFragment parsedInMainScreen(ActivityController<MainContentActivity> main) throws Exception {
		AlbumItemAty album = Robolectric.buildActivity(AlbumItemAty.class, takePhoto(main.get())).setup().get();
		// Pausing the main screen while the confirmation screen is in front, and resuming it after
		// that screen finishes, matches the order of a real device.
		main.pause();
		album.findViewById(R.id.confirmBtn).performClick();
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认书籍编号", shadowOf(dialog).getTitle());
		// the label 书籍编号 once, the widget's own
		assertEquals(1, AnswerCardsTest.views(dialog.findViewById(R.id.ModifyBookNoView), TextView.class).stream()
				.filter(t -> "书籍编号".contentEquals(t.getText())).count());
		// The widget has one field per digit, filled one character each: 1, 0, 0, 2, 0, 1.
		QuesCardBookNoWidget digits = (QuesCardBookNoWidget) dialog.findViewById(R.id.Modify_BookNo);
		for (int i = 0; i < 6; i++)
			digits.bookNum_txt[i].setText("100201".substring(i, i + 1));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> album.isFinishing());
		main.resume();
		// Waiting for continueParse as well makes sure the menu the tests click has been rebuilt
		// for the result.
		Backend.waitUntil(() -> content(main.get()) instanceof ParseResultFragment && content(main.get()).getView() != null
				&& main.get().mMenu.findItem(R.id.continueParse) != null);
		return (ParseResultFragment) content(main.get());
	}

	/** Uploads a page through the app's call, with book number bookNo (-1: none); the page differs by mark. */
	private void upload(int mark, long bookNo) {
		// Draws a white 600 by 848 page with a filled rectangle whose x range moves 40 pixels per
		// mark. Mark 0 covers x 40 to 72 and mark 1 covers 80 to 112, so pages with different
		// marks differ.
		Bitmap page = Bitmap.createBitmap(600, 848, Bitmap.Config.ARGB_8888);
		page.eraseColor(0xffffffff);
		new Canvas(page).drawRect(40 + mark * 40, 40, 72 + mark * 40, 80, new Paint());
		// The page is binarised with ImgProcessor.BinWholePage and sent straight to the first
		// prehandle URL, without going through any screen; a book number of -1 uploads the page
		// without one.
		Backend.await(l -> new ServiceApi().UploadCardPix(login.PrehandleServiceUrls[0], login.User.UserId,
				new ImgProcessor().BinWholePage(page, 0, true), -1, bookNo, 0, l));
	}

	/** The record list's bottom tab "parse result", once the latest picture's result has come. */
	private static void parseResultTab(MainContentActivity main) {
		// parseResult is set once the latest picture's result reply has arrived, so the tab is
		// opened only after that.
		Backend.waitUntil(() -> main.parseResult != null);
		main.findViewById(R.id.recordListBtn).performClick();
		// The bottom tab menu appears only after the record list is open, so the wait comes before
		// the tab click.
		Backend.waitUntil(() -> main.findViewById(R.id.tab_menu).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rbParseResult).performClick();
		ClassesTest.idle();
	}

	@Test
	public void takePhotoPageNeedsALoginAndHandsAGalleryPictureToTheConfirmation() throws Exception {
		// putToken(null) through a bare base activity clears the stored token. The main screen
		// built next therefore has no login, and the gallery button only shows a toast.
		Robolectric.buildActivity(HyActivityBase.class).create().get().putToken(null);
		MainContentActivity guest = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		takePhotoPage(guest).findViewById(R.id.galleryBtn).performClick();
		toast("请先登录");

		Backend.signIn("student1@example.com");
		MainContentActivity main = openMain().get();
		takePhotoPage(main).findViewById(R.id.galleryBtn).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		// With a login, the gallery is started as ACTION_PICK, and a returned file URI is passed
		// on as its file path.
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(main.getCacheDir(), "card.png");
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent confirm = shadowOf(main).getNextStartedActivity();
		assertEquals(AlbumItemAty.class.getName(), confirm.getComponent().getClassName());
		assertEquals(picked.getPath(), confirm.getStringExtra("com.fensanix.PhotoUri"));
		// a picture that the gallery knows no file of goes on by its own address
		takePhotoPage(main).findViewById(R.id.galleryBtn).performClick();
		gallery = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(CardParseTest.galleryPictureWithoutPath()));
		assertEquals("/images/1", shadowOf(main).getNextStartedActivity().getStringExtra("com.fensanix.PhotoUri"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void confirmedPhotoIsUploadedWithTheBookNumberAndItsResultShownInTheMainScreen() throws Exception {
		View page = parsedInMainScreen(openMain()).getView();
		// For book 100201 the result shows page 1 of 5, two-digit row labels and four question
		// fields per row. The stub then holds exactly one historic picture for the account.
		assertEquals(View.VISIBLE, page.findViewById(R.id.cardPicParseAfter).getVisibility());
		assertEquals("第1页\r共5页", text(page, R.id.pageView));
		assertEquals(100201, ((QuesCardBookNoWidget) page.findViewById(R.id.Table_BookNo)).getBookNo());
		assertEquals("05", text(page, R.id.row_txt_05));
		assertEquals(4, ((QuesCardRowLinearLayout) page.findViewById(R.id.QuesCardRow_01)).QNoText.length);
		HistoricCardPicsResult pics = (HistoricCardPicsResult) Backend.await(l -> new ServiceApi().HistoricCardPics(login.token, l)).result;
		assertEquals(1, pics.PicList.length);
	}

	@Test
	public void parseResultRowsAreSubmittedAndTheCardParsedAgainWithACorrectedBookNumber() throws Exception {
		ActivityController<MainContentActivity> controller = openMain();
		MainContentActivity main = controller.get();
		View page = parsedInMainScreen(controller).getView();
		// Row 1 gets page 2, chapter 1, question 1, part 1, column 1, and is ticked before
		// submitting.
		CardParseTest.fill((QuesCardRowLinearLayout) page.findViewById(R.id.QuesCardRow_01), 2, 1, 1, 1, 1);
		View toggle = page.findViewById(R.id.row_Toggle_01);
		Backend.waitUntil(() -> toggle.getVisibility() == View.VISIBLE);
		toggle.performClick();
		ClassesTest.idle();
		shadowOf(main).clickMenuItem(R.id.addParseResult);
		Backend.waitUntil(() -> "第1区添加成功".equals(text(page, R.id.informationTip)));
		assertEquals("1", CardParseTest.records("student1@example.com", 0));
		// After a submit the add item hides and the submitted item shows; clicking it only
		// repeats, in the tip, that the page was submitted.
		assertFalse(main.mMenu.findItem(R.id.addParseResult).isVisible());
		assertTrue(main.mMenu.findItem(R.id.submitted).isVisible());
		shadowOf(main).clickMenuItem(R.id.submitted);
		assertEquals("该页已提交", text(page, R.id.informationTip));
		assertEquals(View.VISIBLE, page.findViewById(R.id.informationTip).getVisibility());

		// 200209 names no record-card book: the dialog asks again, and 400303 (rows of layout 1007)
		// parses the kept picture again
		QuesCardBookNoWidget bookNo = (QuesCardBookNoWidget) page.findViewById(R.id.Table_BookNo);
		// Changing digit 0 to 2 and digit 5 to 9 turns 100201 into 200209. The tip then asks for a
		// new parse, and continueParse shows.
		bookNo.bookNum_txt[0].setText("2");
		bookNo.bookNum_txt[5].setText("9");
		Backend.waitUntil(() -> "书籍编号已修改，请重新解析".equals(text(page, R.id.informationTip)));
		assertTrue(main.mMenu.findItem(R.id.continueParse).isVisible());
		// Clears older dialogs, so the wait below finds the one the menu click opens.
		ShadowAlertDialog.reset();
		shadowOf(main).clickMenuItem(R.id.continueParse);
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认书籍编号", shadowOf(dialog).getTitle());
		QuesCardBookNoWidget typed = (QuesCardBookNoWidget) dialog.findViewById(R.id.Modify_BookNo);
		for (int i = 0; i < 6; i++)
			typed.bookNum_txt[i].setText("400303".substring(i, i + 1));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		QuesCardRowLinearLayout row = (QuesCardRowLinearLayout) page.findViewById(R.id.QuesCardRow_01);
		// Rows of layout 1007 have two question fields. Two fields per row and a visible result
		// therefore mean the kept picture was parsed again under 400303.
		Backend.waitUntil(() -> row.QNoText.length == 2 && page.findViewById(R.id.cardPicParseAfter).getVisibility() == View.VISIBLE);
		assertEquals(400303, bookNo.getBookNo());
		assertTrue(main.mMenu.findItem(R.id.addParseResult).isVisible());
	}

	@Test
	public void parseResultTabShowsTheLatestCardOrSaysThereIsNone() throws Exception {
		// The second upload is the latest and has no book number, so the tab finds no parsed card
		// and says so by toast.
		upload(0, 100201);
		upload(1, -1);
		parseResultTab(openMain().get());
		toast("暂无历史记录卡");

		// A third upload, with book 100101, becomes the latest; its rows have three fields, and
		// the first row is labelled 01.
		upload(1, 100101);
		MainContentActivity main = openMain().get();
		parseResultTab(main);
		Backend.waitUntil(() -> content(main) instanceof ParseResultFragment && content(main).getView() != null);
		View page = content(main).getView();
		assertEquals(3, ((QuesCardRowLinearLayout) page.findViewById(R.id.QuesCardRow_01)).QNoText.length);
		assertEquals("01", text(page, R.id.row_txt_01));
	}

	@Test
	public void cancelledPhotoIsNotUploadedAndAFailedParseShowsTheResultAgain() throws Exception {
		MainContentActivity main = openMain().get();
		AlbumItemAty album = Robolectric.buildActivity(AlbumItemAty.class, takePhoto(main)).setup().get();
		// Cancelling finishes the confirmation screen, and the stub lists no picture for the
		// account.
		album.findViewById(R.id.cancelBtn).performClick();
		assertTrue(album.isFinishing());
		HistoricCardPicsResult pics = (HistoricCardPicsResult) Backend.await(l -> new ServiceApi().HistoricCardPics(login.token, l)).result;
		assertEquals(0, pics.PicList.length);

		upload(0, 100201);
		// The stored prehandle URL is pointed at port 1 on the local machine, and the screen
		// opened next reads it. Parsing again there fails with a service error toast, while the
		// earlier result stays visible.
		main.putPrehandleServiceUrls("http://127.0.0.1:1/");
		MainContentActivity offline = openMain().get();
		parseResultTab(offline);
		Backend.waitUntil(() -> content(offline) instanceof ParseResultFragment && offline.mMenu.findItem(R.id.continueParse) != null);
		shadowOf(offline).clickMenuItem(R.id.continueParse);
		toast("服务异常0");
		assertEquals(View.VISIBLE, content(offline).getView().findViewById(R.id.cardPicParseAfter).getVisibility());
	}
}
