/*
 * Shows the questions of one paper template in a drag-sortable list, lets the user re-sort them by
 * a server-side key and direction or reorder them by hand, and exports them as a generated
 * document. onCreate reads the template id, name and option bits from the launching intent, then
 * calls retrieveRecordList, which queries the service and rebuilds the adapter. The sort dialog
 * changes sortElement and descend, which the next retrieveRecordList sends to the server. Export
 * copies the adapter's current order into selectedQIds. The rules dialog turns checkboxes into
 * genContent, distinguishQuestionType and questionWithNo, and exportSortedQuestions sends them and
 * offers to open the returned file as a PDF.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.adapter.PaperTemplateAdapter;
import com.fensanix.dslv.DragSortListView;
import com.fensanix.entity.QaQuestion;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaperTemplateActivity  extends HyActivityBase{
	/**
	 * Intent extra keys: the template id (long), its display name (used as the title) and its
	 * saved option bitmask (int).
	 */
	public static final String PAPER_TEMPLATE="COM.PAPER.TEMPLATE";
	public static final String PAPER_TEMPLATE_NAME="COM.PAPER.TEMPLATE.NAME";
	public static final String PAPER_TEMPLATE_OPTION="COM.PAPER.TEMPLATE.OPTION";

	private DragSortListView recordListView;
	private Button filterBtn;
	private TextView noRecordView;
	
	private PaperTemplateAdapter rAdapter;
	private String token;
	/**
	 * Sort key sent to the server: 0 is question number, 1 record time, 2 collect time, matching
	 * the three dialog buttons; starts at 0.
	 */
	private int sortElement;
	/**
	 * Sort direction: 0 shows an up arrow, 1 a down arrow; starts at 0, so the first load is by
	 * question number with the up arrow.
	 */
	private int descend;
	/**
	 * Label copied onto the filter button when a sort is confirmed; kept in step with sortElement
	 * by the dialog buttons.
	 */
	private String sortElementName = "题号";
	private int distinguishQuestionType;
	/**
	 * Rebuilt on each export from the list's current row order, so hand-dragged order is the order
	 * sent.
	 */
	private List<Long> selectedQIds;
	/**
	 * Sum of the content bits 16, 8, 4, 2 and 1 only; the 32 and 64 choices travel separately as
	 * distinguishQuestionType and questionWithNo.
	 */
	private int genContent;
	private int questionWithNo;
	private long paperTemplateId;
	private String ptName;
	/**
	 * Bitmask of export choices: 64 numbering, 32 question type, 16 answer card, 8 original
	 * question, 4 answer, 2 analysis, 1 remarks. It seeds the export checkboxes and is rewritten
	 * on confirm, so the next export opens with the last choices; e.g. original, answer and
	 * question type give 8+4+32=44.
	 */
	private int option;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_personal_collection);
		
		token=getToken();
		

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		
		// A missing extra gives id 0 and option 0, in which case no export checkbox starts
		// checked.
		paperTemplateId=getIntent().getLongExtra(PAPER_TEMPLATE, 0);
		ptName=getIntent().getStringExtra(PAPER_TEMPLATE_NAME);
		option=getIntent().getIntExtra(PAPER_TEMPLATE_OPTION, 0);
		setTitle(ptName);
		
		noRecordView=(TextView)findViewById(R.id.noReocrdView);
		recordListView=(DragSortListView) findViewById(R.id.record_list);
		

		// The drop listener moves the row inside the adapter so the data order matches what was
		// dragged.
		recordListView.setDropListener(onDrop);
		recordListView.setDragEnabled(true);
		
		filterBtn=(Button)findViewById(R.id.filter_btn);
		filterBtn.setText("排序");
		filterBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showSortDialog();
			}
			
		});
		
		retrieveRecordList();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.paper_template_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home closes the screen with a slide-out animation; the export item snapshots the list
	    // order and opens the rules dialog.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);  
	            break;
	        case R.id.exportCollectionToDoc:
	                selectedQIds=new ArrayList<Long>();
	                for(int i=0;i<recordListView.getCount();i++)
	                {
	                	QaQuestion tr=rAdapter.getItem(i);
	                	selectedQIds.add(tr.AutoId);
	                }
	            	showGenerateRulesDialog();
	            break;
	        default:
	            break;
	    }

	    // The superclass is called for every item, including the two handled above.
	    return super.onOptionsItemSelected(item);
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop onto the same position does nothing. Otherwise the item is removed and
			// reinserted at the target: rows A,B,C dropped 0→2 become B,C after removal and B,C,A
			// after insert. moveCheckState then carries the row's check state to its new place.
			if (from != to) {
				QaQuestion item = rAdapter.getItem(from);
				rAdapter.remove(item);
				rAdapter.insert(item, to);
				recordListView.moveCheckState(from, to);
			}
		}
	};
	/**
	 * Each successful load builds a new adapter instead of updating the old one, so any hand
	 * reordering is replaced by the server's order. An empty list shows the placeholder; a nonzero
	 * ResultCode or a failed call only shows a toast and leaves the current list as it was.
	 */
	private void retrieveRecordList()
	{
		this.showToastMessage("正在刷新");
		ServiceApi sApi = new ServiceApi();
		sApi.QueryCurrentPaperTemplateQuestion(
				token,
				paperTemplateId,
				sortElement,
				descend, 
				new IServiceCompletedListener() {

				@Override
				public void OnServiceSuccessCompleted(Result result) {
				if(result.ResultCode==0)
				{
					// The cast relies on this query returning a QuestionPaperResult whenever
					// ResultCode is 0.
					QuestionPaperResult temp=(QuestionPaperResult)result;
					if(temp.QuestionList.length>0)
					{
						hideNoRecordView();
						rAdapter=new PaperTemplateAdapter(PaperTemplateActivity.this,R.layout.question_paper_item);
						rAdapter.addAll(temp.QuestionList);
						recordListView.setAdapter(rAdapter);
					}
					else
						showNoRecordView();
				}else
				{
					showToastMessage(result.Message);
				}
				}

				@Override
				public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常"+statusCode);
				}
				
		});

		
	}
	
	/**
	 * Tapping a key button selects that key and flips descend, so tapping the same button twice
	 * reverses the direction, and moving to another key also flips it rather than resetting it.
	 * For example, from key 0 with descend 0, tapping record time gives key 1 with descend 1 and a
	 * down arrow. The fields change on each tap; confirm reloads the list with them, cancel
	 * restores the snapshot below.
	 */
	private void showSortDialog(){
		
		Resources res = getResources();
		// setCompoundDrawables draws with each drawable's own bounds, so every arrow gets its size
		// set first or it would draw with no size.
		final Drawable img_up = res.getDrawable(R.drawable.ic_up);
		img_up.setBounds(0, 0, img_up.getMinimumWidth(), img_up.getMinimumHeight());
		final Drawable img_down = res.getDrawable(R.drawable.ic_down);
		img_down.setBounds(0, 0, img_down.getMinimumWidth(), img_down.getMinimumHeight());
		final Drawable img_up_white = res.getDrawable(R.drawable.ic_up_white);
		img_up_white.setBounds(0, 0, img_up_white.getMinimumWidth(), img_up_white.getMinimumHeight());
		final Drawable img_down_white = res.getDrawable(R.drawable.ic_down_white);
		img_down_white.setBounds(0, 0, img_down_white.getMinimumWidth(), img_down_white.getMinimumHeight());
		// Cancel puts back the sort that the list and the button show.
		final int shownSortElement = sortElement, shownDescend = descend;
		final String shownSortElementName = sortElementName;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("排序");
		LayoutInflater inflater = getLayoutInflater();
		// Same layout as the export dialog, which hides the sections it doesn't need; this dialog
		// changes no visibility.
		View dialogView = inflater.inflate(R.layout.view_generate_rules, null);
		
		final Button questionIdBtn = (Button) dialogView.findViewById(R.id.questionIdBtn);
		final Button recordTimeBtn = (Button) dialogView.findViewById(R.id.recordTimeBtn);
		final Button collectTimeBtn = (Button) dialogView.findViewById(R.id.collectTimeBtn);

		// The current key's button starts white on blue with a white arrow for the current
		// direction; the other two are black with no background.
		if(sortElement==0){
			questionIdBtn.setTextColor(Color.WHITE);
			recordTimeBtn.setTextColor(Color.BLACK);
			collectTimeBtn.setTextColor(Color.BLACK);
			
			questionIdBtn.setBackgroundResource(R.color.blue);
			recordTimeBtn.setBackgroundDrawable(null);
			collectTimeBtn.setBackgroundDrawable(null);
			if(descend==0)
				questionIdBtn.setCompoundDrawables(null, null, img_up_white, null);
        	else 
        		questionIdBtn.setCompoundDrawables(null, null, img_down_white, null);
		}
		if(sortElement==1){
			questionIdBtn.setTextColor(Color.BLACK);
			recordTimeBtn.setTextColor(Color.WHITE);
			collectTimeBtn.setTextColor(Color.BLACK);
			
			questionIdBtn.setBackgroundDrawable(null);
			recordTimeBtn.setBackgroundResource(R.color.blue);
			collectTimeBtn.setBackgroundDrawable(null);
			if(descend==0)
				recordTimeBtn.setCompoundDrawables(null, null, img_up_white, null);
        	else 
        		recordTimeBtn.setCompoundDrawables(null, null, img_down_white, null);
		}
		if(sortElement==2){
			questionIdBtn.setTextColor(Color.BLACK);
			recordTimeBtn.setTextColor(Color.BLACK);
			collectTimeBtn.setTextColor(Color.WHITE);
			
			questionIdBtn.setBackgroundDrawable(null);
			recordTimeBtn.setBackgroundDrawable(null);
			collectTimeBtn.setBackgroundResource(R.color.blue);
			if(descend==0)
				collectTimeBtn.setCompoundDrawables(null, null, img_up_white, null);
        	else 
        		collectTimeBtn.setCompoundDrawables(null, null, img_down_white, null);
		}
		
		// The three click handlers differ only in the key number, label and which button is
		// highlighted.
		questionIdBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sortElement=0;
				sortElementName = "题号";
				
				questionIdBtn.setTextColor(Color.WHITE);
				recordTimeBtn.setTextColor(Color.BLACK);
				collectTimeBtn.setTextColor(Color.BLACK);
				
				questionIdBtn.setBackgroundResource(R.color.blue);
				recordTimeBtn.setBackgroundDrawable(null);
				collectTimeBtn.setBackgroundDrawable(null);
				if(descend==0){
					descend=1;
					questionIdBtn.setCompoundDrawables(null, null, img_down_white, null);
				}
				else {descend=0;
					questionIdBtn.setCompoundDrawables(null, null, img_up_white, null);
				}
			}
			
		});
		recordTimeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sortElement=1;
				sortElementName = "记录时间";
				
				questionIdBtn.setTextColor(Color.BLACK);
				recordTimeBtn.setTextColor(Color.WHITE);
				collectTimeBtn.setTextColor(Color.BLACK);
				
				questionIdBtn.setBackgroundDrawable(null);
				recordTimeBtn.setBackgroundResource(R.color.blue);
				collectTimeBtn.setBackgroundDrawable(null);
				if(descend==0){
					descend=1;
					recordTimeBtn.setCompoundDrawables(null, null, img_down_white, null);
				}
				else {descend=0;
					recordTimeBtn.setCompoundDrawables(null, null, img_up_white, null);
				}
			}
			
		});
		collectTimeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sortElement=2;
				sortElementName = "收藏时间";
				
				questionIdBtn.setTextColor(Color.BLACK);
				recordTimeBtn.setTextColor(Color.BLACK);
				collectTimeBtn.setTextColor(Color.WHITE);
				
				questionIdBtn.setBackgroundDrawable(null);
				recordTimeBtn.setBackgroundDrawable(null);
				collectTimeBtn.setBackgroundResource(R.color.blue);
				if(descend==0){
					descend=1;
					collectTimeBtn.setCompoundDrawables(null, null, img_down_white, null);
				}
				else {descend=0;
					collectTimeBtn.setCompoundDrawables(null, null, img_up_white, null);
				}
			}
			
		});
		builder.setView(dialogView);
		// Confirm puts the dark arrow and the chosen key's name on the filter button, then reloads
		// from the server with the new sort.
		builder.setPositiveButton("确定", 
		        new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
						if(descend==0)
							filterBtn.setCompoundDrawables(null, null, img_up, null);
		        		else 
		        			filterBtn.setCompoundDrawables(null, null, img_down, null);
						filterBtn.setText(sortElementName);
		        		retrieveRecordList();
		           }
		       })
		 .setNegativeButton("取消", 
		        new DialogInterface.OnClickListener() {
		           // Needed because the key buttons have already written the fields; without this
		           // a cancelled choice would still apply to the next reload.
		           public void onClick(DialogInterface dialog, int id) {
		        	   sortElement = shownSortElement;
		        	   descend = shownDescend;
		        	   sortElementName = shownSortElementName;
		           }
		       });

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	

	private void showGenerateRulesDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("导出内容选项");
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.view_generate_rules, null);
		LinearLayout exportOptionView=(LinearLayout)dialogView.findViewById(R.id.exportOptionView);
		LinearLayout sortView=(LinearLayout)dialogView.findViewById(R.id.sortView);
		LinearLayout PaperTemplateView=(LinearLayout)dialogView.findViewById(R.id.PaperTemplateView);
		LinearLayout addToVolumes=(LinearLayout)dialogView.findViewById(R.id.addToVolumes);
		LinearLayout belongSubject=(LinearLayout)dialogView.findViewById(R.id.belongSubject);
		// Only the export-options section of the shared layout stays visible.
		sortView.setVisibility(View.GONE);
		exportOptionView.setVisibility(View.VISIBLE);
		PaperTemplateView.setVisibility(View.GONE);
		addToVolumes.setVisibility(View.GONE);
		belongSubject.setVisibility(View.GONE);
		
		final CheckBox originalQuestion=(CheckBox)dialogView.findViewById(R.id.originalQuestion);
		final CheckBox Answer=(CheckBox)dialogView.findViewById(R.id.Answer);
		final CheckBox Analytical=(CheckBox)dialogView.findViewById(R.id.Analytical);
		final CheckBox Remarks=(CheckBox)dialogView.findViewById(R.id.Remarks);
		final CheckBox isQuestionType=(CheckBox)dialogView.findViewById(R.id.isQuestionType);
		final CheckBox questionWithNoCheck=(CheckBox)dialogView.findViewById(R.id.questionWithNoCheck);
		final EditText text=(EditText) dialogView.findViewById(R.id.PaperTemplateName);
		final CheckBox generateAnswerCard=(CheckBox)dialogView.findViewById(R.id.clearAllQuesCheckBox);
		// Each checkbox starts checked when its bit is set in option.
		if((option&64)==64)
			questionWithNoCheck.setChecked(true);
		if((option&32)==32)
			isQuestionType.setChecked(true);
		if((option&16)==16)
			generateAnswerCard.setChecked(true);
		if((option&8)==8)
			originalQuestion.setChecked(true);
		if((option&4)==4)
			Answer.setChecked(true);
		if((option&2)==2)
			Analytical.setChecked(true);
		if((option&1)==1)
			Remarks.setChecked(true);
		builder.setView(dialogView);
		builder.setPositiveButton("确定", 
		        new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Each checked box contributes its bit value; unchecked ones add 0.
		        	   int ori=0, Ans=0, Ana=0, Rem=0,genAnsCard=0;
		        	   if(generateAnswerCard.isChecked())
		        		   genAnsCard=16;
		        	   if(originalQuestion.isChecked())
		        		   ori=8;
		        	   if(Answer.isChecked())
		        		   Ans=4;
		        	   if(Analytical.isChecked())
		        		   Ana=2;
		        	   if(Remarks.isChecked())
		        		   Rem=1;
		        	   // genContent takes only the content bits, while option also gets 32 and 64
		        	   // below so the dialog can restore them next time.
		        	   genContent=ori+Ans+Ana+Rem+genAnsCard;
		        	   option=ori+Ans+Ana+Rem+genAnsCard;
		        	   if(isQuestionType.isChecked()){
		        		   distinguishQuestionType=1;
		        		   option=option+32;}
		        	   else
		        		   distinguishQuestionType=0;
		        	   if(questionWithNoCheck.isChecked()){
		        		   questionWithNo=1;
		        		   option=option+64;}
		        	   else
		        		   questionWithNo=0;
		        	   // Export starts right away with the values just set and the ids collected
		        	   // when the menu item was chosen.
		        	   exportSortedQuestions();
		           }
		       })
		 .setNegativeButton("取消", 
		        new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	  
		           }
		       });

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	public void exportSortedQuestions() {
		// The indeterminate progress dialog stays up until one of the three callback outcomes
		// below closes it.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在生成个人练习册", true);
    	ServiceApi sApi = new ServiceApi();
    	sApi.GeneratePaperTemplateDoc(token, distinguishQuestionType, selectedQIds, genContent, questionWithNo,paperTemplateId,
    			new IServiceCompletedListener() {
				
				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if(result.ResultCode==0)
					{
						// On success the service puts the generated file's path in Message; on a
						// nonzero code Message is the error text.
						File f = new File(result.Message);
						showOpenPPDocDialog(f);
						dialog.cancel();
					}else
					{
						showToastMessage(result.Message);
						dialog.cancel();
					}
				}
				
				@Override
				public void OnServiceFailed(int statusCode) {
					showToastMessage("服务异常"+statusCode);
					dialog.cancel();
				}
			});
	}
	
	/**
	 * Tells the user which directory holds the file and opens it only if they confirm.
	 */
	private void showOpenPPDocDialog(final File f)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("个人练习册生成完毕，已保存至"+f.getParent()+"目录下，是否打开？");
		builder.setPositiveButton("确定", 
			        new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   tryOpenPdfFile(f);
			           }
			       })
			 .setNegativeButton("取消", 
			        new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			           }
			  });
		builder.show();
		
		
		
	}
	
	

	
	/**
	 * Asks for any activity that views application/pdf; if none is installed,
	 * ActivityNotFoundException is caught and a toast is shown instead.
	 */
	private void tryOpenPdfFile(File file) {
		MimeTypeMap map = MimeTypeMap.getSingleton();
		String document_suffix=".pdf";
		String ext = map.getMimeTypeFromExtension(document_suffix);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The file URI is passed straight to any viewer that handles PDF.
		intent.setDataAndType(Uri.fromFile(file),"application/pdf");
		try {
			startActivityForResult(intent, 11);
		} catch (ActivityNotFoundException e) {
			showToastMessage("没有可以打开PDF文件的应用");
		}
    }

	
	/**
	 * Each of these two helpers shows exactly one of the placeholder and the list.
	 */
	private void showNoRecordView() {
		noRecordView.setVisibility(View.VISIBLE);
		recordListView.setVisibility(View.GONE);
	}


	private void hideNoRecordView() {
		noRecordView.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}

	

	
}
