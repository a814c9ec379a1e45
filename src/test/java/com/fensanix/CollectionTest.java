/*
 * Robolectric tests of the personal collection, the paper volumes and their papers, and the
 * saved-documents list, reusing the navigation, list and toast helpers of ClassesTest. Data is
 * mostly put in through ServiceApi with a token from Backend.login, after which the screens are
 * opened and their lists, dialogs and started intents are checked. Exports end in a dialog that
 * offers to open the generated PDF; opened() confirms it and reads the file with PDFBox,
 * collecting the images of each page in order. That list of images is how the exported content and
 * its order are compared, by pixels, in same().
 */
package com.fensanix;

import static com.fensanix.ClassesTest.list;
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.fensanix.dslv.DragSortListView;
import com.fensanix.entity.PaperTemplate;
import com.fensanix.entity.PaperVolume;
import com.fensanix.entity.QaQuestion;
import com.fensanix.service.PaperVolumeListResult;
import com.fensanix.service.ServiceApi;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	@Before
	public void setUp() throws Exception {
		// Starts a fresh server for every test, as in ClassesTest, so collections and volumes
		// begin empty.
		Backend.start();
	}

	static AlertDialog dialog() {
		// Callers reset ShadowAlertDialog before the step that opens the dialog, so the first
		// dialog seen here is the new one.
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper after the click so that work the dialog's button posted has run
		// before the next check.
		ClassesTest.idle();
	}

	/** Adds the questions to the account's collection one at a time, in this order; the token. */
	static String collect(String account, long... questions) throws Exception {
		String token = Backend.login(account).token;
		for (long q : questions) {
			// Each question is added alone and must come back with ResultCode 0, so a refused add
			// fails the test right away.
			assertEquals(0, Backend.await(l -> new ServiceApi().AddToQuestionPaper(token, 0, null,
					Arrays.asList(q), 0, l)).result.ResultCode);
			// The short pause gives each add a later time than the one before, which the
			// time-based orders in the tests rely on.
			Thread.sleep(2);
		}
		return token;
	}

	/** Confirms the offer to open the paper; the pictures of the PDF it opens, in their order. */
	static List<BufferedImage> opened(Activity a) throws Exception {
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("个人练习册生成完毕，已保存至"));
		confirm(dialog());
		// Cleared after confirming so that a later dialog() call does not return this finished
		// dialog again.
		ShadowAlertDialog.reset();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		List<BufferedImage> entries = new ArrayList<BufferedImage>();
		// Opens the file from the path of the view intent's URI, so the PDF the app wrote is what
		// gets checked.
		try (PDDocument pdf = Loader.loadPDF(new File(view.getData().getPath()))) {
			for (PDPage page : pdf.getPages())
				for (COSName name : page.getResources().getXObjectNames())
					entries.add(((PDImageXObject) page.getResources().getXObject(name)).getImage());
		}
		return entries;
	}

	static boolean same(BufferedImage a, BufferedImage b) {
		int w = a.getWidth(), h = a.getHeight();
		// Images count as the same only when size and every ARGB pixel match; getRGB reads the
		// whole image as one array, row by row.
		return w == b.getWidth() && h == b.getHeight()
				&& Arrays.equals(a.getRGB(0, 0, w, h, null, 0, w), b.getRGB(0, 0, w, h, null, 0, w));
	}

	/** The questions a list shows, by their number in book 302. */
	static String order(ListView list) {
		String order = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			order += ((QaQuestion) list.getAdapter().getItem(i)).AutoId % 100 + " ";
		return order.trim();
	}

	/** new_build with name typed into the dialog, confirmed. */
	static void newVolume(ChoosePaperPamphlet volumes, String name) {
		ShadowAlertDialog.reset();
		shadowOf(volumes).clickMenuItem(R.id.new_build);
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		confirm(dialog);
	}

	/** The history papers of account, opened from the collection's menu. */
	static ChoosePaperPamphlet volumes(String account) {
		MainContentActivity main = ClassesTest.open(account, R.id.PersonalCollectionBtn).get();
		shadowOf(main).clickMenuItem(R.id.paperTemplate);
		return next(main, ChoosePaperPamphlet.class);
	}

	@Test
	public void volumesShowTheEmptyTextNewBuildAddsOneAndATapOpensItsPapers() {
		ChoosePaperPamphlet volumes = volumes("teacher1@example.com");
		// A new account has no volumes, so the empty text is shown first.
		Backend.waitUntil(() -> volumes.findViewById(R.id.noPaperView).getVisibility() == View.VISIBLE);
		newVolume(volumes, " ");
		// refused by the server, so no success
		toast("卷册名不能为空");
		newVolume(volumes, "期中复习");
		toast("创建成功");
		ListView list = list(volumes, R.id.paperPamphlet_list);
		assertEquals(View.GONE, volumes.findViewById(R.id.noPaperView).getVisibility());
		assertEquals("期中复习", text(list, 0, R.id.pamphletName));
		// Only the length of the time text is checked, which keeps the assertion independent of
		// the clock.
		assertEquals(16, text(list, 0, R.id.pamphletTime).length());

		list.performItemClick(null, 0, 0);
		Intent papers = shadowOf(volumes).getNextStartedActivity();
		assertEquals(PaperTemplateListActivity.class.getName(), papers.getComponent().getClassName());
		assertEquals("期中复习", ((PaperVolume) papers.getSerializableExtra("COM.PAPER.TEMPLATELIST")).Name);
		// The tapped row's position is passed along with the volume itself.
		assertEquals(0, papers.getIntExtra("COM.PAPER.POSITIONS", -1));
	}

	@Test
	public void myDocumentsListTheSavedDocumentsNewestFirstAndATapOffersToOpenOne() throws Exception {
		MainContentActivity main = ClassesTest.open("student1@example.com", R.id.MyDocumentBtn).get();
		// Waits for the documents view to exist first, since it appears only after the drawer
		// switch has run.
		Backend.waitUntil(() -> main.findViewById(R.id.noMessageView) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.noMessageView).getVisibility());

		File dir = new File(Environment.getExternalStorageDirectory(), "tijingling");
		dir.mkdirs();
		String[] names = { "old.pdf", "notes.txt", "new.docx" };
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			new FileOutputStream(f).close();
			// Modification times one minute apart: old.pdf at the base value, notes.txt 60000 ms
			// later and new.docx 120000 ms later.
			f.setLastModified(1700000000000L + i * 60000);
		}
		// the view is made anew when the user comes back to it
		main.findViewById(R.id.messageBtn).performClick();
		ClassesTest.idle();
		main.findViewById(R.id.MyDocumentBtn).performClick();
		ClassesTest.idle();
		ListView list = list(main, R.id.message_list);
		// notes.txt is not listed, leaving two rows, newest first: new.docx, then old.pdf.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("new.docx", text(list, 0, android.R.id.text1));
		assertEquals("old.pdf", text(list, 1, android.R.id.text1));

		ShadowAlertDialog.reset();
		list.performItemClick(null, 1, 0);
		AlertDialog open = dialog();
		assertEquals("是否打开old.pdf？", shadowOf(open).getMessage().toString());
		confirm(open);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Confirming the offer starts a view intent on the file's own URI in the documents folder.
		assertEquals(Uri.fromFile(new File(dir, "old.pdf")), view.getData());
	}

	@Test
	public void theCollectionListsItsQuestionsTakesItsPropertiesAndExportsAPaperKeptInTheHistory() throws Exception {
		MainContentActivity main = ClassesTest.open("student1@example.com", R.id.PersonalCollectionBtn).get();
		Backend.waitUntil(() -> main.findViewById(R.id.noReocrdView) != null
				&& main.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		// Added while the screen is already open; the screen reads the collection again only when
		// the view is made anew by switching away and back.
		collect("student1@example.com", 3020005, 3020001);
		main.findViewById(R.id.messageBtn).performClick();
		ClassesTest.idle();
		main.findViewById(R.id.PersonalCollectionBtn).performClick();
		ClassesTest.idle();
		ListView list = list(main, R.id.record_list);
		// Question 5 was added first and question 1 second, and the list shows "1 5", so the
		// latest addition comes first.
		assertEquals("1 5", order(list));
		assertEquals("1. 计算：(a^2)^3 = ____。", text(list, 0, R.id.questionName));
		assertEquals("第3页", text(list, 1, R.id.questionInfo));

		ShadowAlertDialog.reset();
		shadowOf(main).clickMenuItem(R.id.PaperProperties);
		AlertDialog properties = dialog();
		EditText name = (EditText) properties.findViewById(R.id.PaperTemplateName);
		assertEquals("个人练习册", name.getText().toString());
		assertTrue(((CheckBox) properties.findViewById(R.id.Answer)).isChecked());
		assertFalse(((CheckBox) properties.findViewById(R.id.clearAllQuesCheckBox)).isChecked());
		name.setText("错题本");
		((CheckBox) properties.findViewById(R.id.clearAllQuesCheckBox)).setChecked(true);
		((CheckBox) properties.findViewById(R.id.Analytical)).setChecked(false);
		// The name, the checked box and the unchecked Analytical box are saved together by the
		// positive button.
		confirm(properties);
		toast("设置成功");
		shadowOf(main).clickMenuItem(R.id.exportCollectionToDoc);
		// the name, two questions and the answer card
		assertEquals(4, opened(main).size());

		shadowOf(main).clickMenuItem(R.id.paperTemplate);
		ChoosePaperPamphlet volumes = next(main, ChoosePaperPamphlet.class);
		ListView kept = list(volumes, R.id.paperPamphlet_list);
		// The exported paper is kept in a volume that exists without being created by the user, at
		// the top of the volume list.
		assertEquals("默认卷册", text(kept, 0, R.id.pamphletName));
		kept.performItemClick(null, 0, 0);
		ListView papers = list(next(volumes, PaperTemplateListActivity.class), R.id.record_list);
		assertEquals("错题本", text(papers, 0, R.id.paperName));
		assertEquals("导出内容：答题卡 原题 答案", text(papers, 0, R.id.paperInfo));
	}

	@Test
	public void clearingAsksAndEmptiesTheCollectionThenThereIsNothingToExport() throws Exception {
		collect("student1@example.com", 3020001);
		Backend.signIn("student1@example.com");
		// Built directly instead of through ClassesTest.open, so the collection tab is reached
		// with its radio button.
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		Backend.waitForUser(main);
		((RadioButton) main.findViewById(R.id.rbPersonCollection)).performClick();
		ClassesTest.idle();
		// Waits for the single question's row before clearing, so the clear acts on a loaded list.
		list(main, R.id.record_list);
		ShadowAlertDialog.reset();
		shadowOf(main).clickMenuItem(R.id.clearCollectionRecord);
		AlertDialog ask = dialog();
		assertEquals("确定清空个人收藏吗？", shadowOf(ask).getMessage().toString());
		confirm(ask);
		toast("已清空");
		Backend.waitUntil(() -> main.findViewById(R.id.noReocrdView).getVisibility() == View.VISIBLE);
		shadowOf(main).clickMenuItem(R.id.exportCollectionToDoc);
		// With the collection empty, export stops at a toast and no PDF is written.
		toast("没有可导出的试题");
		shadowOf(main).clickMenuItem(R.id.helpOfPersonCollection);
		assertEquals(3, next(main, WebBrowsingActivity.class).getIntent().getIntExtra("WebBrowsingFragment.USETYPESS", 0));
	}

	@Test
	public void papersOfAVolumeOpenAndAreRenamedMovedToAnotherVolumeAndDeleted() throws Exception {
		String token = collect("student1@example.com", 3020001);
		for (String name : new String[] { "卷一", "卷二" }) {
			// Setting the paper properties before each generation gives the two papers different
			// names, both with export option 8.
			Backend.await(l -> new ServiceApi().ModifyPaperProperties(token, name, 8, l));
			Backend.await(l -> new ServiceApi().GeneratePaperTemplateDoc(token, 0, Arrays.asList(3020001L), 8, 0, 0, l));
		}
		Backend.await(l -> new ServiceApi().CreatePaperVolume(token, "期中复习", l));
		Backend.signIn("student1@example.com");
		ChoosePaperPamphlet volumes = Robolectric.buildActivity(ChoosePaperPamphlet.class).setup().get();
		// Row 0 is the volume holding the two generated papers; the volume created afterwards is
		// listed after it.
		list(volumes, R.id.paperPamphlet_list).performItemClick(null, 0, 0);
		PaperTemplateListActivity a = next(volumes, PaperTemplateListActivity.class);
		ListView list = list(a, R.id.record_list);
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("卷二", open.getStringExtra("COM.PAPER.TEMPLATE.NAME"));
		assertEquals(8, open.getIntExtra("COM.PAPER.TEMPLATE.OPTION", 0));
		long paper = open.getLongExtra("COM.PAPER.TEMPLATE", 0);
		// The paper id taken from the intent reaches the server and holds the one question it was
		// generated with.
		assertEquals(1, ((com.fensanix.service.QuestionPaperResult) Backend.await(l -> new ServiceApi()
				.QueryCurrentPaperTemplateQuestion(token, paper, 0, 0, l)).result).QuestionList.length);

		assertEquals("修改名称 加入卷册 删除 ", ClassesTest.pick(list, 0, "修改名称"));
		AlertDialog rename = dialog();
		((EditText) shadowOf(rename).getView()).setText("卷一（订正）");
		confirm(rename);
		Backend.waitUntil(() -> "卷一（订正）".equals(text(list, 0, R.id.paperName)));

		ClassesTest.pick(list, 0, "加入卷册");
		AlertDialog add = dialog();
		Spinner spinner = (Spinner) add.findViewById(R.id.paper_template_spinner);
		Backend.waitUntil(() -> spinner.getAdapter() != null);
		// Position 1 of the spinner is taken as the target volume; all[1] below shows the renamed
		// paper ended up there.
		spinner.setSelection(1);
		ClassesTest.idle();
		confirm(add);
		toast("添加成功");
		// Moving a paper takes it out of the current volume, so only the other paper stays in the
		// list.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("卷二", text(list, 0, R.id.paperName));
		PaperVolume[] all = ((PaperVolumeListResult) Backend.await(l -> new ServiceApi().RetrievePaperVolumes(token, l)).result).PaperVolumeList;
		assertEquals("卷一（订正）", all[1].PaperList[0].PaperTemplateName);

		// pick() long-presses a child view, so the wait is for the rows to be laid out again after
		// the list shrank.
		Backend.waitUntil(() -> list.getChildCount() == 1);
		ClassesTest.pick(list, 0, "删除");
		Backend.waitUntil(() -> list.getAdapter().getCount() == 0);
	}

	/** The sort dialog: one tap on the key's button, confirmed. */
	static void sort(PaperTemplateActivity a, int key) {
		ShadowAlertDialog.reset();
		// The filter button opens the sort dialog; each call to sort() is a single tap on one key.
		a.findViewById(R.id.filter_btn).performClick();
		AlertDialog dialog = dialog();
		dialog.findViewById(key).performClick();
		confirm(dialog);
	}

	@Test
	public void aPapersQuestionsSortDragAndExportInTheDraggedOrderWithTheChosenContents() throws Exception {
		String s = "student1@example.com";
		// recorded 3, 1, 2 and collected 2, 3, 1
		for (int q : new int[] { 3, 1, 2 }) {
			// Questions are recorded in the order 3, 1, 2 and collected in the order 2, 3, 1, so
			// the two time keys give different orders.
			RecordsTest.record(s, 8, q);
			Thread.sleep(2);
		}
		String token = collect(s, 3020002, 3020003, 3020001);
		// A paper is generated from the three questions in id order, which the screen shows at
		// first as "1 2 3".
		Backend.await(l -> new ServiceApi().GeneratePaperTemplateDoc(token, 0, Arrays.asList(3020001L, 3020002L, 3020003L), 8, 0, 0, l));
		PaperTemplate paper = ((PaperVolumeListResult) Backend.await(l -> new ServiceApi().RetrievePaperVolumes(token, l))
				.result).PaperVolumeList[0].PaperList[0];
		Backend.signIn(s);
		// The paper screen is started directly with the id, name and export option of the first
		// paper of the first volume, as the paper list would pass them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperTemplateActivity.class)
				.putExtra("COM.PAPER.TEMPLATE", paper.CorrectingAutoId)
				.putExtra("COM.PAPER.TEMPLATE.NAME", paper.PaperTemplateName)
				.putExtra("COM.PAPER.TEMPLATE.OPTION", paper.ExportOption);
		PaperTemplateActivity a = Robolectric.buildActivity(PaperTemplateActivity.class, intent).setup().get();
		ListView list = list(a, R.id.record_list);
		assertEquals("1 2 3", order(list));
		// each tap turns the order round: record time, latest first
		sort(a, R.id.recordTimeBtn);
		Backend.waitUntil(() -> "2 1 3".equals(order(list)));
		assertEquals("记录时间", ((Button) a.findViewById(R.id.filter_btn)).getText().toString());
		sort(a, R.id.collectTimeBtn);
		// The collect-time key gives "2 3 1", the order in which the questions were collected.
		Backend.waitUntil(() -> "2 3 1".equals(order(list)));

		ShadowAlertDialog.reset();
		shadowOf(a).clickMenuItem(R.id.exportCollectionToDoc);
		AlertDialog options = dialog();
		assertTrue(((CheckBox) options.findViewById(R.id.originalQuestion)).isChecked());
		// Defaults come from the paper's option 8: the original question box is checked and the
		// answer box is not.
		assertFalse(((CheckBox) options.findViewById(R.id.Answer)).isChecked());
		confirm(options);
		List<BufferedImage> before = opened(a);
		// Four images here with three questions: the asserted matches below take entry 0 as the
		// one not tied to a question and entries 1 to 3 as the questions in the list order 2, 3,
		// 1.
		assertEquals(4, before.size());

		// The drag is made by calling the list's drop listener directly, read by reflection,
		// instead of faking touch events.
		DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");
		// Moving the row at 0 to position 2 turns "2 3 1" into "3 1 2".
		drop.drop(0, 2);
		assertEquals("3 1 2", order(list));
		shadowOf(a).clickMenuItem(R.id.exportCollectionToDoc);
		options = dialog();
		((CheckBox) options.findViewById(R.id.clearAllQuesCheckBox)).setChecked(true);
		confirm(options);
		List<BufferedImage> after = opened(a);
		// Checking the extra box adds a fifth image; the first four are the first entry and the
		// questions in the new order 3, 1, 2, so before's entries 2, 3 and 1 in turn.
		assertEquals(5, after.size());
		assertTrue(same(after.get(0), before.get(0)) && same(after.get(1), before.get(2))
				&& same(after.get(2), before.get(3)) && same(after.get(3), before.get(1)));
	}
}
