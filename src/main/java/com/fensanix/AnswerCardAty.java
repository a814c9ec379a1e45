/*
 * Shows one scanned answer card as rows of cell images with editable answer widgets, and sends
 * either the student's answers or a teacher's marks to the service. onCreateView takes a parse
 * result from the arguments, or fetches one through BeginCorrectingPaper or
 * showHistoricAnswerCard. Each path then calls showBookNoAndPersonNo, which fills the book and
 * person digits and builds the cell rows in showQuesNameImages. Widgets are kept in
 * creation-ordered lists and in maps keyed "table_row_cell", and the submit menu item reads them
 * back through setSubmitValues or setSubmitScores before the upload. When a native processor
 * exists, a background thread cuts colour cell images, stores their bitmaps and JPEG bytes, then
 * signals mHandler to display them; SubmitAllAnswer waits for that thread.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hellojni.ImgProcessor;
import com.fensanix.entity.AnswerCardCorrecting;
import com.fensanix.entity.BlockSliceArg;
import com.fensanix.entity.CellSrcPicExtractArg;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.RowData;
import com.fensanix.entity.RowSliceArg;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.ImageCache;
import com.fensanix.view.ColumnSelectedWidget;
import com.fensanix.view.QuesCardBookNoWidget;
import com.fensanix.view.QuesSubjectiveGrade;
import com.fensanix.view.ToggleImageButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnswerCardAty extends Fragment {
    public static final String ANALIZE_ANSWER_CARD = "com.fensanix.ANSWER_CARD";
	/**
	 * Recognised book or person digits whose confidence is below this value get the edit_border
	 * background in showBookNoAndImages and showPersonNoAndImages.
	 */
	private final int confidence = 35;
	
	/**
	 * Compared with AnswerCard.PageNum to decide whether a successful submit closes the activity
	 * and whether the level-score widget is added. It is read from the arguments only when no
	 * parse result was passed, so otherwise it stays 0.
	 */
	private int pageCount;
    private long classId;
    private int useType;
    /**
     * 0 makes the answer widgets editable. SubmitCorrectingResult sets it to 1 after a successful
     * submit, which turns the submit menu item into the retreat action.
     */
    private int state;
    private int paperState;
    private LinearLayout answer_quesNum;
    /**
     * Current horizontal line that showQuesNameImages appends cell views to; a new LinearLayout
     * replaces it whenever a line break is needed, and the value carries over between tables and
     * rows.
     */
    private LinearLayout Temporary;

    //学生个人信息
    private long personNo;
    private EditText [] personNum_txt;
    private ImageView [] personNum_img;

    //答案信息
    private QuesCardBookNoWidget Modify_BookNo;
    /**
     * SingleSelect, MoreSelect and JudgeAnswer hold widgets in the order showQuesNameImages
     * created them; setSubmitValues finds them by that position, not by key.
     */
    private ArrayList<Spinner> SingleSelect;
    private ArrayList<EditText> MoreSelect;
    private ArrayList<ToggleImageButton> JudgeAnswer;
    private ArrayList<ImageView> HideOrShowAnswer;
    /**
     * Keyed by "tablePos_rowPos_cellIndex", the same key setSubmitScores builds to read each
     * cell's seekbar.
     */
    private HashMap<String, QuesSubjectiveGrade> Subjective;
    private ColumnSelectedWidget levelScore;
    private HashMap<String, ToggleImageButton> AnswerCorrectingToggle;
    /**
     * Holds only the cells whose image comes from the native processor; mHandler and
     * GetTableAllRemarkPics visit just these keys.
     */
    private HashMap<String, ImageView> AllImageView;
    /**
     * Written on the slicing thread and read on the thread that owns mHandler once its message
     * arrives.
     */
    private HashMap<String, Bitmap> AllImageBitmap;
    /**
     * Boxed JPEG bytes of every sliced cell, appended in table, row, cell order;
     * RowData.ImgByteCount records each cell's length so the stream can be split again.
     */
    private List<Byte> imgByteList;
    /**
     * Set by GetTableAllRemarkPics and joined by SubmitAllAnswer; it stays null when no slicing
     * was started.
     */
    private Thread sliceThread;
    private boolean showAnswerImage;
    
    //服务信息
    private String token;
    private CardPicParseResult parseResult;
    private AnswerCardCorrecting AnswerCard;
    
    //界面信息
    private HyActivityBase mContext;

    private ImageCache imageCache = new ImageCache();
    /**
     * Eight worker threads shared by all loadImage calls of this fragment.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(8);
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment; loadImage uses it to touch views.
     */
    private Handler handler = new Handler();

    // 图像处理引擎
    public static ImgProcessor processor;
	private Handler mHandler;
	
    {
     imgByteList = new ArrayList<Byte>();
     showAnswerImage = true;
     // The message's content is ignored: each message pushes every stored bitmap into its
     // registered view. Views with no bitmap yet receive null.
     mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
        for(int tablePos = 0; tablePos < parseResult.TableList.length; tablePos++) { 
         ParseResultTable currentTableResult = parseResult.TableList[tablePos];
         BlockSliceArg block = parseResult.paperSliceArg.Blocks[tablePos];
         for(int rowPos = 0; rowPos < currentTableResult.RowDataList.length; rowPos++) {
          RowData data = currentTableResult.RowDataList[rowPos];
          RowSliceArg rowArg = block.Rows[rowPos];
          for(int i = 0; i < rowArg.CellsCount; i++) {
           String key = tablePos + "_" + rowPos + "_" + i;
           // Cells absent from AllImageView were loaded by URL and are skipped.
           if(AllImageView.get(key) != null) {
            AllImageView.get(key).setImageBitmap(AllImageBitmap.get(key));
           }
          }
         }
        } 
		}
	};
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View rootView = inflater.inflate(R.layout.answer_card_picture, container, false);
        // The host activity must be a HyActivityBase; the token, person number, toasts and menu
        // handling all come from it.
        mContext = (HyActivityBase) getActivity();  
        final ActionBar actionBar = mContext.getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);     
        token = mContext.getToken();
        personNo = mContext.getPersonNo();
        
        // Fixed at eight slots; showPersonNoAndImages indexes them with the table's PersonNo and
        // PersonNoPicIds positions.
        personNum_txt = new EditText[8];
        personNum_txt[0] = (EditText)rootView.findViewById(R.id.personNum_txt_01);
        personNum_txt[1] = (EditText)rootView.findViewById(R.id.personNum_txt_02);
        personNum_txt[2] = (EditText)rootView.findViewById(R.id.personNum_txt_03);
        personNum_txt[3] = (EditText)rootView.findViewById(R.id.personNum_txt_04);
        personNum_txt[4] = (EditText)rootView.findViewById(R.id.personNum_txt_05);
        personNum_txt[5] = (EditText)rootView.findViewById(R.id.personNum_txt_06);
        personNum_txt[6] = (EditText)rootView.findViewById(R.id.personNum_txt_07);
        personNum_txt[7] = (EditText)rootView.findViewById(R.id.personNum_txt_08);
              
        personNum_img = new ImageView[8];
        personNum_img[0] = (ImageView)rootView.findViewById(R.id.personNum_img_01);
        personNum_img[1] = (ImageView)rootView.findViewById(R.id.personNum_img_02);
        personNum_img[2] = (ImageView)rootView.findViewById(R.id.personNum_img_03);
        personNum_img[3] = (ImageView)rootView.findViewById(R.id.personNum_img_04);
        personNum_img[4] = (ImageView)rootView.findViewById(R.id.personNum_img_05);
        personNum_img[5] = (ImageView)rootView.findViewById(R.id.personNum_img_06);
        personNum_img[6] = (ImageView)rootView.findViewById(R.id.personNum_img_07);
        personNum_img[7] = (ImageView)rootView.findViewById(R.id.personNum_img_08); 
        
        HideOrShowAnswer = new ArrayList<ImageView>();
        JudgeAnswer = new ArrayList<ToggleImageButton>();
        SingleSelect = new ArrayList<Spinner>();
        MoreSelect = new ArrayList<EditText>();
        Subjective = new HashMap<String, QuesSubjectiveGrade>();
        AllImageView = new HashMap<String, ImageView>();
        AllImageBitmap = new HashMap<String, Bitmap>();
        AnswerCorrectingToggle = new HashMap<String, ToggleImageButton>();
  
        answer_quesNum = (LinearLayout)rootView.findViewById(R.id.answer_quesNum);
        Modify_BookNo = (QuesCardBookNoWidget)rootView.findViewById(R.id.Card_BookNo);
        
        // Reads the host's bundle keys. getArguments must be non-null, and parseResult may be
        // absent, which selects the fetch path below.
        final Bundle args = getArguments();
        classId = args.getLong("PaperPageListActivity.CLASS_ID");
        useType = args.getInt("PaperPageListActivity.USETYPESS");
        state = args.getInt("PaperPageListActivity.GETSTATES");
        paperState = args.getInt("PaperPageListActivity.PAPER_CORRECTING_STATE");
        parseResult = (CardPicParseResult) args.getSerializable("PaperPageListActivity.ANALIZE_ANSWER_CARD");
                    
        if(useType==1) actionBar.setTitle("试卷批改");
        else actionBar.setTitle("答题卡");
        
        // Routing: a supplied parse result is shown at once. Otherwise, an unstarted correcting
        // job (useType 1, state 0) begins through CorrectingAutoId, and every other case loads the
        // stored result by AnswerCardId. Both service callbacks end in showBookNoAndPersonNo.
        if(parseResult == null) {
         pageCount = args.getInt("PaperPageListActivity.PAGE_COUNT");
         AnswerCard = (AnswerCardCorrecting)args.getSerializable("PaperPageListActivity.ANSWERCARDCORRECTING");
         if (useType==1 && state==0) { 
         	BeginCorrectingPaper(AnswerCard.CorrectingAutoId);
         } else showHistoricAnswerCard(AnswerCard.AnswerCardId);
        } else showBookNoAndPersonNo(parseResult.TableList[0]);
        
        // Without this call the fragment's menu callbacks below are not invoked.
        setHasOptionsMenu(true);    
          
        return rootView;
    }
 
  /**
   * On ResultCode 0 the reply is itself the parse result and is cast to CardPicParseResult; any
   * other code only shows the service message, so no card is drawn.
   */
  private void showHistoricAnswerCard(long picCard) {
	  ServiceApi api = new ServiceApi();
	  api.HistoricAnswerCardParseResult(token, picCard, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {
                if(result.ResultCode == 0) {
                 parseResult = (CardPicParseResult)result;
                 showBookNoAndPersonNo(parseResult.TableList[0]);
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
  
  /**
   * Same reply handling as showHistoricAnswerCard, but the request starts correcting for the given
   * job id.
   */
  private void BeginCorrectingPaper(long CorrectingAutoId ){
	  ServiceApi api = new ServiceApi();
	  api.BeginCorrectingPaper(token, CorrectingAutoId, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {
                if(result.ResultCode == 0) {
                    parseResult = (CardPicParseResult)result;
                    showBookNoAndPersonNo(parseResult.TableList[0]);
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
  
 // 预置选项菜单项目
 public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
  // Inflates the fragment's items first, then lets the host activity add its own to the same menu.
  inflater.inflate(R.menu.show_answer, menu);
  mContext.onCreateOptionsMenu(menu);
 }  
 
 public void onPrepareOptionsMenu(Menu menu) {
	 // Submit visibility: hidden once answering is done (useType 0, state 1). While correcting is
	 // done it is retitled as the retreat action and shown only when paperState is 1. In every
	 // other case it stays visible as submit.
	 if(useType==0&&state==1) menu.findItem(R.id.submit_answer).setVisible(false);
	 else {
      menu.findItem(R.id.submit_answer).setVisible(true);
      if(useType==1&&state==1) {
       menu.findItem(R.id.submit_answer).setTitle("退回");
       if(paperState!=1) menu.findItem(R.id.submit_answer).setVisible(false);
      }
	 }
	 // The label follows showAnswerImage, so it stays correct after invalidateOptionsMenu rebuilds
	 // the menu.
	 if(showAnswerImage) menu.findItem(R.id.hide_answer).setTitle("隐藏图片");
	 else menu.findItem(R.id.hide_answer).setTitle("显示图片");
	 mContext.onPrepareOptionsMenu(menu);
 }
 
 // 定义选项菜单项目动作
 public boolean onOptionsItemSelected(MenuItem item) {
  // Whatever case runs, the item is also passed to the host activity, whose result is returned.
  switch (item.getItemId()) {
  case android.R.id.home:
      mContext.finish();
      mContext.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
      break;
  case R.id.hide_answer:            //设置隐藏或显示图片功能
   // The toggle depends on the exact title strings set in onPrepareOptionsMenu and below. Both
   // checks read the old title in s, so only one branch runs per tap even though the first one
   // changes the title.
   String s = (String) item.getTitle();
   int i;
   if (s.equals("隐藏图片")) {  
    for (i = 0; i < HideOrShowAnswer.size(); i++) {
     HideOrShowAnswer.get(i).setVisibility(View.GONE);
    }
    showAnswerImage = false;
    item.setTitle("显示图片");
   }
   if (s.equals("显示图片")) {
    for (i = 0; i < HideOrShowAnswer.size(); i++) {
     HideOrShowAnswer.get(i).setVisibility(View.VISIBLE);
    }
    showAnswerImage = true;
    item.setTitle("隐藏图片");
   }
   break;
  case R.id.submit_answer:  //设置提交或退回功能
   // Answering mode collects widget values into the rows and uploads them. Correcting mode either
   // collects marks and submits them (state 0) or retreats an already submitted correction.
   if (useType==0) {                      //收集答案并提交
    setSubmitValues();
    SubmitAllAnswer();
   }
   if (useType==1) {
    if(state == 0) {
     setSubmitScores();
     SubmitCorrectingResult();
    } else RetreatCorrectingPaper();
   }  
   break;
  default:
   break;
  }
  return mContext.onOptionsItemSelected(item);
 }
 
 //提交批改分数
private void SubmitCorrectingResult() {
  // Maps the level widget's value 1, 2, 4 or 8 to the codes 1000 to 1003. Any other value, or no
  // widget (it exists only on the last page while correcting), leaves 0.
  int score = 0;
  if(levelScore != null) {
   switch (levelScore.getValue()) {
   case 1:
    score = 1000;
    break;
   case 2:
    score = 1001;
    break;
   case 4:
    score = 1002;
    break;
   case 8:
    score = 1003;
    break;
   default:
    break;
   }
  } 
	ServiceApi sApi = new ServiceApi();		
	// Sends TableList after setSubmitScores has filled each row's ScoreList.
	sApi.submitAnswerCardCorrectingResult(token, parseResult.TableList, classId, AnswerCard.PageNum, 
			           AnswerCard.UserId, AnswerCard.AnswerCardId, score, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {
                if(result.ResultCode == 0) {
                	// After success, the last page closes the activity; other pages rebuild the
                	// menu so that, with state now 1, the submit item becomes the retreat action.
                	state = 1;
                    mContext.showToastMessage("提交成功");
                    if(AnswerCard.PageNum == pageCount) mContext.finish();
                    else mContext.invalidateOptionsMenu();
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
  
 //提交所有答案
private void SubmitAllAnswer(){
  // Unboxes the accumulated List<Byte> into the byte[] the service takes, once the slicing thread
  // of GetTableAllRemarkPics has appended every cell.
  try {
   // join runs on the calling thread, so the menu tap waits until slicing finishes. With no
   // slicing thread the list is empty and an empty array is sent.
   if (sliceThread != null) sliceThread.join();
  } catch (InterruptedException e) {
   e.printStackTrace();
  }
  Object[] tempArray = imgByteList.toArray();
  byte[] imageBytes = new byte[tempArray.length];
  for(int i = 0; i < tempArray.length; i++) {
   imageBytes[i] = (Byte)tempArray[i];
  } 	
	ServiceApi sApi = new ServiceApi();
	sApi.BatchAddAllRecord(token, parseResult.CardPicId, parseResult.TableList, 1, classId, parseResult.Ver, imageBytes, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {
                if(result.ResultCode == 0) {
                    mContext.showToastMessage("提交成功");
                    // AnswerCard is null when the parse result arrived in the arguments; then
                    // success always closes the activity, otherwise only the last page does.
                    if(AnswerCard != null) {
                    	if(AnswerCard.PageNum == pageCount) mContext.finish(); 
                    } else mContext.finish();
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
  
 //退回批改结果
private void RetreatCorrectingPaper(){  	
	ServiceApi sApi = new ServiceApi();	
	// Retreat uses RelatedPaperCorrectingId rather than the answer card id; success closes the
	// activity.
	sApi.RetreatCorrectingPaper(token, AnswerCard.RelatedPaperCorrectingId, new IServiceCompletedListener() {
	        @Override
	        public void OnServiceSuccessCompleted(Result result) {
	            if(result.ResultCode == 0) {
	                mContext.showToastMessage("退回成功");
	                mContext.finish();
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
 
 // 显示试卷编号、学生编号与题目图片
 private void showBookNoAndPersonNo(ParseResultTable currentTableResult)
 {
      // Book and person numbers always come from the first table, whatever table is passed in.
      // showQuesNameImages runs last because it may start the slicing thread.
      showBookNoAndImages(parseResult.TableList[0], Modify_BookNo);                   //显示试卷编号
      showPersonNoAndImages(parseResult.TableList[0]);                           //显示学生编号
      showQuesNameImages();                             //显示图片
 }
 
 //获取批改分数
private void setSubmitScores() {
  // Walks the same table, row, cell grid as showQuesNameImages. A missing ScoreList is allocated
  // with one slot per cell, so cells that have no marking widget score 0.
  for (int tablePos = 0; tablePos < parseResult.TableList.length; tablePos++) {
   ParseResultTable currentTableResult = parseResult.TableList[tablePos];
   BlockSliceArg block = parseResult.paperSliceArg.Blocks[tablePos];
   float f = parseResult.paperSliceArg.BlocksStandardHeightWidthRations[tablePos];
   for (int rowPos = 0; rowPos < currentTableResult.RowDataList.length; rowPos++) {
    RowData currentRow = currentTableResult.RowDataList[rowPos];
    RowSliceArg rowArg = block.Rows[rowPos];
    if(currentRow.ScoreList == null) currentRow.ScoreList = new int[rowArg.CellsCount];
    for (int i = 0; i < rowArg.CellsCount; i++) {
     String key = tablePos + "_" + rowPos + "_" + i;                   
     // A correctness toggle gives 1 or 0. If the same key also has a seekbar, the seekbar's
     // progress is written afterwards and wins.
     if (AnswerCorrectingToggle.get(key) != null) {          //获取结论选项
      if (AnswerCorrectingToggle.get(key).isChecked()) {    //获取分数
       currentRow.ScoreList[i] = 1;
      } else {
       currentRow.ScoreList[i] = 0;
      }
     }
     if(Subjective.get(key) != null) {            //获取主观题分数
      currentRow.ScoreList[i] = Subjective.get(key).gradeSeekBar.getProgress();
     }
    }
   }
  } 
 }

// 获取选项值
 private void setSubmitValues() {
  // Running positions into JudgeAnswer, SingleSelect and MoreSelect; each advances only when its
  // condition matches, keeping step with the order the widgets were added.
  int Judge = 0;
  int Single = 0;
  int More = 0;
  for (int tablePos = 0; tablePos < parseResult.TableList.length; tablePos++) {
   ParseResultTable currentTableResult = parseResult.TableList[tablePos];
   BlockSliceArg block = parseResult.paperSliceArg.Blocks[tablePos];
   float f = parseResult.paperSliceArg.BlocksStandardHeightWidthRations[tablePos];
   for (int rowPos = 0; rowPos < currentTableResult.RowDataList.length; rowPos++) {
    RowData currentRow = currentTableResult.RowDataList[rowPos];
    RowSliceArg rowArg = block.Rows[rowPos];
    for (int i = 0; i < rowArg.CellsCount; i++) {
     // Judge, Single and More count widgets in the order showQuesNameImages created them, so these
     // three conditions must stay identical to the ones used there. If one side changes, the nth
     // matching cell reads another question's widget. Values are written to the cell after the
     // matching one (i + 1), or, at the row's end, two cells back, where showQuesNameImages
     // reads it.
     if (((i-1>=0)&&(rowArg.CellContentFormat[i] == 1 && rowArg.CellContentFormat[i - 1] == 13)) 
    		   || ((i + 1 < rowArg.CellsCount)&&(rowArg.CellContentFormat[i] == 1 && rowArg.CellContentFormat[i + 1] == 13))) {
      // Example: a row of 3 cells with the judge cell at i = 1 writes to cell 2; with the judge
      // cell at i = 2 (row end) it writes to cell 0.
      int judgeCell = (i + 1 == rowArg.CellsCount) ? i - 2 : i + 1;
      if (JudgeAnswer.get(Judge).isChecked())
       currentRow.Values[judgeCell] = 1;              
      else currentRow.Values[judgeCell] = 0;              
      Judge++;
     }
     // Spinner position 0 is the unselected entry and 1 to 4 are A to D, so the position is stored
     // as the value directly.
     if (i + 1 < rowArg.CellsCount && rowArg.CellContentFormat[i + 1] == 14      //获取单选题选项
       && rowArg.CellMaxDigit[i + 1] == 1) {
      currentRow.Values[i + 1] = SingleSelect.get(Single).getSelectedItemPosition();  //获取选中的值      
      Single++;
     }
  
     if (i + 1 < rowArg.CellsCount && rowArg.CellContentFormat[i + 1] == 14      //获取多选题选项
       && rowArg.CellMaxDigit[i + 1] > 1 && rowArg.CellContentFormat[i] == 1 && i + 1 != rowArg.CellsCount) {
      String MS = MoreSelect.get(More).getText().toString();
      // Letters map to digits in the fixed order A to D, case is ignored and repeats count once.
      // For example "db" gives "24", so 24 is stored. createCommonEditView turns 24 back into
      // "BD".
      String temp = "";
      if (MS.contains("A") || MS.contains("a")) temp += "1";
      if (MS.contains("B") || MS.contains("b")) temp += "2";
      if (MS.contains("C") || MS.contains("c")) temp += "3";
      if (MS.contains("D") || MS.contains("d")) temp += "4";
      currentRow.Values[i + 1] = temp.isEmpty() ? 0 : Integer.valueOf(temp);              //获取选中的值，未选为0
     
      More++;
     }
    }
   }
  } 
 }

// 显示题目选项
 @SuppressWarnings("deprecation")
  private void showQuesNameImages() {
  // Builds the answer area. Each cell becomes a view in the current horizontal line, and AddWidth
  // tracks the pixels used so far to decide when a new line starts.
  DisplayMetrics metric = new DisplayMetrics();    
  mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
  int ScreenWidth = metric.widthPixels;     // 屏幕宽度（像素）
  for (int tablePos = 0; tablePos < parseResult.TableList.length; tablePos++) {
   ParseResultTable currentTableResult = parseResult.TableList[tablePos];
   BlockSliceArg block = parseResult.paperSliceArg.Blocks[tablePos];
   float HWRation = parseResult.paperSliceArg.BlocksStandardHeightWidthRations[tablePos];
   // Pixels used on the current line. It is reset per table, but not per row, so consecutive rows
   // can share a line until it overflows.
   int AddWidth = 0;
   ServiceApi sApi = new ServiceApi();   
   for (int rowPos = 0; rowPos < currentTableResult.RowDataList.length; rowPos++) {
    RowData currentRow = currentTableResult.RowDataList[rowPos];
    RowSliceArg rowArg = block.Rows[rowPos];
    
    // flag is 1 normally and 0 right after a line was opened for a subjective cell. The next cell
    // turns 0 into -1, which keeps the empty-line rule below from opening a second new line, and
    // then restores it to 1.
    int flag = 1;
    for (int i = 0; i < rowArg.CellsCount; i++) {
     String key = tablePos + "_" + rowPos + "_" + i;
     int Score = 0;
     // Width is in dp and is turned into pixels by multiplying with densityDpi / 160.
     float width = 810 * rowArg.CellWidthRations[i];        //根据公式获取控件宽度						
     if(currentRow.ScoreList != null) Score = currentRow.ScoreList[i]; 
     DisplayMetrics screen = getResources().getDisplayMetrics();       //获取屏幕DPI
     int ppi = screen.densityDpi;
     // Example: screen 1080 px at 480 dpi and a width of 400 dp (1200 px); with AddWidth 0 the
     // width becomes 1080 * 160 / 480 = 360 dp.
     if(width * ppi / 160 > ScreenWidth) width = (ScreenWidth - AddWidth) * 160f / ppi;      //调整宽度 
     if(flag == 0) flag = -1;     //如果主观题则置换标记，否则不处理
     // A new line opens when the next cell exists and this cell would overflow the screen, when
     // the line is already full, when the line is empty in the normal state, or when a type 1 text
     // cell is followed by a text cell of another type.
     if(((i + 1 < rowArg.CellsCount && (int) width * ppi / 160 + AddWidth > ScreenWidth)   //如果下一控件溢出屏幕范围或该控件占用满行或该行有主观题且本控件不在行首或								
      || AddWidth >= ScreenWidth || (AddWidth == 0 && flag==1)          //填空题或单选多选题后接填空题，则另起一行
      || (i + 1 < rowArg.CellsCount && rowArg.CellContentFormat[i] == 1 
    		  && rowArg.CellContentFormat[i + 1] == 1 && rowArg.CellContentType[i + 1] != 1 && rowArg.CellContentType[i] == 1))) {         
      Temporary = new LinearLayout(mContext);      //新建内容控件并加入另起一行标识变量（该变量为linearlayout）
      Temporary.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));     
      Temporary.setOrientation(LinearLayout.HORIZONTAL);           
      answer_quesNum.addView(Temporary);
      AddWidth = 0;              //调整先前宽度数值
      flag = -1;                 //置换标记
     }
     if(flag==-1) flag = 1;      //复原flag变量避免影响下行布局
     // Height comes from the table's height-to-width ratio and the row's height ratio, in dp like
     // the width.
     int height = (int)(810 * HWRation * rowArg.HeightRation);              //根据公式获取控件高度
     // Two subjective cells in a row get their own line, which starts with a 43 dp placeholder
     // view; flag 0 then stops this cell's width from being added below.
     if (rowArg.CellContentType[i] == 2 && rowArg.CellContentType[i - 1] == 2) {            //如果连续为主观题则另起一行
      Temporary = new LinearLayout(mContext);
      Temporary.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));     
      Temporary.setOrientation(LinearLayout.HORIZONTAL);          
      ImageView QuesNo_Img1 = new ImageView(mContext);        //创建占位分数控件
      createImageView(mContext, 43, height, QuesNo_Img1, Temporary, 0, rowArg.CellsCount, ScreenWidth, rowArg.CellContentFormat[i]);
      answer_quesNum.addView(Temporary);       //加入显示分数占位界面

      AddWidth = 0;
      flag = 0;
     }
     ImageView QuesNo_Img = new ImageView(mContext);
     createImageView(mContext, (int) width, height, QuesNo_Img, Temporary, i, rowArg.CellsCount, ScreenWidth, rowArg.CellContentFormat[i]);  //加入主界面并设置为显示状态
     if (rowArg.CellContentType[i] == 2 && rowArg.CellContentType[i - 1] == 2) {            //如果没有主观题则不改变位置
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) QuesNo_Img.getLayoutParams();
      lp.topMargin = 3;    
      QuesNo_Img.setLayoutParams(lp);
     }
     // This must stay identical to the judge condition in setSubmitValues, since JudgeAnswer is
     // read back by position.
     if ((i-1>=0)&&(rowArg.CellContentFormat[i] == 1 && rowArg.CellContentFormat[i - 1] == 13) 
    		 ||(i + 1 < rowArg.CellsCount && rowArg.CellContentFormat[i] == 1 && rowArg.CellContentFormat[i + 1] == 13)) {

      int JudgeWidth = (int) width;
      AddWidth += (JudgeWidth * ppi / 160);               //调整该行已使用的空间
      // At the row end the stored value sits two cells back, matching where setSubmitValues writes
      // it.
      if (i + 1 == rowArg.CellsCount) {      //如果判断题处于行末，则取前面的值
    	ToggleImageButton checkBox = createJudgeView(mContext, JudgeWidth, height, Temporary, currentRow.Values[i - 2], Score, useType, state); //创建控件
       	JudgeAnswer.add(checkBox);
      } else {
        ToggleImageButton checkBox = createJudgeView(mContext, JudgeWidth, height, Temporary, currentRow.Values[i + 1], Score, useType, state); //创建控件
       	JudgeAnswer.add(checkBox);
      }
     }

     if (i + 1 < rowArg.CellsCount && rowArg.CellContentFormat[i + 1] == 14     //如果是单选题则创建单选题选项按钮
       && rowArg.CellMaxDigit[i + 1] == 1) {
      // The spinner is 25 dp wider than the cell; its pixel width is added to the line's usage.
      int SpinnerWidth = (int) width+25;			//根据公式计算控件宽度
      AddWidth += (SpinnerWidth * ppi / 160);  
      if (i + 1 == rowArg.CellsCount) {
       Spinner selectAnswer = createSpinnerWidthView(mContext, SpinnerWidth, height, Temporary, currentRow.Values[i - 2], Score, useType, state);
       SingleSelect.add(selectAnswer);
      } else {
       Spinner selectAnswer = createSpinnerWidthView(mContext, SpinnerWidth, height, Temporary, currentRow.Values[i + 1], Score, useType, state);
       SingleSelect.add(selectAnswer);
      }
     }

     if (i + 1 < rowArg.CellsCount && rowArg.CellContentFormat[i + 1] == 14      //如果是多选题则创建多选题选项按钮
       && rowArg.CellMaxDigit[i + 1] > 1 && rowArg.CellContentFormat[i] == 1 && i + 1 != rowArg.CellsCount) {
      // The multi-choice text box is twice the cell width.
      int TiankongWidth = (int) width*2;         //根据公式计算控件宽度
      AddWidth += (TiankongWidth * ppi / 160);
      if (i + 1 == rowArg.CellsCount) {
       EditText CommonEdit = createCommonEditView(mContext, TiankongWidth, height, Temporary, currentRow.Values[i - 2], Score, useType, state);
       MoreSelect.add(CommonEdit);
      } else {
       EditText CommonEdit = createCommonEditView(mContext, TiankongWidth, height, Temporary, currentRow.Values[i + 1], Score, useType, state);
       MoreSelect.add(CommonEdit);
      }
     }
     // Cells that get no answer widget still use line space. When flag was set to 0 earlier in
     // this iteration, that space is skipped because the line was just restarted.
     if (flag == 1) {              //其他题型占位计算及调整
      AddWidth += (int) width * ppi / 160;    //调整该行已使用的空间 
     }
     // The picture URL uses the row picture id and the 1-based cell index.
     String url = sApi.RetrieveBinaryPic(token, currentRow.rowNoPicId, i + 1);    //获取图片地址
     // Images of answer formats 13 and 14 are the ones the hide or show menu item toggles.
     if (rowArg.CellContentFormat[i] == 13 || rowArg.CellContentFormat[i] == 14) {
      HideOrShowAnswer.add(QuesNo_Img);         //将答案图片加入隐藏列表
     }
     
     //导入图片
     boolean showColorImage = false;
     // Colour images are used only when a processor exists, the row has one extraction argument
     // per cell, and the format is 1 or 2. These views are filled later through mHandler instead
     // of by URL.
     if (processor != null && currentRow.CellSrcPicArgs.length == rowArg.CellsCount && 
    		 (rowArg.CellContentFormat[i] == 1 || rowArg.CellContentFormat[i] == 2)) {
      showColorImage = true;
      AllImageView.put(key, QuesNo_Img);
     }
     if(!showColorImage) loadImage(url, QuesNo_Img);
     
     //设置图片点击和隐藏功能
     if (rowArg.CellContentFormat[i] == 1 
       && rowArg.CellContentType[i] == 1 && i + 1 == rowArg.CellsCount) {   //行末的客观题可查看大图
      QuesNo_Img.setClickable(true);
      QuesNo_Img.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View arg0) {
        String[] imageUrls = { url };
        final Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        startActivity(intent);
       }
      });
     }
     if (rowArg.CellContentFormat[i] == 3) {             //如果是分数栏则隐藏
      QuesNo_Img.setVisibility(View.GONE);
     }
     //设置分数按钮
     if (i + 1 <= rowArg.CellsCount && rowArg.CellContentFormat[i] == 2 && rowArg.CellContentType[i] == 3) {
      final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) QuesNo_Img.getLayoutParams();
      if(lp.width > ScreenWidth - 75 * ppi / 160) lp.width = ScreenWidth - 75 * ppi / 160;
      QuesNo_Img.setLayoutParams(lp);
      QuesNo_Img.setClickable(true);
      QuesNo_Img.setOnClickListener(new View.OnClickListener() {  //图片点击则显示大图片
       @Override
       public void onClick(View arg0) {
        String[] imageUrls = { url };
        final Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
        startActivity(intent);
       }
      });
      if(state==1) {
       TextView getScore = new TextView(mContext);      //显示分数
       getScore.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
       getScore.setText(Score+"分");
       getScore.setGravity(Gravity.CENTER_VERTICAL);
       Temporary.addView(getScore);
      } else if(useType == 1) {            //显示主观分数
       QuesSubjectiveGrade setGradeseekbar = new QuesSubjectiveGrade(mContext);
       setGradeseekbar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 600));
       Temporary.addView(setGradeseekbar);
       Subjective.put(key, setGradeseekbar);
      }
     }
     //设置对错提交按钮
     if (rowArg.CellContentType[i] == 2 && rowArg.CellContentType[i - 1] == 1     //如果是判断题则判断对错样式
        && rowArg.CellContentFormat[i] == 13) {
         ToggleImageButton IfRight = createIfRightView(mContext, 45, 45, Temporary, Score);
         LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) IfRight.getLayoutParams();
         lp.setMargins(ScreenWidth - 360 * ppi / 160, 0, 0, 0);
         IfRight.setLayoutParams(lp);
         AnswerCorrectingToggle.put(key, IfRight);
      }
      if (rowArg.CellContentType[i] == 2 && rowArg.CellContentType[i - 1] == 1     //如果是单选题则判断对错样式
        && rowArg.CellContentFormat[i] == 14 && rowArg.CellMaxDigit[i] == 1) {
    	ToggleImageButton IfRight = createIfRightView(mContext, 45, 45, Temporary, Score);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) IfRight.getLayoutParams();
        lp.setMargins(Math.max(0, ScreenWidth - 410 * ppi / 160), 0, 0, 0);
        IfRight.setLayoutParams(lp);
        AnswerCorrectingToggle.put(key, IfRight);
      }

      if (rowArg.CellContentType[i] == 2 && rowArg.CellContentType[i - 1] == 1     //如果是多选题则创建判断样式
        && rowArg.CellContentFormat[i] == 14 && rowArg.CellMaxDigit[i] > 1) {
    	ToggleImageButton IfRight = createIfRightView(mContext, 45, 45, Temporary, Score);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) IfRight.getLayoutParams();
        lp.setMargins(Math.max(0, ScreenWidth - 580 * ppi / 160), 0, 0, 0);
        IfRight.setLayoutParams(lp);
        AnswerCorrectingToggle.put(key, IfRight);
      }

      // Here the margin subtracts this cell image's own width, so the toggle lands a fixed 175 dp
      // from the right edge of the screen.
      if (rowArg.CellContentFormat[i] == 1 && rowArg.CellContentType[i] == 2) {     //如果是填空中的主观题则创建判断样式
    	ToggleImageButton IfRight = createIfRightView(mContext, 45, 45, Temporary, Score);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) IfRight.getLayoutParams();
        IfRight.setLayoutParams(lp);
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) QuesNo_Img.getLayoutParams();
        lp.setMargins(ScreenWidth - 175 * ppi / 160 - lps.width, 0, 0, 0);
        AnswerCorrectingToggle.put(key, IfRight);
      }

     // A subjective cell that follows a non-subjective one ends the line after itself. The image
     // gets a 3 px top margin, and flag 0 marks the fresh line.
     if (rowArg.CellContentType[i] != 1 && rowArg.CellContentType[i] != 3 //如果是主观题则另起一行
       && rowArg.CellContentType[i - 1] != 2) {
    	Temporary = new LinearLayout(mContext);
       	Temporary.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));     
       	Temporary.setOrientation(LinearLayout.HORIZONTAL);             
       	answer_quesNum.addView(Temporary);
       	final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) QuesNo_Img.getLayoutParams();
       	lp.topMargin = 3;    
       	QuesNo_Img.setLayoutParams(lp);
       	AddWidth = 0;
      	flag = 0;
       }              
      }
     }
    }
  // The level-score widget exists only while an unsubmitted correction is on the last page;
  // SubmitCorrectingResult falls back to 0 without it.
  if(useType==1&&state==0&&AnswerCard.PageNum == pageCount) {
  levelScore = new  ColumnSelectedWidget(mContext);
  levelScore.setColumnName(-1);
  levelScore.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
  answer_quesNum.addView(levelScore);
  }
  // Slicing starts only after every view is registered in AllImageView, because the thread visits
  // just those keys.
  if(processor != null && parseResult.BlockCount > 0) GetTableAllRemarkPics();
 }

private void showPersonNoAndImages(ParseResultTable currentTableResult) {
  // Fallback digits from the signed-in person's number, left-padded to eight places.
  int[] pNo = LongToIntArray(personNo);
  int i;
  for (i = 0; i < currentTableResult.PersonNo.length; i++) {
   // A negative recognised digit is replaced by the matching fallback digit, which is also written
   // back into the table so it is submitted.
   if (currentTableResult.PersonNo[i] >= 0) {
    personNum_txt[i].setText(String.valueOf(currentTableResult.PersonNo[i]));
    // A low-confidence digit gets the edit border. A modified digit's border is set afterwards and
    // takes precedence.
    if (currentTableResult.PersonNoConfs[i] < confidence) personNum_txt[i].setBackgroundResource(R.drawable.edit_border);
    else personNum_txt[i].setBackgroundDrawable(null);
    if(currentTableResult.PersonNoModify[i]) personNum_txt[i].setBackgroundResource(R.drawable.modify_border);
   } else {
    currentTableResult.PersonNo[i] = pNo[i];
    personNum_txt[i].setText(String.valueOf(pNo[i]));
   }
  }

  ServiceApi sApi = new ServiceApi();
  for (i = 0; i < currentTableResult.PersonNoPicIds.length; i++) {
   // Person pictures pass i + 7 as the third argument, where the book pictures pass i + 1.
   String url = sApi.RetrieveBinaryPic(token,currentTableResult.PersonNoPicIds[i], i + 7);
   loadImage(url, personNum_img[i]);
  }
 }

 private void showBookNoAndImages(ParseResultTable currentTableResult,QuesCardBookNoWidget BookNoView) {
  int i;
  for (i = 0; i < currentTableResult.BookNo.length; i++) {
   // Same rules as the person number, except that an unrecognised digit becomes 0.
   if (currentTableResult.BookNo[i] >= 0) {
    BookNoView.bookNum_txt[i].setText(String.valueOf(currentTableResult.BookNo[i]));
    if (currentTableResult.BookNoConfs[i] < confidence)BookNoView.bookNum_txt[i].setBackgroundResource(R.drawable.edit_border);
    else BookNoView.bookNum_txt[i].setBackgroundDrawable(null);
    if (currentTableResult.BookNoModify[i]) BookNoView.bookNum_txt[i].setBackgroundResource(R.drawable.modify_border);
   } else {
    currentTableResult.BookNo[i] = 0;
    BookNoView.bookNum_txt[i].setText(String.valueOf(0));
   }
  }
  ServiceApi sApi = new ServiceApi();
  for (i = 0; i < currentTableResult.BookNoPicIds.length; i++) {
   String url = sApi.RetrieveBinaryPic(token,currentTableResult.BookNoPicIds[i], i + 1);
   loadImage(url, BookNoView.bookNum_img[i]); 
  }
  
 }

 /**
  * Fills the array from the right, one decimal digit per slot. Example: 12345 gives
  * [0,0,0,1,2,3,4,5], and 0 gives all zeros.
  */
 private int[] LongToIntArray(long value) {
  int[] pNo = new int[8];
  int i = pNo.length - 1;
  while (value != 0) {
   pNo[i] = (int) value % 10;
   value = value / 10;
   i--;
  }
  return pNo;
 }

 /**
  * The cache lookup runs on the pool; the drawable is set back through handler so the view is
  * touched on that handler's thread. Exceptions are wrapped in RuntimeException inside the task.
  */
 private void loadImage(final String url, final ImageView img) {
  executorService.submit(new Runnable() {
   @Override
   public void run() {
    try {
     final Drawable drawable = imageCache.loadImage(url);
     handler.post(new Runnable() {
      @Override
      public void run() {
       img.setImageDrawable(drawable);
      }
     });
    } catch (Exception e) {
     throw new RuntimeException(e);
    }
   }
  });
 }
 
 /**
  * Runs the native slicing off the main thread: first the whole card is cut into BlockCount blocks
  * with the parse result's slice geometry, then each registered cell is extracted.
  */
 private void GetTableAllRemarkPics() {
  Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
		     processor.CardPicSliceBlocks(parseResult.sliceX, parseResult.sliceY, parseResult.sliceW, parseResult.sliceH, parseResult.BlockCount);
		     //Set the remark img array
		     for(int tablePos = 0; tablePos < parseResult.TableList.length; tablePos++) { 
		      ParseResultTable currentTableResult = parseResult.TableList[tablePos];
		      BlockSliceArg block = parseResult.paperSliceArg.Blocks[tablePos];
		      for(int rowPos = 0; rowPos < currentTableResult.RowDataList.length; rowPos++) {
		       RowData currentRow = currentTableResult.RowDataList[rowPos];
		       RowSliceArg rowArg = block.Rows[rowPos];
		       // A fresh count array per row; cells without a colour image keep a length of 0.
		       currentRow.ImgByteCount = new int[rowArg.CellsCount];
		       for(int i = 0; i < rowArg.CellsCount; i++) {
		       	String key = tablePos + "_" + rowPos + "_" + i;
		        if(AllImageView.get(key) != null) {
		         CellSrcPicExtractArg ExtractArg = currentRow.CellSrcPicArgs[i];
		         // Row and cell indexes are passed 1-based, and the table index 0-based.
		         Bitmap newRemarkPic = processor.GetTableRemarkImg(ExtractArg.sptaX, ExtractArg.sptaY, ExtractArg.dptaX, ExtractArg.dptaY, rowPos + 1, i + 1, tablePos); 
		         AllImageBitmap.put(key, newRemarkPic);
		         ByteArrayOutputStream baos = new ByteArrayOutputStream();
		         // Quality 100 JPEG. The bytes are appended to imgByteList and their length goes
		         // in ImgByteCount, so SubmitAllAnswer sends the cells back to back.
		         newRemarkPic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		         byte[] ByteArr = baos.toByteArray(); 
		         currentRow.ImgByteCount[i] = ByteArr.length;
		         for(byte b : ByteArr) imgByteList.add(b);
		        }
		       }
		      }
		     }
 		    // Sent after all cells are done, so mHandler updates every view in one pass.
 		    mHandler.sendEmptyMessage(0);
			}
		});
  mThread.start(); 
  // Kept so that SubmitAllAnswer can join it before reading imgByteList.
  sliceThread = mThread;
  }

 /**
  * Converts dp sizes to pixels with densityDpi / 160; for example, 100 dp at 320 dpi gives 200 px.
  * The image is stretched to fill exactly that box.
  */
 private void createImageView(Context context, int width, int height, ImageView imgView, LinearLayout temporary, int position, int cellcount, int Screen, int CellContentFormat) {
  DisplayMetrics screen = getResources().getDisplayMetrics();                          //获取屏幕DPI
      int ppi = screen.densityDpi;
      imgView.setScaleType(ImageView.ScaleType.FIT_XY);
      imgView.setLayoutParams(new FrameLayout.LayoutParams(width * ppi / 160, height * ppi / 160));
      temporary.addView(imgView);
 }

 /**
  * Checked when the stored value is 1. The answer can be toggled only while answering and not yet
  * submitted (useType 0, state 0); otherwise it is shown read-only.
  */
 private ToggleImageButton createJudgeView(Context context, int width, int height, LinearLayout temporary, int value, int score, int useType, int state) {
     DisplayMetrics screen = getResources().getDisplayMetrics();		//获取屏幕DPI
		 int ppi = screen.densityDpi;
		 ToggleImageButton checkbox = new ToggleImageButton(mContext);
		 checkbox.setLayoutParams(new FrameLayout.LayoutParams(width * ppi / 160, height * ppi / 160));
		 checkbox.setImageResource(R.drawable.select_background_added);            //设置对对号背景
		 if(value==1) checkbox.setChecked(true);
		 else checkbox.setChecked(false);
		 temporary.addView(checkbox);
		 if(useType==0&&state==0) {
		  checkbox.setClickable(true);
		  checkbox.setVisibility(View.VISIBLE);
		 } else {
		  checkbox.setClickable(false);
		  checkbox.setVisibility(View.VISIBLE);
		 }
		 return checkbox;
 }

 /**
  * Checked when the score is above 0. It uses the fragment's useType and state: hidden while
  * answering, clickable only in an unsubmitted correction, and otherwise shown read-only.
  */
 private ToggleImageButton createIfRightView(Context context, int width, int height, LinearLayout temporary, int score) {
  DisplayMetrics screen = getResources().getDisplayMetrics();		//获取屏幕DPI
		 int ppi = screen.densityDpi;
		 ToggleImageButton checkbox = new ToggleImageButton(mContext);   //对号按钮
		 checkbox.setLayoutParams(new FrameLayout.LayoutParams(width * ppi / 160, height * ppi / 160));
		 checkbox.setBackground(null);
		 checkbox.setImageResource(R.drawable.select_background_check);            //设置对对号背景
		 if(score >0) checkbox.setChecked(true);
		 else checkbox.setChecked(false);
		 temporary.addView(checkbox);
		 if(useType==0&&state==0) checkbox.setVisibility(View.GONE);
		 else if(useType==1&&state==0) {
		  checkbox.setClickable(true);
		  checkbox.setVisibility(View.VISIBLE);
		 } else {
		  checkbox.setClickable(false);
		  checkbox.setVisibility(View.VISIBLE);
		 }
		 return checkbox;
 }

 /**
  * value indexes the five entries directly, matching how setSubmitValues stores the selected
  * position; 0 is the unselected entry.
  */
 private Spinner createSpinnerWidthView(Context context, int width, int height, LinearLayout temporary, int value, int score, int useType, int state) {
  DisplayMetrics screen = getResources().getDisplayMetrics();	//获取屏幕DPI
		 int ppi = screen.densityDpi;
		 Spinner spinner = new Spinner(mContext);
		 spinner.setLayoutParams(new FrameLayout.LayoutParams(width * ppi / 160, height* ppi / 160));
		 String[] selectitem = { "未选", "A", "B", "C", "D" };
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
		   android.R.layout.simple_list_item_1, selectitem);
		 spinner.setAdapter(adapter);
		 spinner.setSelection(value);
		 spinner.setBackground(null);
		 temporary.addView(spinner);
		 if(useType==0&&state==0) {
		  spinner.setClickable(true);
		  spinner.setVisibility(View.VISIBLE);
		 } else {
		  spinner.setClickable(false);
		  spinner.setVisibility(View.VISIBLE);
		 }
		  return spinner;
 }

 /**
  * Reverses the digit packing of setSubmitValues. It reads digits from the last one and prepends
  * letters: 24 gives 4 (D), then 2 (B), so "BD". The value 0 shows the unselected label, and the
  * box can be edited only in unsubmitted answering.
  */
 private EditText createCommonEditView(Context context, int width, int height, LinearLayout temporary, int value, int score, int useType, int state) {
  DisplayMetrics screen = getResources().getDisplayMetrics();		//获取屏幕DPI
		 int ppi = screen.densityDpi;
		 EditText CommonEdit = new EditText(mContext);
		 CommonEdit.setLayoutParams(new FrameLayout.LayoutParams(width * ppi / 160, height * ppi / 160));
		 String[] selectitem = { "未选", "A", "B", "C", "D" };
		 String selectAnswer = null;
		 if(value == 0) selectAnswer = selectitem[0];
		 while(value != 0) {
		  int i = value % 10;
		  value = value / 10;
		  if(selectAnswer == null) selectAnswer = selectitem[i];
		  else selectAnswer = selectitem[i] + selectAnswer;
		 }
		 CommonEdit.setText(selectAnswer);
		 temporary.addView(CommonEdit);
		 if(useType==0&&state==0) {
		  CommonEdit.setEnabled(true);
		  CommonEdit.setVisibility(View.VISIBLE);
		 } else {
		  CommonEdit.setEnabled(false);
		  CommonEdit.setVisibility(View.VISIBLE);
		 }
		 return CommonEdit;
 }
}
