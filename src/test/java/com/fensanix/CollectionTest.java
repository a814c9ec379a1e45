package com.fensanix;

import static com.fensanix.ClassesTest.list;
import static com.fensanix.ClassesTest.next;
import static com.fensanix.ClassesTest.text;
import static com.fensanix.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fensanix.entity.PaperVolume;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	static AlertDialog dialog() {
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ClassesTest.idle();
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
		Backend.waitUntil(() -> volumes.findViewById(R.id.noPaperView).getVisibility() == View.VISIBLE);
		newVolume(volumes, " ");
		// refused by the server, so no success
		toast("卷册名不能为空");
		newVolume(volumes, "期中复习");
		toast("创建成功");
		ListView list = list(volumes, R.id.paperPamphlet_list);
		assertEquals(View.GONE, volumes.findViewById(R.id.noPaperView).getVisibility());
		assertEquals("期中复习", text(list, 0, R.id.pamphletName));
		assertEquals(16, text(list, 0, R.id.pamphletTime).length());

		list.performItemClick(null, 0, 0);
		Intent papers = shadowOf(volumes).getNextStartedActivity();
		assertEquals(PaperTemplateListActivity.class.getName(), papers.getComponent().getClassName());
		assertEquals("期中复习", ((PaperVolume) papers.getSerializableExtra("COM.PAPER.TEMPLATELIST")).Name);
		assertEquals(0, papers.getIntExtra("COM.PAPER.POSITIONS", -1));
	}

	@Test
	public void myDocumentsListTheSavedDocumentsNewestFirstAndATapOffersToOpenOne() throws Exception {
		MainContentActivity main = ClassesTest.open("student1@example.com", R.id.MyDocumentBtn).get();
		Backend.waitUntil(() -> main.findViewById(R.id.noMessageView) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.noMessageView).getVisibility());

		File dir = new File(Environment.getExternalStorageDirectory(), "tijingling");
		dir.mkdirs();
		String[] names = { "old.pdf", "notes.txt", "new.docx" };
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			new FileOutputStream(f).close();
			f.setLastModified(1700000000000L + i * 60000);
		}
		// the view is made anew when the user comes back to it
		main.findViewById(R.id.messageBtn).performClick();
		ClassesTest.idle();
		main.findViewById(R.id.MyDocumentBtn).performClick();
		ClassesTest.idle();
		ListView list = list(main, R.id.message_list);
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
		assertEquals(Uri.fromFile(new File(dir, "old.pdf")), view.getData());
	}
}
