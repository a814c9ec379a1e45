/*
 * Pages the user's own question records from ServiceApi.QueryClassRecordList into a ListView.
 * retrieveRecordList either restarts at page 1 in a new adapter or appends the next page, and the
 * scroll listener asks for the next page when the list stops at its last row. The public methods
 * each send one ServiceApi request and reload from page 1 where records change. Card pictures go
 * from the camera or gallery to CardPicParseUnionActivity, and the static getOrUpdateRecord flag
 * makes onResume reload afterwards. The host must be a HyActivityBase, which supplies the token
 * and the toasts.
 */
package com.fensanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ClassRecordListAdapter;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.service.ClassRecordListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;
import com.fensanix.view.QuesCardReasonWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's own question records (class 0 of QueryClassRecordList, at question level), newest
 * first and ten a page as the class records page. The record list menu adds a record by hand or
 * from a card picture, adds them all to the personal collection, exports all or the ticked ones
 * as a practise book and deletes the ticked ones.
 */
public class RecordListFragment extends Fragment {
	/** Set when a card picture was parsed and submitted: the list reloads on the next onResume. */
	public static boolean getOrUpdateRecord;

	/**
	 * The page size sent with every query.
	 */
	private final int countPerPage = 10;
	/**
	 * The host activity, cast in onCreateView; every toast and dialog here uses it.
	 */
	private HyActivityBase mContext;
	/**
	 * Read once in onCreateView and sent with every request from this fragment.
	 */
	private String token;
	private ListView recordListView;
	private TextView noRecordView;
	private TextView RefreshView;
	/**
	 * Null before the first load and replaced on each reload from page 1; the ticked ids are read
	 * from it.
	 */
	private ClassRecordListAdapter rAdapter;
	// 最后一行可见时滚动停止则加载下一页
	private boolean is_divPage;
	/**
	 * The next page to request. It is reset to 1 on a reload and advances only when a page brings
	 * rows.
	 */
	private int pageNoCount = 1;
	/**
	 * One condition object and one sort object are reused, and each query rewrites them.
	 */
	private QueryRecordCondition condition = new QueryRecordCondition();
	private SortManner sort = new SortManner();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_record_list, container, false);
		mContext = (HyActivityBase) getActivity();
		token = mContext.getToken();
		noRecordView = (TextView) rootView.findViewById(R.id.noReocrdView);
		RefreshView = (TextView) rootView.findViewById(R.id.RefreshView);
		recordListView = (ListView) rootView.findViewById(R.id.record_list);
		recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when scrolling stops at the bottom, not on every scroll event, so one
				// stop asks for one page.
				if (is_divPage && scrollState == SCROLL_STATE_IDLE)
					retrieveRecordList(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Example: rows 5 to 9 visible (first 5, count 5) out of 10 gives 5 + 5 = 10, the
				// bottom.
				is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
		// 习题级别，最新的记录在前
		condition.orgType = 0;
		sort.sortEle = 1;
		sort.descended = 1;
		// Cleared here because the load below already covers any pending reload.
		getOrUpdateRecord = false;
		retrieveRecordList(true);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before loading, so one set flag causes one reload.
		if (getOrUpdateRecord) {
			getOrUpdateRecord = false;
			retrieveRecordList(true);
		}
	}

	/** anew: page 1 in a new adapter; otherwise the next page, added to the list. */
	private void retrieveRecordList(final boolean anew) {
		if (anew)
			pageNoCount = 1;
		// anew goes to the server as 1 or 0, along with the page number.
		condition.anew = anew ? 1 : 0;
		condition.pageNo = pageNoCount;
		condition.countPerPage = countPerPage;
		// The hint stays visible until either callback hides it.
		RefreshView.setText(anew ? "正在刷新…" : "加载中…");
		RefreshView.setVisibility(View.VISIBLE);
		new ServiceApi().QueryClassRecordList(token, 0, condition, sort, new long[6], 0, 0,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						RefreshView.setVisibility(View.GONE);
						if (result.ResultCode != 0) {
							mContext.showToastMessage(result.Message);
							return;
						}
						ClassRecordListResult temp = (ClassRecordListResult) result;
						// A reload drops the old rows by building a new adapter. The empty hint
						// depends only on the first page.
						if (anew) {
							rAdapter = new ClassRecordListAdapter(mContext, R.layout.class_record_list_item);
							rAdapter.setOrgType(0);
							rAdapter.setUserRole(0);
							recordListView.setAdapter(rAdapter);
							noRecordView.setVisibility(temp.ClassRecordList.length > 0 ? View.GONE : View.VISIBLE);
						} else if (temp.ClassRecordList.length == 0) {
							mContext.showToastMessage("没有更多的内容");
						}
						// pageNoCount grows only when rows arrive, so after an empty page the next
						// scroll asks for the same page again. Example: a first load of 10 rows
						// sets it to 2, and the next stop at the bottom asks for page 2.
						if (temp.ClassRecordList.length > 0) {
							rAdapter.addAll(temp.ClassRecordList);
							rAdapter.notifyDataSetChanged();
							pageNoCount++;
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						RefreshView.setVisibility(View.GONE);
						mContext.showToastMessage("服务异常" + statusCode);
					}
				});
	}

	/** The question ids of the ticked records. */
	private List<Long> selectedQuestionIds() {
		// Empty before the first load builds an adapter, so the export and delete checks see
		// nothing ticked.
		return rAdapter == null ? new ArrayList<Long>() : rAdapter.getSelectedQuestionIdList();
	}

	// 将所有记录加入个人收藏
	public void AddToQuestionPaperAll() {
		// Shows one toast either way, success or the server's message; the list is not reloaded.
		new ServiceApi().AddToQuestionPaper(token, 2, null, null, 0, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				mContext.showToastMessage(result.ResultCode == 0 ? "添加成功" : result.Message);
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}

	/** A record typed in: book number, page, the row's other numbers and the reasons. */
	public void addRecord() {
		View dialogView = mContext.getLayoutInflater().inflate(R.layout.view_add_record, null);
		final EditText bookNoText = (EditText) dialogView.findViewById(R.id.bookNoText);
		final EditText pageNumText = (EditText) dialogView.findViewById(R.id.pageNumText);
		final EditText quesNumText = (EditText) dialogView.findViewById(R.id.quesNumText);
		final QuesCardReasonWidget reasonView = (QuesCardReasonWidget) dialogView.findViewById(R.id.reasonView);
		new AlertDialog.Builder(mContext).setTitle("添加记录").setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						List<Integer> nums = new ArrayList<Integer>();
						// Any run of non-digits separates numbers, so "3, 5 12" gives 3, 5 and 12.
						// A leading separator yields an empty first piece, which is skipped.
						for (String n : quesNumText.getText().toString().split("\\D+"))
							if (!n.isEmpty())
								nums.add(Integer.parseInt(n));
						int[] qNums = new int[nums.size()];
						for (int i = 0; i < qNums.length; i++)
							qNums[i] = nums.get(i);
						// An empty book number or page is sent as 0, and the page is narrowed to
						// int.
						new ServiceApi().AddRecord(token, number(bookNoText), (int) number(pageNumText), qNums,
								Math.max(reasonView.getValue(), 0), new IServiceCompletedListener() {
									@Override
									public void OnServiceSuccessCompleted(Result result) {
										// A successful add reloads from page 1 so the new record
										// shows.
										if (result.ResultCode == 0) {
											mContext.showToastMessage("添加成功");
											retrieveRecordList(true);
										} else {
											mContext.showToastMessage(result.Message);
										}
									}

									@Override
									public void OnServiceFailed(int statusCode) {
										mContext.showToastMessage("服务异常" + statusCode);
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Empty text gives 0; any other text must parse as a long.
	 */
	private static long number(EditText text) {
		String s = text.getText().toString();
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	/**
	 * Set when the camera is started and read back in onActivityResult, because the camera writes
	 * the photo to this Uri rather than returning it.
	 */
	private Uri requireUploadCardPicUri;

	/**
	 * The menu's "card": a photo from the camera or the gallery goes to CardPicParseUnionActivity,
	 * which uploads it for parsing (onActivityResult).
	 */
	public void parseCardPic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.view_select_pic_source, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Button takePhotoBtn = (Button) dialogView.findViewById(R.id.takePhotoBtn);
		Button galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A fresh Uri for each shot, given to the camera as EXTRA_OUTPUT.
				requireUploadCardPicUri = PictureEntityBase.CreatePicUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, requireUploadCardPicUri);
				// Started from the fragment, so the result comes to this fragment's
				// onActivityResult.
				startActivityForResult(intent, CardPicParseUnionActivity.LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE);
				// Closes the chooser once the picker is launched.
				dialog.cancel();
			}
		});
		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, CardPicParseUnionActivity.LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/** A gallery Uri becomes its file (MediaStore DATA) where the gallery names one. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri photoUri = null;
		// A photo taken uses the remembered Uri. A cancelled one leaves photoUri null, and nothing
		// starts.
		if (requestCode == CardPicParseUnionActivity.LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK)
			photoUri = requireUploadCardPicUri;
		if (requestCode == CardPicParseUnionActivity.LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
			photoUri = data.getData();
			// Falls back to the content Uri itself when the cursor is null or has no path.
			Cursor cursor = getActivity().getContentResolver().query(photoUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null)
					photoUri = Uri.fromFile(new File(cursor.getString(0)));
				cursor.close();
			}
		}
		if (photoUri != null) {
			// Set before the start so CardPicParseUnionActivity finds it when it starts.
			CardPicParseUnionActivity.UploadPicMode = true;
			Intent intent = new Intent(getActivity(), CardPicParseUnionActivity.class);
			intent.putExtra(CardPicParseUnionActivity.PHOTO_URI, photoUri);
			startActivity(intent);
		}
	}

	/** All records, or only the ticked ones, as a practise book. */
	public void showExportQuestionsMethodDialog() {
		View dialogView = mContext.getLayoutInflater().inflate(R.layout.view_export_questions_type, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
		((Button) dialogView.findViewById(R.id.exportAllBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// docListener is called only here and in the ticked branch, because calling it
				// shows the progress dialog at once.
				new ServiceApi().GeneratePersonalPractiseDoc(token, 2, docListener());
			}
		});
		((Button) dialogView.findViewById(R.id.exportSelectedbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				List<Long> ids = selectedQuestionIds();
				// With nothing ticked, no request is sent and no progress dialog appears.
				if (ids.size() > 0)
					new ServiceApi().GeneratePersonalPractiseDoc(token, ids, docListener());
				else
					mContext.showToastMessage("请先选择若干试题记录");
			}
		});
		dialog.show();
	}

	/** Shows the progress while the practise book is made, then offers to open it. */
	private IServiceCompletedListener docListener() {
		// Shown as soon as the listener is made, and closed by whichever callback runs.
		final ProgressDialog dialog = ProgressDialog.show(mContext, null, "正在生成个人练习册", true);
		return new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				dialog.cancel();
				// On success the message field carries the path of the generated file.
				if (result.ResultCode == 0)
					showOpenPPDocDialog(new File(result.Message));
				else
					mContext.showToastMessage(result.Message);
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				dialog.cancel();
				mContext.showToastMessage("服务异常" + statusCode);
			}
		};
	}

	private void showOpenPPDocDialog(final File f) {
		new AlertDialog.Builder(mContext).setMessage("个人练习册生成完毕，是否打开？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the file by its file Uri as a PDF, in whatever app handles that
						// type.
						intent.setDataAndType(Uri.fromFile(f), "application/pdf");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							mContext.showToastMessage("没有可以打开PDF文件的应用");
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Deletes the ticked records once the user confirms. */
	public void batchDeleteRecord() {
		// Taken before the dialog opens, so the confirmed ids are the ones the message counted.
		final List<Long> ids = selectedQuestionIds();
		if (ids.isEmpty()) {
			mContext.showToastMessage("请先选择若干试题记录");
			return;
		}
		new AlertDialog.Builder(mContext).setMessage("确定删除选中的" + ids.size() + "条记录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new ServiceApi().BatchDeleteRecord(token, ids, new IServiceCompletedListener() {
							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									mContext.showToastMessage("删除成功");
									// Reloads from page 1, which also drops the ticks held by the
									// old adapter.
									retrieveRecordList(true);
								} else {
									mContext.showToastMessage(result.Message);
								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								mContext.showToastMessage("服务异常" + statusCode);
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}
}
