/*
 * Shows the collected questions (template 0) in a DragSortListView with dragging off and the
 * filter button hidden, and loads the paper's name and export option alongside. The host calls the
 * public methods to export, clear or edit properties. paperName and option are the shared state:
 * filled by the properties request, read by export and by the properties dialog, and updated only
 * after ModifyPaperProperties succeeds. If export runs before the properties arrive, option is
 * still 0.
 */
package com.fensanix.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.adapter.PaperTemplateAdapter;
import com.fensanix.dslv.DragSortListView;
import com.fensanix.entity.PaperTemplate;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.PaperPropertiesResult;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The personal collection: the questions added from the record lists, which make a paper (template
 * 0). The paper's properties are its name and export option, with PaperTemplateActivity's bits;
 * exporting makes its PDF, and the server keeps the paper as a template.
 */
public class PersonalCollectionFragment extends Fragment {
	/** the export option's check boxes, for the bits 1, 2, 4 ... 64 */
	private static final int[] OPTION_BOXES = { R.id.Remarks, R.id.Analytical, R.id.Answer,
			R.id.originalQuestion, R.id.clearAllQuesCheckBox, R.id.isQuestionType,
			R.id.questionWithNoCheck };
	private HyActivityBase mContext;
	private DragSortListView recordListView;
	private TextView noRecordView;
	/**
	 * Rebuilt on every load; export reads the question ids from it.
	 */
	private PaperTemplateAdapter rAdapter;
	private String paperName;
	/**
	 * 0 until RetrievePaperProperties succeeds, so every option bit reads as off before then.
	 */
	private int option;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personal_collection, container, false);
		getActivity().getWindow().setTitle("个人收藏");
		mContext = (HyActivityBase) getActivity();
		noRecordView = (TextView) rootView.findViewById(R.id.noReocrdView);
		recordListView = (DragSortListView) rootView.findViewById(R.id.record_list);
		// Dragging is turned off, so the list order stays as the server returns it.
		recordListView.setDragEnabled(false);
		rootView.findViewById(R.id.filter_btn).setVisibility(View.GONE);
		// The list and the properties are requested together; their callbacks write different
		// fields, so either may finish first.
		retrieveRecordList();
		new ServiceApi().RetrievePaperProperties(mContext.getToken(), new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					PaperTemplate paper = ((PaperPropertiesResult) result).Paper;
					paperName = paper.PaperTemplateName;
					option = paper.ExportOption;
				} else {
					mContext.showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
		return rootView;
	}

	private void retrieveRecordList() {
		// Template 0, with the other two arguments also 0, as passed.
		new ServiceApi().QueryCurrentPaperTemplateQuestion(mContext.getToken(), 0, 0, 0,
				new IServiceCompletedListener() {
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							// A new adapter per load replaces the old one, also after clearing.
							rAdapter = new PaperTemplateAdapter(mContext, R.layout.question_paper_item);
							rAdapter.addAll(((QuestionPaperResult) result).QuestionList);
							recordListView.setAdapter(rAdapter);
							noRecordView.setText("暂无收藏的试题");
							// Placeholder and list are toggled together; 0 questions shows
							// 暂无收藏的试题.
							noRecordView.setVisibility(rAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
							recordListView.setVisibility(rAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
						} else {
							mContext.showToastMessage(result.Message);
						}
					}

					public void OnServiceFailed(int statusCode) {
						mContext.showToastMessage("服务异常" + statusCode);
					}
				});
	}

	/** Makes the PDF of the listed questions with the paper's export option. */
	public void exportAllQuestionsToDocx() {
		List<Long> ids = new ArrayList<Long>();
		// The null check covers an export before the first load finishes; ids is then empty and
		// the request is still sent.
		for (int i = 0; rAdapter != null && i < rAdapter.getCount(); i++)
			ids.add(rAdapter.getItem(i).AutoId);
		// An indeterminate progress dialog, cancelled in both callbacks so it never stays open.
		final ProgressDialog dialog = ProgressDialog.show(mContext, null, "正在生成个人练习册", true);
		// Bit 32 (isQuestionType) and bit 64 (questionWithNoCheck) go as separate 0/1 flags and
		// bits 1 to 16 as one value: option 101 (64+32+4+1) sends 1, 5 and 1.
		new ServiceApi().GeneratePaperTemplateDoc(mContext.getToken(), (option & 32) / 32, ids,
				option & 31, (option & 64) / 64, 0, new IServiceCompletedListener() {
					public void OnServiceSuccessCompleted(Result result) {
						dialog.cancel();
						if (result.ResultCode == 0)
							showOpenPPDocDialog(new File(result.Message));
						else
							mContext.showToastMessage(result.Message);
					}

					public void OnServiceFailed(int statusCode) {
						dialog.cancel();
						mContext.showToastMessage("服务异常" + statusCode);
					}
				});
	}

	private void showOpenPPDocDialog(final File f) {
		// f.getParent names the folder the file was saved to.
		new AlertDialog.Builder(mContext)
				.setMessage("个人练习册生成完毕，已保存至" + f.getParent() + "目录下，是否打开？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f), "application/pdf");
						// Without an app for application/pdf the start throws, which becomes a
						// toast.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							mContext.showToastMessage("没有可以打开PDF文件的应用");
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void clearRecordDialog() {
		new AlertDialog.Builder(mContext).setMessage("确定清空个人收藏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new ServiceApi().ClearQuestionPaper(mContext.getToken(), new IServiceCompletedListener() {
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									mContext.showToastMessage("已清空");
									// Reloading after a successful clear brings back the empty
									// placeholder.
									retrieveRecordList();
								} else {
									mContext.showToastMessage(result.Message);
								}
							}

							public void OnServiceFailed(int statusCode) {
								mContext.showToastMessage("服务异常" + statusCode);
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}

	/** The paper's name and export option, in the export section of view_generate_rules. */
	public void setPaperProperties() {
		// Inflated with no parent, since the view goes into an AlertDialog.
		final View dialogView = mContext.getLayoutInflater().inflate(R.layout.view_generate_rules, null);
		// Only the name and export sections are shown; the sort section is hidden.
		dialogView.findViewById(R.id.sortView).setVisibility(View.GONE);
		dialogView.findViewById(R.id.exportOptionView).setVisibility(View.VISIBLE);
		dialogView.findViewById(R.id.PaperTemplateView).setVisibility(View.VISIBLE);
		final EditText nameText = (EditText) dialogView.findViewById(R.id.PaperTemplateName);
		nameText.setText(paperName);
		// Box i is ticked when bit 1<<i is set: option 5 ticks Remarks and Answer.
		for (int i = 0; i < OPTION_BOXES.length; i++)
			((CheckBox) dialogView.findViewById(OPTION_BOXES[i])).setChecked((option & (1 << i)) != 0);
		new AlertDialog.Builder(mContext).setTitle("试卷属性").setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Read when 确定 is pressed, so the typed name is used.
						final String name = nameText.getText().toString();
						int checked = 0;
						// Sums 1<<i over the ticked boxes; the bits are distinct, so the sum
						// equals the OR: Remarks and Answer give 1+4 = 5.
						for (int i = 0; i < OPTION_BOXES.length; i++)
							if (((CheckBox) dialogView.findViewById(OPTION_BOXES[i])).isChecked())
								checked += 1 << i;
						// A final copy so the callback can store it.
						final int newOption = checked;
						new ServiceApi().ModifyPaperProperties(mContext.getToken(), name, newOption,
								new IServiceCompletedListener() {
									public void OnServiceSuccessCompleted(Result result) {
										if (result.ResultCode == 0) {
											// Local state changes only after the server accepts,
											// so a failed request leaves the old values for the
											// next export or dialog.
											paperName = name;
											option = newOption;
											mContext.showToastMessage("设置成功");
										} else {
											mContext.showToastMessage(result.Message);
										}
									}

									public void OnServiceFailed(int statusCode) {
										mContext.showToastMessage("服务异常" + statusCode);
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}
}
