/*
 * Scans the tijingling folder on external storage once, when the view is built, keeps files whose
 * extension is pdf, doc or docx, and sorts them by modification time, newest first. Each row shows
 * the file name and a formatted modification time. A tap asks for confirmation and then sends an
 * ACTION_VIEW intent whose MIME type is looked up from the same extension. The message-list layout
 * and its no-message view are reused here.
 */
package com.fensanix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The documents saved in the tijingling folder (exported papers and practise books), newest
 * first; a tap offers to open one.
 */
public class MyDocumentFragment extends Fragment {
	/**
	 * Matched against lower-cased extensions, so REPORT.PDF is kept as well.
	 */
	private static final List<String> DOCUMENTS = Arrays.asList("pdf", "doc", "docx");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
		getActivity().getWindow().setTitle("我的文档");
		TextView noDocumentView = (TextView) rootView.findViewById(R.id.noMessageView);
		final ListView documentListView = (ListView) rootView.findViewById(R.id.message_list);

		final List<File> documents = new ArrayList<File>();
		// listFiles returns null when the folder is missing or is not a directory; the loop then
		// runs over an empty array and the placeholder shows.
		File[] files = new File(Environment.getExternalStorageDirectory(), "tijingling").listFiles();
		for (File f : files == null ? new File[0] : files)
			if (DOCUMENTS.contains(extension(f)))
				documents.add(f);
		// Long.compare(b, a) reverses the order: a file modified at 2000 ms sorts before one
		// modified at 1000 ms.
		Collections.sort(documents, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		// Passing text1 lets super.getView inflate and recycle rows; both text views are then
		// overwritten.
		documentListView.setAdapter(new ArrayAdapter<File>(getActivity(),
				android.R.layout.simple_list_item_2, android.R.id.text1, documents) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// SimpleDateFormat formats in the device's default time zone, e.g. 2024-01-05
				// 09:30.
				File f = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(f.getName());
				((TextView) row.findViewById(android.R.id.text2)).setText(
						new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(f.lastModified())));
				return row;
			}
		});
		documentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// documents is the same list the adapter holds, so the position picks the shown
				// file.
				showOpenDocDialog(documents.get(position));
			}
		});
		// The shared layout's placeholder gets this fragment's own text.
		noDocumentView.setText("暂无文档");
		noDocumentView.setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
		documentListView.setVisibility(documents.isEmpty() ? View.GONE : View.VISIBLE);
		return rootView;
	}

	private static String extension(File f) {
		String name = f.getName();
		// The text after the last dot, lower-cased; with no dot lastIndexOf gives -1, so the whole
		// name is returned, e.g. README gives readme, which matches no document type.
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	private void showOpenDocDialog(final File f) {
		new AlertDialog.Builder(getActivity()).setMessage("是否打开" + f.getName() + "？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The MIME type comes from the same lower-cased extension used when
						// filtering.
						intent.setDataAndType(Uri.fromFile(f),
								MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(f)));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
