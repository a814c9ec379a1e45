/*
 * Robolectric tests that drive the answer-card screens against a StubServer started fresh for each
 * test. Static helpers build the server-side states (an uploaded card, a submitted one, a
 * corrected one) through ServiceApi and Backend.await. Other helpers open screens, find views by
 * type in view-tree order, and wait for asynchronous work with Backend.waitUntil. Tests then pick
 * inputs by their position in those lists, so the order in which a row adds its views decides
 * which answer a test touches.
 */
package com.fensanix;

import static com.fensanix.ClassesTest.next;
import static com.fensanix.ClassesTest.text;
import static com.fensanix.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hellojni.ImgProcessor;
import com.example.hellojni.PageBinResult;
import com.fensanix.album.AlbumItemAty;
import com.fensanix.entity.AnswerCardCorrecting;
import com.fensanix.service.AnswerPaperListResult;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.LoginResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.stub.StubServer;
import com.fensanix.view.ColumnSelectedWidget;
import com.fensanix.view.QuesCardBookNoWidget;
import com.fensanix.view.QuesSubjectiveGrade;
import com.fensanix.view.ToggleImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnswerCardsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The static processor is cleared before each test, so no test begins with one left over
		// from an earlier test.
		server = Backend.start();
		AnswerCardAty.processor = null;
	}

	/** student1's photo of the paper's card, turned black and white and uploaded as the app does, with the book number typed. */
	static CardPicParseResult upload() throws Exception {
		LoginResult login = Backend.signIn("student1@example.com");
		// The photo is written as a 600 by 848 picture in the app's cache folder, then decoded and
		// binarised before it is uploaded.
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png").getPath();
		CardParseTest.photo(path, 600, 848, true);
		PageBinResult bin = new ImgProcessor().BinWholePage(BitmapFactory.decodeFile(path), 0, true);
		// Uploads as student1 through the first prehandle service address that sign-in returned.
		return (CardPicParseResult) Backend.await(l -> new ServiceApi().UploadCardPix(login.PrehandleServiceUrls[0],
				login.User.AutoId, bin, -1, 900001, 1, l)).result;
	}

	/** The card submitted for class 201: judges 1 1 1 0, single choices B A A D, multiple AC AB BC ABCD. */
	static void submitted() throws Exception {
		CardPicParseResult card = upload();
		// One array per row, with the answers at the odd positions. Row 0 holds the judges 1 1 1
		// 0, row 1 the single choices 2 1 1 4, and row 2 the multiples with one digit per letter,
		// e.g. 13 for AC and 1234 for ABCD.
		int[][] values = { { 0, 1, 0, 1, 0, 1, 0, 0 }, { 0, 2, 0, 1, 0, 1, 0, 4 }, { 0, 13, 0, 12, 0, 23, 0, 1234 } };
		for (int r = 0; r < values.length; r++)
			card.TableList[0].RowDataList[r].Values = values[r];
		String token = Backend.login("student1@example.com").token;
		// ResultCode 0 is checked so that later steps never work on an unsaved card.
		assertEquals(0, Backend.await(l -> new ServiceApi().BatchAddAllRecord(token, card.CardPicId, card.TableList, 1,
				201, card.Ver, new byte[0], l)).result.ResultCode);
	}

	/** The submitted card corrected by teacher1 as the server marked it, with 6 points for the first essay. */
	static void corrected() throws Exception {
		submitted();
		String token = Backend.login("teacher1@example.com").token;
		// Takes the first paper that the list returns for class 201, the one just submitted.
		AnswerPaperListResult papers = (AnswerPaperListResult) Backend.await(l -> new ServiceApi().RetrieveAnswerPaperList(token, 201, 0, 1, l)).result;
		AnswerCardCorrecting page = papers.PaperList[0].AnswerCardCorrectingList[0];
		CardPicParseResult card = (CardPicParseResult) Backend.await(l -> new ServiceApi().BeginCorrectingPaper(token, page.CorrectingAutoId, l)).result;
		// Only this score is changed; the rest stay as BeginCorrectingPaper returned them.
		card.TableList[0].RowDataList[5].ScoreList[0] = 6;
		assertEquals(0, Backend.await(l -> new ServiceApi().submitAnswerCardCorrectingResult(token, card.TableList, 201, 1,
				page.UserId, page.AnswerCardId, 1000, l)).result.ResultCode);
	}

	/** The views of type (exactly, for ImageView) under v, in order. */
	static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Matching the exact class for ImageView leaves out its subclasses, such as
		// ToggleImageButton (through ImageButton) and RoundImageView, so counts cover only plain
		// pictures.
		if (type == ImageView.class ? v.getClass() == type : type.isInstance(v))
			found.add(type.cast(v));
		// Depth-first with the parent before its children, so list indexes follow the order in
		// which the views were added.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	static String digits(Activity a, int... ids) {
		String s = "";
		// Joins the texts of the given TextViews in the order of their ids, e.g. the eight
		// person-number digits.
		for (int id : ids)
			s += ((TextView) a.findViewById(id)).getText();
		return s;
	}

	/** The answer rows once they are shown. */
	static View rows(Activity page) {
		// The rows are filled asynchronously, so the container must both exist and have a child
		// before it is returned.
		Backend.waitUntil(() -> page.findViewById(R.id.answer_quesNum) != null
				&& ((ViewGroup) page.findViewById(R.id.answer_quesNum)).getChildCount() > 0);
		return page.findViewById(R.id.answer_quesNum);
	}

	/** The parsed card as the answer-card screen opens on it for class 201. */
	static PaperPageListActivity parsedCard() throws Exception {
		return parsedCard(upload());
	}

	static PaperPageListActivity parsedCard(CardPicParseResult card) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperPageListActivity.class)
				.putExtra(PaperPageListActivity.ANALIZE_ANSWER_CARD, card).putExtra(PaperPageListActivity.CLASS_ID, 201L);
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(PaperPageListActivity.class, intent).setup().get();
	}

	/** The class's answer papers, from the class menu's item, as user opens them. */
	static ActivityController<AnswerCardManagementActivity> papers(String account, int item) {
		ClassRecordListActivity records = RecordsTest.classRecords(account);
		// The menu item starts the papers screen, and its intent is replayed into a new
		// controller.
		shadowOf(records).clickMenuItem(item);
		Intent intent = shadowOf(records).getNextStartedActivity();
		return Robolectric.buildActivity(AnswerCardManagementActivity.class, intent).setup();
	}

	/** Taps the only paper of the list, which says state, and opens its page. */
	static PaperPageListActivity open(Activity papers, String state) {
		// The list must hold the named paper in the expected state before its first row is tapped.
		ListView list = ClassesTest.list(papers, R.id.paper_list);
		assertEquals("八年级数学期中试卷", text(list, 0, R.id.paperName));
		assertEquals(state, text(list, 0, R.id.paperState));
		list.performItemClick(null, 0, 0);
		return next(papers, PaperPageListActivity.class);
	}

	static void tab(Activity papers, int id) {
		papers.findViewById(id).performClick();
		ClassesTest.idle();
	}

	@Test
	public void theStudentAnswersTheParsedCardAndFindsItWaitingInHisAnswerCards() throws Exception {
		PaperPageListActivity card = parsedCard();
		QuesCardBookNoWidget bookNo = (QuesCardBookNoWidget) card.findViewById(R.id.Card_BookNo);
		assertEquals("900001", "" + bookNo.bookNum_txt[0].getText() + bookNo.bookNum_txt[1].getText()
				+ bookNo.bookNum_txt[2].getText() + bookNo.bookNum_txt[3].getText() + bookNo.bookNum_txt[4].getText()
				+ bookNo.bookNum_txt[5].getText());
		// the person number was not read: the student's own stands in
		assertEquals("00020011", digits(card, R.id.personNum_txt_01, R.id.personNum_txt_02, R.id.personNum_txt_03,
				R.id.personNum_txt_04, R.id.personNum_txt_05, R.id.personNum_txt_06, R.id.personNum_txt_07, R.id.personNum_txt_08));
		View rows = rows(card);
		// every cell's picture is cut from the page
		Backend.waitUntil(() -> {
			// Waits until every plain ImageView in the rows has a drawable, so the inputs are
			// touched only after the pictures are cut.
			for (ImageView picture : views(rows, ImageView.class))
				if (picture.getDrawable() == null)
					return false;
			return true;
		});
		// Taps the first toggle, sets the second spinner to position 2 and types "ca" into the
		// first field. The reopened paper reads back the same choices, and the text as "AC".
		views(rows, ToggleImageButton.class).get(0).performClick();
		views(rows, Spinner.class).get(1).setSelection(2);
		views(rows, EditText.class).get(0).setText("ca");
		shadowOf(card).clickMenuItem(R.id.submit_answer);
		toast("提交成功");
		assertTrue(card.isFinishing());

		// Reopened from the student's own answer-card list, the paper shows as waiting and keeps
		// the submit item visible.
		PaperPageListActivity page = open(papers("student1@example.com", R.id.AnswerCard).get(), "小张  待批改");
		View saved = rows(page);
		assertTrue(views(saved, ToggleImageButton.class).get(0).isChecked());
		assertFalse(views(saved, ToggleImageButton.class).get(2).isChecked());
		assertEquals(0, views(saved, Spinner.class).get(0).getSelectedItemPosition());
		assertEquals(2, views(saved, Spinner.class).get(1).getSelectedItemPosition());
		assertEquals("AC", views(saved, EditText.class).get(0).getText().toString());
		assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.submit_answer).isVisible());
	}

	@Test
	public void aJudgeEndingItsRowIsSubmittedWhereItsAnswerIsShownFrom() throws Exception {
		CardPicParseResult parsed = upload();
		// the last judge of the first row has its answer box before its number
		parsed.paperSliceArg.Blocks[0].Rows[0].CellContentFormat = new int[] { 1, 13, 1, 13, 1, 13, 13, 1 };
		PaperPageListActivity card = parsedCard(parsed);
		// the first row's four judges, each beside its mark, all answered right
		views(rows(card), ToggleImageButton.class).subList(0, 8).forEach(View::performClick);
		shadowOf(card).clickMenuItem(R.id.submit_answer);
		toast("提交成功");
		assertEquals(1, server.store.answerPapers.get(0).Parsed[0].TableList[0].RowDataList[0].Values[5]);
	}

	/** The camera's photo handed back to from: the confirmation screen it opens. */
	static Intent photo(Activity from) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(from).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written where EXTRA_OUTPUT points, as a camera would, before the result
		// is returned.
		CardParseTest.photo(out.getPath(), 600, 848, true);
		shadowOf(from).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent confirm = shadowOf(from).getNextStartedActivity();
		assertEquals(AlbumItemAty.class.getName(), confirm.getComponent().getClassName());
		assertEquals(out.getPath(), confirm.getStringExtra("com.fensanix.PhotoUri"));
		assertEquals(1, confirm.getIntExtra("com.fensanix.AnswercardType", 0));
		assertEquals(201, confirm.getLongExtra("com.fensanix.ClassAutoId", 0));
		return confirm;
	}

	@Test
	public void theClassMenuUploadsAPhotoOfTheCardWhichTheStudentAnswersAfterTheBookNumber() throws Exception {
		ClassRecordListActivity records = RecordsTest.classRecords("student1@example.com");
		shadowOf(records).clickMenuItem(R.id.UploadAnswerCard);
		// The upload dialog's photo button starts the camera, and photo() returns its result to
		// the records screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.takePhotoBtn).performClick();
		AlbumItemAty album = Robolectric.buildActivity(AlbumItemAty.class, photo(records)).setup().get();
		album.findViewById(R.id.confirmBtn).performClick();
		// The book-number dialog appears only after the upload is parsed, so the test waits for an
		// AlertDialog that holds Modify_BookNo.
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.Modify_BookNo) != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		QuesCardBookNoWidget digits = (QuesCardBookNoWidget) dialog.findViewById(R.id.Modify_BookNo);
		// Types one digit per field: 9, 0, 0, 0, 0, 1.
		for (int i = 0; i < 6; i++)
			digits.bookNum_txt[i].setText("900001".substring(i, i + 1));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the book number finishes the album screen, and the card screen it started is
		// then built from its next intent.
		Backend.waitUntil(() -> album.isFinishing());
		PaperPageListActivity card = next(album, PaperPageListActivity.class);
		View rows = rows(card);
		// the question and essay cells are cut on the phone, the answers come from the server
		Backend.waitUntil(() -> views(rows, ImageView.class).stream().allMatch(v -> v.getDrawable() != null));
		views(rows, ToggleImageButton.class).get(0).performClick();
		shadowOf(card).clickMenuItem(R.id.submit_answer);
		toast("提交成功");

		// Reads the saved card back as teacher1: after the tap on the first toggle, the first row
		// holds 1 at position 1 and 0 at position 3.
		String token = Backend.login("teacher1@example.com").token;
		AnswerPaperListResult papers = (AnswerPaperListResult) Backend.await(l -> new ServiceApi().RetrieveAnswerPaperList(token, 201, 0, 1, l)).result;
		CardPicParseResult saved = (CardPicParseResult) Backend.await(l -> new ServiceApi().HistoricAnswerCardParseResult(token,
				papers.PaperList[0].AnswerCardCorrectingList[0].AnswerCardId, l)).result;
		assertEquals(1, saved.TableList[0].RowDataList[0].Values[1]);
		assertEquals(0, saved.TableList[0].RowDataList[0].Values[3]);
	}

	@Test
	public void answerQuestionsTakesAPhotoForTheClassAndIsNotOfferedForCorrecting() throws Exception {
		ActivityController<AnswerCardManagementActivity> controller = papers("student1@example.com", R.id.AnswerCard);
		AnswerCardManagementActivity mine = controller.get();
		// The student's list offers answer_questions, and choice 0 of its dialog starts the
		// camera.
		assertTrue(shadowOf(mine).getOptionsMenu().findItem(R.id.answer_questions).isVisible());
		shadowOf(mine).clickMenuItem(R.id.answer_questions);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 0, 0);
		// the screen is made anew while the camera is in front
		mine = controller.recreate().get();
		// photo(mine) succeeds on the recreated screen, so the camera result still reaches it.
		photo(mine);
		// a picture that the gallery knows no file of goes on by its own address
		shadowOf(mine).clickMenuItem(R.id.answer_questions);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(mine).getNextStartedActivityForResult();
		shadowOf(mine).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(CardParseTest.galleryPictureWithoutPath()));
		assertEquals("/images/1", shadowOf(mine).getNextStartedActivity().getStringExtra("com.fensanix.PhotoUri"));

		AnswerCardManagementActivity correcting = papers("teacher1@example.com", R.id.cheekPaper).get();
		// The teacher's correcting list hides the same item.
		assertFalse(shadowOf(correcting).getOptionsMenu().findItem(R.id.answer_questions).isVisible());
	}

	@Test
	public void hideAnswerHidesTheMarkedAnswersAndAnEssayOpensLarge() throws Exception {
		PaperPageListActivity card = parsedCard();
		View rows = rows(card);
		MenuItem hide = shadowOf(card).getOptionsMenu().findItem(R.id.hide_answer);
		// The first selection hides the pictures and retitles the item; the second selection
		// restores both the pictures and the title.
		card.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, hide);
		assertEquals("显示图片", hide.getTitle());
		// the twelve judge and choice answers, besides the two score boxes never shown
		assertEquals(14, views(rows, ImageView.class).stream().filter(v -> v.getVisibility() == View.GONE).count());
		card.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, hide);
		assertEquals("隐藏图片", hide.getTitle());
		assertEquals(2, views(rows, ImageView.class).stream().filter(v -> v.getVisibility() == View.GONE).count());

		// The first clickable plain picture opens ImagePagerActivity with an address containing
		// RetrieveBinaryPic.
		views(rows, ImageView.class).stream().filter(View::isClickable).findFirst().get().performClick();
		Intent large = shadowOf(card).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), large.getComponent().getClassName());
		assertTrue(large.getStringArrayExtra(ImagePagerActivity.IMAGES)[0].contains("RetrieveBinaryPic"));
	}

	@Test
	public void theTeacherCorrectsAWaitingPaperWhichThenShowsItsScore() throws Exception {
		submitted();
		ActivityController<AnswerCardManagementActivity> papers = papers("teacher1@example.com", R.id.cheekPaper);
		PaperPageListActivity page = open(papers.get(), "小张  待批改");
		// Pausing the list while the page is open, and resuming it afterwards, mirrors going to
		// the page and coming back.
		papers.pause();
		View rows = rows(page);
		List<ToggleImageButton> marks = new ArrayList<ToggleImageButton>();
		// Only the clickable toggles are the teacher's marks; the others are not counted.
		for (ToggleImageButton t : views(rows, ToggleImageButton.class))
			if (t.isClickable())
				marks.add(t);
		// the objective answers come marked by the right answers; the fill-ins are the teacher's
		String marked = "";
		for (ToggleImageButton t : marks)
			marked += t.isChecked() ? "对" : "错";
		assertEquals("对错对错对错对对对错对对错错", marked);
		// Both tapped marks read 错 in the string above, so each tap turns one answer to right.
		marks.get(3).performClick();
		marks.get(12).performClick();
		List<QuesSubjectiveGrade> essays = views(rows, QuesSubjectiveGrade.class);
		essays.get(0).gradeSeekBar.setProgress(7);
		essays.get(1).gradeSeekBar.setProgress(10);
		views(rows, ColumnSelectedWidget.class).get(0).getChildAt(1).performClick();
		shadowOf(page).clickMenuItem(R.id.submit_answer);
		toast("提交成功");
		assertTrue(page.isFinishing());

		papers.resume();
		// Once the submitted paper leaves the waiting tab, that tab shows noPaperView; the
		// corrected tab then lists the paper with its score.
		Backend.waitUntil(() -> papers.get().findViewById(R.id.noPaperView).getVisibility() == View.VISIBLE);
		tab(papers.get(), R.id.alreadycorrect);
		// 8 objective answers right and 1 changed to right, 1 fill-in, the essays 7 and 10
		assertEquals("小张  72分", text(ClassesTest.list(papers.get(), R.id.paper_list), 0, R.id.paperState));
		// 良
		assertEquals(1001, server.store.answerPapers.get(0).Grade);
	}

	@Test
	public void theStudentSeesTheScoresAndTheTeacherReturnsTheCorrectedPaper() throws Exception {
		corrected();
		AnswerCardManagementActivity mine = papers("student1@example.com", R.id.AnswerCard).get();
		tab(mine, R.id.alreadycorrect);
		// The student's corrected tab shows the paper with its total score.
		PaperPageListActivity page = open(mine, "小张  46分");
		View rows = rows(page);
		// Collects every text ending in 分, which here are only the two essay scores: 6 as
		// corrected and 0 for the second essay.
		String scores = "";
		for (TextView t : views(rows, TextView.class))
			scores += t.getText().toString().endsWith("分") ? t.getText() + " " : "";
		assertEquals("6分 0分 ", scores);
		// A corrected paper offers the student no submit item.
		assertFalse(shadowOf(page).getOptionsMenu().findItem(R.id.submit_answer).isVisible());

		ActivityController<AnswerCardManagementActivity> papers = papers("teacher1@example.com", R.id.cheekPaper);
		tab(papers.get(), R.id.alreadycorrect);
		PaperPageListActivity teacher = open(papers.get(), "小张  46分");
		papers.pause();
		rows(teacher);
		// For the teacher the same menu item is titled 退回; it returns the paper, which then goes
		// back to the waiting tab.
		MenuItem retreat = shadowOf(teacher).getOptionsMenu().findItem(R.id.submit_answer);
		assertEquals("退回", retreat.getTitle());
		assertTrue(retreat.isVisible());
		shadowOf(teacher).clickMenuItem(R.id.submit_answer);
		toast("退回成功");
		assertTrue(teacher.isFinishing());
		papers.resume();
		Backend.waitUntil(() -> papers.get().findViewById(R.id.noPaperView).getVisibility() == View.VISIBLE);
		tab(papers.get(), R.id.waitcorrect);
		assertEquals("小张  待批改", text(ClassesTest.list(papers.get(), R.id.paper_list), 0, R.id.paperState));
	}

	/** At 360dp xhdpi the pictures lie within the screen, each right/wrong mark whole beside its answer, the essays' score bars whole. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theTeachersPageStaysWithinADenseScreen() throws Exception {
		submitted();
		PaperPageListActivity page = open(papers("teacher1@example.com", R.id.cheekPaper).get(), "小张  待批改");
		ViewGroup rows = (ViewGroup) rows(page);
		// Waits until both essay graders are in the rows.
		Backend.waitUntil(() -> views(rows, QuesSubjectiveGrade.class).size() == 2);
		// This is the widthPixels of the 360dp xhdpi screen that the Config asks for.
		int screen = page.getResources().getDisplayMetrics().widthPixels;
		int marks = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) rows.getChildAt(i);
			// Every visible view of every line must lie between 0 and the screen width.
			for (View v : views(line, View.class))
				assertTrue("line " + i + ": " + v + " " + v.getLeft() + ".." + v.getRight(),
						v.getVisibility() != View.VISIBLE || v.getLeft() >= 0 && v.getRight() <= screen);
			// a judge or choice: question number, the student's answer, the answer's picture, the mark
			if (line.getChildCount() == 4 && line.getChildAt(3) instanceof ToggleImageButton) {
				View answer = line.getChildAt(2), mark = line.getChildAt(3);
				// The mark must start at or to the right of the answer's picture and keep its
				// requested width, so it is neither overlapped nor squeezed.
				assertTrue("line " + i, mark.getLeft() >= answer.getRight() && mark.getWidth() == mark.getLayoutParams().width);
				marks++;
			}
		}
		assertEquals(12, marks);
		for (QuesSubjectiveGrade essay : views(rows, QuesSubjectiveGrade.class)) {
			int width = essay.getWidth();
			// MeasureSpec.UNSPECIFIED is 0, which is also the spec of size 0 in that mode. This
			// asks the grader for its natural size, which must fit within the width it was laid
			// out with.
			essay.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			assertTrue(width + " < " + essay.getMeasuredWidth(), width >= essay.getMeasuredWidth());
		}
	}
}
