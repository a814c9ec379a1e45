/*
 * Takes a photo or gallery picture of a question card, checks that it has at least three million
 * pixels, binarizes it with ImgProcessor on a worker thread and uploads it through ServiceApi,
 * which parses it into a CardPicParseResult of tables, rows and digit cells. The result is shown
 * five rows per page in one of two layouts: cardPicVersion 1 pages through the rows of a single
 * table, cardPicVersion 2 gives each table its own page. Every edit is copied from the views into
 * parseResult by ModifyCellsRecord, which must run while tablePosition still names the page on
 * screen. Each edit is followed by a row-state request whose reply colours the rows and page tabs.
 * Checked rows, one page or all pages are then sent as records, with pageSubmitted tracking what
 * went out, and showIn runs the same logic inside another screen, borrowing its views, context and
 * menu.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.hellojni.ImgProcessor;
import com.example.hellojni.PageBinResult;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.adapter.QuestionPaperAdapter;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.entity.QaQuestion;
import com.fensanix.entity.RowData;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.UploadCardPicAsyncTask;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.ImageCache;
import com.fensanix.view.QuesCardBookNoWidget;
import com.fensanix.view.QuesCardCellValueChangedListener;
import com.fensanix.view.QuesCardRowLinearLayout;
import com.fensanix.view.QuesCardRowTitleLayout;
import com.fensanix.view.ToggleImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CardPicParseUnionActivity extends HyActivityBase 
{
	/**
	 * Intent extra key under which a CardPicParseResult is passed; onCreate reads it only when
	 * PicResultMode is set.
	 */
	public static final String PARSE_RESULT = "COM.PARSE.RESULT";
	
	/**
	 * Static mode flags set before the screen starts: UploadPicMode makes onCreate upload the
	 * picture named by PHOTO_URI, PicResultMode makes it show the result under PARSE_RESULT, and
	 * if both are true both paths run. onDestroy clears them, and being static they are shared by
	 * every instance.
	 */
	public static boolean UploadPicMode = false;
	public static boolean PicResultMode = false;
	
	/**
	 * Intent extra key of the image Uri that onCreate uploads in UploadPicMode.
	 */
	public static final String PHOTO_URI = "com.fensanix.CardPicParseConfirmActivity.PhotoUri";
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
	public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;
	
	/**
	 * The result on screen. Edits are written into its tables by ModifyCellsRecord, and those same
	 * tables are what AnalyzeRowState, ContinueAnalysisPic and the record-adding calls send, so
	 * the views must be copied in before any such call.
	 */
	private CardPicParseResult parseResult;
	/**
	 * Written by the worker thread in UploadPicToServiceParse and read by UploadCardPix only after
	 * mHandler receives what 0, which the worker sends after the write.
	 */
	private PageBinResult binResult;
	private String PrehandleServiceUrls;
	private long PersonNo;
	private String token;
	
	/**
	 * Token returned by the latest AnalyzeRowState call; a reply is applied only when its Random
	 * equals it, so replies to earlier requests that arrive late are ignored.
	 */
	private String random;
	/**
	 * True while the code itself fills the book and person digit fields; the text watchers check
	 * it and skip analysis and focus moves, so filling a page does not look like a user edit.
	 */
	private boolean bookNumChange_IsAuto;
	/**
	 * One flag per page, sized sumPage and recreated for each new result; any change caught by
	 * ModifyCellsRecord clears the flag of the current page.
	 */
	private boolean[] pageSubmitted;
	/**
	 * Result code that modifyVersionBtn reopens the correction dialog with.
	 */
	private int resultCodeForBtn;
	private int sumPage;
	/**
	 * Current page, from 0 to sumPage - 1. In version 1 it picks rows tablePosition*5 to
	 * tablePosition*5+4 of table 0; in version 2 it picks TableList[tablePosition] and that
	 * table's rows 0 to 4.
	 */
	private int tablePosition=0;
	/**
	 * 1 or 2 once a result has been shown (see showPicResult and UploadCardPix); while it is 0
	 * every version branch in the handlers does nothing.
	 */
	public int cardPicVersion;
	private int submitPage;

	private TableRow personNo_text_row;
	private TextView informationTip,pageView;
	/**
	 * Static so the static showNoRowDataMessage can reach it; it holds the view from the most
	 * recent initViews call.
	 */
	private static TextView waitView;
	private Button modifyVersionBtn,addAllRecordBtn;
	private View splitView,waitParseLayout;
	private ImageView cardPicView;
	private QuesCardRowTitleLayout QuesCardRowTitle;
	private QuesCardBookNoWidget Table_BookNo;
	/**
	 * Each of the row arrays below holds five entries, index i being the i-th row on the current
	 * page.
	 */
	private QuesCardRowLinearLayout QuesCardRow[];
	private LinearLayout pic_parse_bgColor_row[];
	private ToggleImageButton row_Toggle[];
	private ImageButton selectQues[];
	private ImageView row_img[],personNum_img[];
	private EditText row_txt[], personNum_txt[];
	private TextView pageArray[];
	private Button pageUp,pageDown;
	private ScrollView cardPicParseAfter;
	private RelativeLayout cardPicParseBefore;
	
	private Menu mMenu;
	/**
	 * Set when the parse result is shown inside another screen (showIn): the views are looked up
	 * in contentView, and host, the activity of that screen, stands in for this one wherever a
	 * window or a service is needed.
	 */
	private HyActivityBase host;
	private View contentView;
	
	//适配器
	private QuestionPaperAdapter AdapterOfSelectQues;
	private ListView ListViewOfSelectQues;
	private TextView noViewOfSelectQues;
	
	//联网加载图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageCache imageCache = new ImageCache();
	private DisplayImageOptions options;
	
	/**
	 * Eight worker threads that fetch the row and digit images for loadImage.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(8);
	//预处理完成后上传题卡，图片过小则提示
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what 0 means the picture was large enough and binResult is ready, so the upload
			// starts; any other value means it was too small, and the menu is refreshed with
			// resultCode 1, which keeps addParseResult and submitted hidden.
			if (msg.what == 0)
			{
				currentProgressMaxValue = 80;
				showNoRowDataMessage("上传题卡中...");
				// -1 is passed for both version and book number; showModifyVersionDialog repeats
				// the upload with typed values in their place.
				UploadCardPix(-1, -1);
			}
			else
			{
				showNoRowDataMessage("图片过小请上传高质量原图");
				waitView.setTextColor(Color.RED);
				showEditMenu(1);
			}
		}
	};
	
	//加载二值化图片显示progressBar
	private ProgressBarDeterminate processBar;
	private Timer timer;
	/**
	 * Ceiling the progress timer climbs to, raised stage by stage: 10 at start, 20 after opening
	 * the file, 30 when the preview shows, 40 after decoding, 60 after binarizing, 80 while
	 * uploading, and progressComplete sets 100. A ceiling may drop, as 30 and 20 are set from
	 * different threads, but the timer only adds, so the bar never goes back.
	 */
	private int currentProgressMaxValue=10;
	/**
	 * Milliseconds per timer tick; each tick adds one percent, so climbing from 40 to 60 takes
	 * about one second.
	 */
	private final int interval = 50;
	
	/**
	 * Uri the camera app is asked to write to; kept across recreation by onSaveInstanceState and
	 * onCreate.
	 */
	private Uri requireUploadCardPicUri;
	/**
	 * Confidence threshold: a digit or cell below 35 gets edit_border or EnableLowConf, and a page
	 * holding such a cell is coloured orange unless it is already red.
	 */
	private final int confidence=35;
	/**
	 * Three-second countdown started after each tip; its onFinish fades informationTip out.
	 */
	public CountDownTimer time = new TimeCount(3000, 1000);
	
	/**
	 * Column maps per row version: for QNoText[j] with j of 1 or more, entry j-1 is the 1-based
	 * position read in QNumList, QNumMaxList and QNumTypeList; QNoText[0] is filled from PageNum
	 * and gets no maximum. For 1004, QNoText[1] to [4] use positions 6, 2, 3 and 5, that is
	 * indexes 5, 1, 2 and 4.
	 */
	private int[] columnQNo_1001={2,3};
	private int[] columnQNo_1002={3,5};
	private int[] columnQNo_1003={2,3,5};
	private int[] columnQNo_1004={6,2,3,5};
	private int[] columnQNo_1005={3};
	private int[] columnQNo_1007={2};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A camera photo may come back to a recreated screen, so the target Uri saved by
		// onSaveInstanceState is restored first.
		if (savedInstanceState != null)
			requireUploadCardPicUri = savedInstanceState.getParcelable("requireUploadCardPicUri");
		setContentView(R.layout.activity_card_pic_parse_union);
		// Service address, person number and token come from HyActivityBase; showIn copies the
		// same three from its host instead, since onCreate does not run there.
		PrehandleServiceUrls=getPrehandleServiceUrls();
		PersonNo=getPersonNo();
		token=getToken();
		tablePosition=0;
	  
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		initViews();
		
		// The first flag uploads a new picture, the second shows a result handed over by the
		// caller.
		if (UploadPicMode)
		{
			final Uri imageFileUri = getIntent().getParcelableExtra(PHOTO_URI);
			UploadPicToServiceParse(imageFileUri);
		}
		if (PicResultMode)
			showPicResult((CardPicParseResult) getIntent().getSerializableExtra(PARSE_RESULT));
	}

	/**
	 * Looks up the screen's views and wires them. Shown inside another screen (showIn), the views
	 * are those of the view given there.
	 */
	private void initViews()
	{
		personNo_text_row=(TableRow) findViewById(R.id.personNo_text_row);
		informationTip = (TextView) findViewById(R.id.informationTip);
		pageView = (TextView) findViewById(R.id.pageView);
		cardPicView = (ImageView) findViewById(R.id.card_img);
		waitView = (TextView) findViewById(R.id.waitView);
		modifyVersionBtn=(Button) findViewById(R.id.modifyVersionBtn);
		addAllRecordBtn = (Button) findViewById(R.id.addAllRecordBtn);
		splitView=findViewById(R.id.splitView);
		processBar = (ProgressBarDeterminate) findViewById(R.id.progressBar);
		QuesCardRowTitle = (QuesCardRowTitleLayout) findViewById(R.id.QuesCardRowTitle);
		
		cardPicParseBefore=(RelativeLayout) findViewById(R.id.cardPicParseBefore);
		waitParseLayout = findViewById(R.id.waitParseLayout);
		cardPicParseAfter=(ScrollView) findViewById(R.id.cardPicParseAfter);
		
		// The button is made visible only after a code 5, 7 or 8 and reopens the dialog with the
		// code it was shown for.
		modifyVersionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showModifyVersionDialog(resultCodeForBtn);
			}
		});

		addAllRecordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				batchAddRecord();
			}
		});
		
		Table_BookNo = (QuesCardBookNoWidget) findViewById(R.id.Table_BookNo);
		// The main table's digits analyze on every user edit; the dialog's copies pass false and
		// only move focus.
		for (int i = 0; i< Table_BookNo.bookNum_txt.length; i++)
			bookNum_TextChanged(Table_BookNo,i,true);
		
		// Eight person-number digits, one per field, matching the eight digits LongToIntArray
		// yields.
		personNum_txt = new EditText[8];
		personNum_txt[0] = (EditText) findViewById(R.id.personNum_txt_01);
		personNum_txt[1] = (EditText) findViewById(R.id.personNum_txt_02);
		personNum_txt[2] = (EditText) findViewById(R.id.personNum_txt_03);
		personNum_txt[3] = (EditText) findViewById(R.id.personNum_txt_04);
		personNum_txt[4] = (EditText) findViewById(R.id.personNum_txt_05);
		personNum_txt[5] = (EditText) findViewById(R.id.personNum_txt_06);
		personNum_txt[6] = (EditText) findViewById(R.id.personNum_txt_07);
		personNum_txt[7] = (EditText) findViewById(R.id.personNum_txt_08);
		for (int i = 0; i <personNum_txt.length; i++)
			personNum_TextChanged(i);	
		
		personNum_img = new ImageView[8];
		personNum_img[0] = (ImageView) findViewById(R.id.personNum_img_01);
		personNum_img[1] = (ImageView) findViewById(R.id.personNum_img_02);
		personNum_img[2] = (ImageView) findViewById(R.id.personNum_img_03);
		personNum_img[3] = (ImageView) findViewById(R.id.personNum_img_04);
		personNum_img[4] = (ImageView) findViewById(R.id.personNum_img_05);
		personNum_img[5] = (ImageView) findViewById(R.id.personNum_img_06);
		personNum_img[6] = (ImageView) findViewById(R.id.personNum_img_07);
		personNum_img[7] = (ImageView) findViewById(R.id.personNum_img_08);
		
		row_img = new ImageView[5];
		row_img[0] = (ImageView) findViewById(R.id.row_img_01);
		row_img[1] = (ImageView) findViewById(R.id.row_img_02);
		row_img[2] = (ImageView) findViewById(R.id.row_img_03);
		row_img[3] = (ImageView) findViewById(R.id.row_img_04);
		row_img[4] = (ImageView) findViewById(R.id.row_img_05);
		
		row_Toggle = new ToggleImageButton[5];
		row_Toggle[0] = (ToggleImageButton) findViewById(R.id.row_Toggle_01);
		row_Toggle[1] = (ToggleImageButton) findViewById(R.id.row_Toggle_02);
		row_Toggle[2] = (ToggleImageButton) findViewById(R.id.row_Toggle_03);
		row_Toggle[3] = (ToggleImageButton) findViewById(R.id.row_Toggle_04);
		row_Toggle[4] = (ToggleImageButton) findViewById(R.id.row_Toggle_05);
		// A toggle click stores the checked state of all five rows into the table, then asks for
		// fresh row states, since a checked row in state 2 changes the page colour and the add-all
		// button.
		for (int i = 0; i < row_Toggle.length; i++) 
		{
			row_Toggle[i].setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Version 1 stores into table 0 at the paged row indexes, version 2 into the
					// current table at rows 0 to 4.
					if (cardPicVersion == 1)
						ModifyRowStateChecked(0, GetV102RowIndexs());
					
					if (cardPicVersion == 2)
						ModifyRowStateChecked(tablePosition, GetV101RowIndexs());
					
					if (cardPicVersion == 1)
						analyzeRowState_v102();
					
					if (cardPicVersion == 2)
						analyzeRowState_v101();
				}
			});
		}
		
		selectQues = new ImageButton[5];
		selectQues[0] = (ImageButton) findViewById(R.id.selectQues_01);
		selectQues[1] = (ImageButton) findViewById(R.id.selectQues_02);
		selectQues[2] = (ImageButton) findViewById(R.id.selectQues_03);
		selectQues[3] = (ImageButton) findViewById(R.id.selectQues_04);
		selectQues[4] = (ImageButton) findViewById(R.id.selectQues_05);
		for (int i = 0; i < selectQues.length; i++) 
		{
			// The tag holds the row position, read back in the click handler.
			selectQues[i].setTag(i);
			selectQues[i].setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// bookNo and rowdata of the row widget are set by showRowState only for rows
					// in state 4, which are also the only rows whose selectQues button is made
					// visible.
					int pos=Integer.parseInt(((ImageButton)v).getTag().toString());
					RetrieveCandidateQuestionList(QuesCardRow[pos].bookNo,QuesCardRow[pos].rowdata,QuesCardRow[pos]);
				}
			});
		}
		
		row_txt = new EditText[5];
		row_txt[0] = (EditText) findViewById(R.id.row_txt_01);
		row_txt[1] = (EditText) findViewById(R.id.row_txt_02);
		row_txt[2] = (EditText) findViewById(R.id.row_txt_03);
		row_txt[3] = (EditText) findViewById(R.id.row_txt_04);
		row_txt[4] = (EditText) findViewById(R.id.row_txt_05);

		QuesCardRow = new QuesCardRowLinearLayout[5];
		QuesCardRow[0] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_01);
		QuesCardRow[1] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_02);
		QuesCardRow[2] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_03);
		QuesCardRow[3] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_04);
		QuesCardRow[4] = (QuesCardRowLinearLayout) findViewById(R.id.QuesCardRow_05);

		pic_parse_bgColor_row = new LinearLayout[5];
		pic_parse_bgColor_row[0] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_01);
		pic_parse_bgColor_row[1] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_02);
		pic_parse_bgColor_row[2] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_03);
		pic_parse_bgColor_row[3] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_04);
		pic_parse_bgColor_row[4] = (LinearLayout) findViewById(R.id.pic_parse_bgColor_row_05);

		pageArray = new TextView[5];
		pageArray[0] = (TextView) findViewById(R.id.page_one);
		pageArray[1] = (TextView) findViewById(R.id.page_two);
		pageArray[2] = (TextView) findViewById(R.id.page_three);
		pageArray[3] = (TextView) findViewById(R.id.page_four);
		pageArray[4] = (TextView) findViewById(R.id.page_five);
		for (int i = 0; i < pageArray.length; i++) 
		{
			pageArray[i].setTag(i);
			pageArray[i].setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int pos = Integer.parseInt(((TextView)v).getTag().toString());
					// A tab past the last page has nothing to show.
					if (pos >= sumPage)
						return;
					// The neutral row look hides stale colours until the state reply arrives; the
					// edits of the page being left are saved before tablePosition changes, because
					// ModifyCellsRecord reads the views into the table at the current position.
					InitializeRowState();
					if (cardPicVersion == 1)
					{
						ModifyCellsRecord_v102();
						tablePosition = pos;
						showParseResult_v102();
						analyzeRowState_v102();
						showEditMenu(0);
					}
					if (cardPicVersion == 2)
					{
						ModifyCellsRecord_v101();
						tablePosition = pos;
						showParseResult_v101();
						analyzeRowState_v101();
						showEditMenu(0);
					}
				}
			});
		}

		pageUp = (Button) findViewById(R.id.pageUp);
		pageDown = (Button) findViewById(R.id.pageDown);
		pageUp.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (cardPicVersion == 1)
				{
					ModifyCellsRecord_v102();
					// At the first page the edits are still saved, and only a tip is shown.
					if (tablePosition > 0) 
					{
						tablePosition = tablePosition - 1;
						showParseResult_v102();
						analyzeRowState_v102();
						showEditMenu(0);
					}
					else
						showToastMessage("已经是第一页");
				}
				if (cardPicVersion == 2)
				{
					ModifyCellsRecord_v101();
					if (tablePosition > 0) 
					{
						tablePosition = tablePosition - 1;
						showParseResult_v101();
						analyzeRowState_v101();
						showEditMenu(0);
					}
					else
						showToastMessage("已经是第一页");
				}
			}
		});
		
		pageDown.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				if (cardPicVersion == 1)
				{
					ModifyCellsRecord_v102();
					if (tablePosition < sumPage -1) 
					{
						tablePosition = tablePosition + 1;
						showParseResult_v102();
						analyzeRowState_v102();
						showEditMenu(0);
					}
					else
						showToastMessage("已经是最后一页");
				}
				if (cardPicVersion == 2)
				{
					ModifyCellsRecord_v101();
					if (tablePosition < sumPage -1)
					{
						tablePosition = tablePosition + 1;
						// Only moving forward with pageDown fills the next table's -1 book and
						// person digits from the previous table; tabs and pageUp show the table as
						// it is.
						completeParseTable(tablePosition);
						showParseResult_v101();
						analyzeRowState_v101();
						showEditMenu(0);
					}
					else
						showToastMessage("已经是最后一页");
				}
			}
		});
		
		// The loader is set up with default settings; it shows the preview in cardPicView during
		// upload.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initOptions();
	}

	/**
	 * Shows a finished parse result.
	 */
	private void showPicResult(CardPicParseResult result)
	{
		parseResult = result;
		// One table means version 1; more than one means version 2, one page per table.
		if (parseResult.TableList.length == 1)
		{
			cardPicVersion = 1;
			// Integer division, so 25 rows give 5 pages; rows past the last full page are
			// never shown.
			sumPage = parseResult.TableList[0].RowDataList.length / 5;
			pageSubmitted = new boolean[sumPage];
			InitQuesCardRow(parseResult.RowVer);
			showCardPicParseResult(parseResult,0);
		}
		else
		{
			cardPicVersion = 2;
			sumPage = parseResult.TableList.length;
			// In version 2 the fifth tab is hidden, so at most four page tabs show.
			pageArray[4].setVisibility(View.GONE);
			pageSubmitted = new boolean[sumPage];
			InitQuesCardRow(parseResult.RowVer);
			showCardPicParseResult(parseResult,0);
		}
	}

	/**
	 * Shows a parse result with this screen's views and rules inside another screen: view is an
	 * inflated activity_card_pic_parse_union, host the activity that shows it. The menu follows
	 * once that screen hands it over (setMenu).
	 */
	public static CardPicParseUnionActivity showIn(HyActivityBase host, View view, CardPicParseResult result)
	{
		// The instance is made with new rather than started by the system, so onCreate never runs:
		// attachBaseContext gives it the host's context, and the fields onCreate would read are
		// copied from the host before initViews runs.
		CardPicParseUnionActivity card = new CardPicParseUnionActivity();
		card.attachBaseContext(host);
		card.host = host;
		card.contentView = view;
		card.PrehandleServiceUrls = host.getPrehandleServiceUrls();
		card.PersonNo = host.getPersonNo();
		card.token = host.getToken();
		// initViews finds its views inside view through the findViewById override, since host is
		// already set.
		card.initViews();
		card.showPicResult(result);
		return card;
	}

	/**
	 * The menu of the screen that shows the result (showIn); its items then follow the page as this
	 * screen's own do.
	 */
	public void setMenu(Menu menu)
	{
		mMenu = menu;
		showEditMenu(0);
	}

	@Override
	public <T extends View> T findViewById(int id)
	{
		// With a host, lookups go to the view given to showIn instead of this screen's own window.
		if (host != null)
			return contentView.findViewById(id);
		return super.findViewById(id);
	}

	@Override
	public LayoutInflater getLayoutInflater()
	{
		// Dialogs here are built on this instance, so with a host the inflater, system services
		// and theme all come from it.
		if (host != null)
			return host.getLayoutInflater();
		return super.getLayoutInflater();
	}

	@Override
	public Object getSystemService(String name)
	{
		if (host != null)
			return host.getSystemService(name);
		return super.getSystemService(name);
	}

	@Override
	public Resources.Theme getTheme()
	{
		if (host != null)
			return host.getTheme();
		return super.getTheme();
	}

	/**
	 * Adds a watcher and an editor action to digit pos of BookNoView. autoAnalyze is true for the
	 * main table, where an edit re-analyzes the rows and shows a tip; false for the dialog copy,
	 * where it only moves focus.
	 */
	private void bookNum_TextChanged(final QuesCardBookNoWidget BookNoView,final int pos,final boolean autoAnalyze)
	{
		BookNoView.bookNum_txt[pos].addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// Skipped while the code itself sets the text.
				if (!bookNumChange_IsAuto)
				{
					if (autoAnalyze)
					{
						analyzeRowStateForVersionType();
						AlphaInformationTip("书籍编号已修改，请重新解析", 0, 1);
						time.start();
					}
					// A field holding one character moves focus to the next digit; the last digit
					// keeps focus.
					if (pos < Table_BookNo.bookNum_txt.length - 1)
						if (BookNoView.bookNum_txt[pos].getText().length() == 1)
							BookNoView.bookNum_txt[pos + 1].requestFocus();
				}
			}
		});
		
		BookNoView.bookNum_txt[pos].setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) 
			{
				// The editor action hides the soft keyboard and clears focus; returning false lets
				// the default action run as well.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				arg0.clearFocus();
				return false;
			}
		});
	}
	
	/**
	 * Same as bookNum_TextChanged for person digit pos, except that every user edit is analyzed
	 * and no tip is shown.
	 */
	private void personNum_TextChanged(final int pos)
	{
		personNum_txt[pos].addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) 
			{
				if (!bookNumChange_IsAuto)
				{
					analyzeRowStateForVersionType();
					if (pos < personNum_txt.length - 1)
						if (personNum_txt[pos].getText().length() == 1)
							personNum_txt[pos + 1].requestFocus();
				}
			}
		});
		personNum_txt[pos].setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) 
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				arg0.clearFocus();
				return false;
			}
		});
	}
	
	/**
	 * Reads only the image bounds, without allocating pixels, and requires at least 3,000,000
	 * pixels: 2000 by 1500 passes exactly, while 1920 by 1080 gives 2,073,600 and fails.
	 */
	private boolean IsHighDefinitionPicture(Uri uri)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri.getPath(), opts);	
		int width = opts.outWidth;
		int height = opts.outHeight;
	    int area = width*height;
	    return area >= 3000000;
	}
	
	/**
	 * Shows a preview, starts the progress bar and, on a worker thread, checks the size and
	 * binarizes the picture; the worker hands over to mHandler, which runs the upload or shows the
	 * too-small message.
	 */
	private void UploadPicToServiceParse(final Uri imageFileUri)
	{
		final String imageUriString = "file://" + imageFileUri.getPath();
		imageLoader.displayImage(imageUriString, cardPicView,options,new SimpleImageLoadingListener() 
		{
			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				currentProgressMaxValue = 30;
			}
		},new ImageLoadingProgressListener() 
		{
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {}
		});
		showNoRowDataMessage("正在预处理...");
		splitView.setVisibility(View.GONE);
		processBar.setVisibility(View.VISIBLE);
		processBar.setProgress(1);
		startTimer();
		
		// Decoding the full picture and binarizing it run off the main thread; only the Message
		// goes back to mHandler.
		Thread mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				if (IsHighDefinitionPicture(imageFileUri))
				{
					File cardFile = new File(imageFileUri.getPath());
					FileInputStream input=null;
					try {
						input = new FileInputStream(cardFile);
						currentProgressMaxValue = 20;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}	
					// The full picture is decoded only once the bounds check has passed, and the
					// stream is closed right after.
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					try {
						if (input != null)
							input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					currentProgressMaxValue = 40;
					ImgProcessor processor = new ImgProcessor();
					binResult = processor.BinWholePage(bitmap,0,true);
					currentProgressMaxValue = 60;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
				else 
				{
					progressComplete();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		});
		mThread.start();
	}
	
	/**
	 * Closing, the screen asks RecordListFragment to refresh its records already here: onDestroy
	 * comes after the screen below has resumed.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (isFinishing())
			RecordListFragment.getOrUpdateRecord = true;
	}

	/**
	 * Cancels any running upload through the static flag, stops the progress timer, resets the
	 * mode flags and asks RecordListFragment to refresh its records.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		UploadCardPicAsyncTask.Cancel = true;
		stoptimertask();
		UploadPicMode = false;
		PicResultMode = false;
		RecordListFragment.getOrUpdateRecord = true;
	}
	
	/**
	 * Static so other code can post status text; it does nothing until some initViews has set
	 * waitView.
	 */
	public static void showNoRowDataMessage(String msg)
	{
		if (waitView!=null) 
		{
			waitView.setText(msg);
			waitView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns 0 for any text that is not a whole number, null and empty text included.
	 */
	private int getQuestionNo(String v) 
	{
		int result = 0;
		try 
		{
			result = Integer.valueOf(v);
		}
		catch (Exception e) {}
		return result;
	}
	
	/**
	 * The same placeholder image shows while loading, for an empty URI and on failure; RGB_565
	 * uses two bytes per pixel instead of four.
	 */
	private void initOptions()
	{
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_spirit)
		.showImageForEmptyUri(R.drawable.ic_spirit)
		.showImageOnFail(R.drawable.ic_spirit)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * Sets up the title and the five row widgets for row version ver (the RowVer of a result),
	 * then wires every editable cell so that a change is written back and re-analyzed. Called
	 * before each new result is shown; the listeners are set again on every call.
	 */
	private void InitQuesCardRow(int ver)
	{	
		QuesCardRowTitle.Init(this, ver);
		int i;
		for (i = 0; i < QuesCardRow.length; i++) 
			QuesCardRow[i].Init(this, ver);
		
		QuesCardCellValueChangedListener vcListener = new QuesCardCellValueChangedListener()
		{
			@Override
			public void OnCellValChanged() 
			{
				analyzeRowStateForVersionType();
			}
		};
		// The inner loop uses each row's own QNoText length.
		for (i = 0; i < 5; i++) 
			for (int j = 0; j < QuesCardRow[i].QNoText.length; j++) 
			{
				QuesCardRow[i].QNoText[j].SetCellValueChangedListener(vcListener);
				QuesCardRow[i].QNoText[j].textControl.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) 
					{
						analyzeRowStateForVersionType();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						arg0.clearFocus();
						return false;
					}
				});
			}
		
		for (i = 0; i < 5; i++) 
		{
			// A row widget may lack EitherWidget or ColumnSelectedView, so each is wired only when
			// present.
			if ((QuesCardRow[i].EitherWidget) != null)
			{
				QuesCardRow[i].EitherWidget.SetCellValueChangedListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						analyzeRowStateForVersionType();						
					}
				});
			}
			
			if ((QuesCardRow[i].ColumnSelectedView) != null)
			{
				QuesCardRow[i].ColumnSelectedView.SetCellValueChangedListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						analyzeRowStateForVersionType();						
					}		
				});
			}
			QuesCardRow[i].reasonTypeView.setValueChangedListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					analyzeRowStateForVersionType();						
				}
			});
		}
	}
	
	/**
	 * Re-analyzes only when ModifyCellsRecord reports a change, so a watcher that fires with
	 * unchanged text sends no request.
	 */
	private void analyzeRowStateForVersionType()
	{
		if (cardPicVersion == 1)
			if (ModifyCellsRecord_v102())
				analyzeRowState_v102();		
		if (cardPicVersion == 2)
			if (ModifyCellsRecord_v101())				
				analyzeRowState_v101();
	}
	
	/**
	 * Every 50 ms the Timer thread posts a step to handler, which moves the bar up by one until it
	 * reaches currentProgressMaxValue; the first step runs without delay.
	 */
	private void startTimer(){
        TimerTask timerTask = new TimerTask(){
            @Override
            public void run() 
            {
                handler.post(new Runnable() {
                    public void run() 
                    {
                    	int pv = processBar.getProgress();
                    	if (pv + 1 <= currentProgressMaxValue)
                    		pv += 1;
                    	processBar.setProgress(pv);
                    }
                });
            }};
        timer = new Timer();
        timer.schedule(timerTask, 0, interval);
    }
	
	/**
	 * Cancels and drops the timer, so a second call, as from onDestroy after progressComplete,
	 * does nothing.
	 */
	private void stoptimertask()
	{
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
	
	/**
	 * Jumps the bar to 100 and stops the timer; called on reply, on service failure and for
	 * too-small pictures.
	 */
	private void progressComplete()
	{
		processBar.setProgress(100);
		stoptimertask();
	}
	
	/**
	 * Uploads binResult with the given version and book number; callers pass -1 for a value the
	 * user did not type. A reply with code 0 picks the layout, sizes the pages and shows page 0;
	 * codes 5, 7 and 8 open the correction dialog; other codes show the error dialog.
	 */
	private void UploadCardPix(int ver, long bookNo)
	{
		long userId = getUserId_2();
		ServiceApi api = new ServiceApi(); 
		api.UploadCardPix(PrehandleServiceUrls, userId, binResult, ver, bookNo, 0, new IServiceCompletedListener()
		{
			@Override
			public void OnServiceSuccessCompleted(Result result) 
			{
				progressComplete();
				CardPicParseResult tempResult = (CardPicParseResult)result;
				
				if (result.ResultCode == 0) 
				{
					if (tempResult.TableList.length > 0)
					{
						// A single table with rows is version 1, five rows per page; more than one
						// table is version 2; a single table without rows counts as nothing
						// parsed.
						if (tempResult.TableList.length == 1)
						{
							if (tempResult.TableList[0].RowDataList.length>0)
							{
								cardPicVersion = 1;
								sumPage = tempResult.TableList[0].RowDataList.length / 5;
								pageSubmitted = new boolean[sumPage];
								InitQuesCardRow(tempResult.RowVer);
								showCardPicParseResult(tempResult,0);		
							}
							else
							{
								waitView.setTextColor(Color.RED);
								waitView.setText("没能解析出题号，请尝试重新拍照\n(光照充足、聚焦清晰、手机与题卡平行)");
							}
						}
						else
						{	
							cardPicVersion = 2;
							sumPage = tempResult.TableList.length;
							pageArray[4].setVisibility(View.GONE);
							pageSubmitted = new boolean[sumPage];
							InitQuesCardRow(tempResult.RowVer);
							showCardPicParseResult(tempResult,0);
						}
					}
					
					else
					{
						waitView.setTextColor(Color.RED);
						waitView.setText("没能解析出题号，请尝试重新拍照\n(光照充足、聚焦清晰、手机与题卡平行)");
						showEditMenu(1);
					}
				}
				
				else if(result.ResultCode == 5 || result.ResultCode == 7 || result.ResultCode == 8)
				{
					// All three codes open the dialog as code 7, which shows the book number field
					// and hides the version field; the code received is not kept.
					parseResult = tempResult;
					waitView.setText("请确认书籍编号");
					modifyVersionBtn.setVisibility(View.VISIBLE);
					resultCodeForBtn = 7;
					showModifyVersionDialog(resultCodeForBtn);
					showEditMenu(1);
				}
				
				else
				{
					waitView.setTextColor(Color.RED);
					waitView.setText("解析失败");
					showEditMenu(1);
					// Code 10 makes the error dialog offer only the retake button.
					showCardParseErrorTipDialog(10, tempResult);
				}
				// Hidden after every reply code; after OnServiceFailed the bar stays visible at
				// 100.
				processBar.setVisibility(View.GONE);
				splitView.setVisibility(View.VISIBLE);
			}
			@Override
			public void OnServiceFailed(int statusCode) 
			{
				progressComplete();
				waitView.setTextColor(Color.RED);
				waitView.setText("服务异常，请检查网络是否连接");
				showEditMenu(1);
			}
		});
	}
	
	/**
	 * Shows the correction dialog for ResultCode. The version field is prefilled with
	 * parseResult.Ver and the digits with table 0's book number, with bookNumChange_IsAuto set so
	 * the dialog's watchers stay quiet while being filled.
	 */
	private void showModifyVersionDialog(final int ResultCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LayoutInflater inflate = getLayoutInflater();
		View dialogView = inflate.inflate(R.layout.view_modify_version, null);

		LinearLayout ModifyBookNoView = (LinearLayout)dialogView.findViewById(R.id.ModifyBookNoView);
		LinearLayout ModifyVersionView = (LinearLayout)dialogView.findViewById(R.id.ModifyVersionView);
		final QuesCardBookNoWidget Modify_BookNo = (QuesCardBookNoWidget)dialogView.findViewById(R.id.Modify_BookNo);
		final EditText ver = (EditText)dialogView.findViewById(R.id.VersionView);
		ver.setText(String.valueOf(parseResult.Ver));
		for (int i = 0; i < Modify_BookNo.bookNum_txt.length; i++) 
			bookNum_TextChanged(Modify_BookNo,i,false);
		
		if (parseResult.TableList.length > 0) 
		{
			bookNumChange_IsAuto = true;
			showBookNoAndImages(parseResult.TableList[0], Modify_BookNo);
			bookNumChange_IsAuto = false;
		}
		
		builder.setTitle("确认书籍编号");
		
		// Worked through: 5 gives book GONE and version VISIBLE; 7 gives book VISIBLE and version
		// GONE; 8 gives both VISIBLE; any other code, such as 9, shows the book number only.
		ModifyBookNoView.setVisibility(ResultCode == 5 ? View.GONE : View.VISIBLE);
		ModifyVersionView.setVisibility(ResultCode == 5 || ResultCode == 8 ? View.VISIBLE : View.GONE);

		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				if (ResultCode == 7 && host != null)
				{
					// The main screen has no page to upload: the kept picture is parsed again with
					// the typed book number, as the page's own digits and continueParse would.
					bookNumChange_IsAuto = true;
					for (int i = 0; i < Table_BookNo.bookNum_txt.length; i++)
						Table_BookNo.bookNum_txt[i].setText(Modify_BookNo.bookNum_txt[i].getText());
					bookNumChange_IsAuto = false;
					// mMenu must have been handed over through setMenu first, as findItem is
					// called on it.
					onOptionsItemSelected(mMenu.findItem(R.id.continueParse));
				}
				else if (ResultCode == 7)
				{
					// On this screen code 7 uploads again with the typed book number and no
					// version.
					UploadCardPix(-1, Modify_BookNo.getBookNo());
					waitView.setTextColor(Color.BLACK);
					waitView.setText("图片解析中...");
					modifyVersionBtn.setVisibility(View.GONE);
				}
				
				else 
				{
					String verString = ver.getText().toString();
					// An empty or line-broken version reopens the dialog instead of uploading.
					if (CommonUtil.isNullOrEmptyOrContainEnter(verString)) 
					{
						showToastMessage("不能为空 ");
						showModifyVersionDialog(ResultCode);
					}
					else 
					{
						int num = Integer.valueOf(verString);
						
						// Code 5 sends only the version; code 8 sends the version with the typed
						// book number.
						if(ResultCode == 5)
							UploadCardPix(num, -1);
						
						if(ResultCode == 8)
							UploadCardPix(num, Modify_BookNo.getBookNo());
						
						waitView.setTextColor(Color.BLACK);
						waitView.setText("图片解析中...");
						modifyVersionBtn.setVisibility(View.GONE);
					}
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Shows tempResult from the current page: resets the row look, stores the result, fills the
	 * views and requests row states. resultCode goes to showEditMenu, and the callers here pass 0.
	 * An empty table list only shows a message and leaves the layouts as they were.
	 */
	private void showCardPicParseResult(CardPicParseResult tempResult,int resultCode)
	{
		InitializeRowState();
		parseResult = tempResult;
		if (parseResult.TableList.length>0)
		{
			if (cardPicVersion==1)
			{
				showParseResult_v102();
				analyzeRowState_v102();
			}
			if (cardPicVersion==2)
			{
				showParseResult_v101();
				analyzeRowState_v101();
			}
			showEditMenu(resultCode);
			cardPicParseBefore.setVisibility(View.GONE);
			waitParseLayout.setVisibility(View.GONE);
			cardPicParseAfter.setVisibility(View.VISIBLE);
		}
		
		else
		{
			waitView.setTextColor(Color.RED);
			waitView.setText("没能解析出题号，请尝试重新拍照");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The menu is kept so showEditMenu can update it later; while uploading, every item stays
		// hidden and disabled until a result is shown.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.parse_result_menu, menu);
		if (UploadPicMode)
			hiddenEditMenu();
		
		if (PicResultMode)
			showEditMenu(0);
		
		return true;
	}
	
	private void hiddenEditMenu()
	{
		if (mMenu != null) 
		{
			for (int i = 0; i < mMenu.size(); i++)
			{
				mMenu.getItem(i).setVisible(false);
				mMenu.getItem(i).setEnabled(false);
			}
		}
	}
	
	/**
	 * Non-zero resultCode never reads pageSubmitted or parseResult, so it is usable before any result
	 * exists. addParseResult shows only for an unsubmitted page with a known book id, and
	 * submitted only for a submitted page. continueParse shows only inside another screen (showIn);
	 * personRecord and cardUpload are always hidden.
	 */
	private void showEditMenu(int resultCode)
	{
		if (mMenu != null) 
		{	
			for (int i = 0; i < mMenu.size(); i++)
			{	
				MenuItem mi = mMenu.getItem(i);
				int id = mi.getItemId();
				boolean visiable=true;
				if (id == R.id.addParseResult)
				{
					visiable=false;
					if (resultCode == 0)
					{
						if(cardPicVersion==1 && !pageSubmitted[tablePosition] && parseResult.TableList[0].OPBookId>0)
							visiable=true;
						if(cardPicVersion==2 && !pageSubmitted[tablePosition] && parseResult.TableList[tablePosition].OPBookId>0)
							visiable=true;
					}
				}
				if (id==R.id.submitted)
				{
					visiable=false;
					if (resultCode==0 && pageSubmitted[tablePosition])
						visiable=true;
				}
				if (id == R.id.continueParse)
					visiable = host != null;
				
				if (id == R.id.personRecord) 
					visiable=false;
				
				if (id == R.id.cardUpload)
					visiable=false;
				
				mi.setVisible(visiable);
				mi.setEnabled(visiable);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			finish();
			break;
			
		case R.id.cardUpload:
			// Starting over resets the page and the progress ceiling before the source dialog
			// opens.
			tablePosition=0;
			currentProgressMaxValue = 10;
			showSelectUploadMethodDialog();
			break;
			
		case R.id.personRecord:
			Intent intent = new Intent(this, MainContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
			finish();
			break;
			
		case R.id.continueParse:
			if (cardPicVersion==1)
			{
				// A re-parse makes every page unsubmitted again; the edits of the page on screen
				// are written into the tables before they are sent.
				pageSubmitted = new boolean[sumPage];
				ModifyCellsRecord_v102();	
			}
			
			if(cardPicVersion==2)
			{
				pageSubmitted=new boolean[sumPage];
				ModifyCellsRecord_v101();
			}
			continueAnalysisPic();
			break;	
		
		case R.id.addParseResult:
			if (cardPicVersion==1)
				addRecordWithSelected_v102();
			if (cardPicVersion==2)
				addRecordWithSelected_v101();
			break;	
			
		case R.id.submitted:
			// A submitted page only shows a tip; nothing is sent again.
			AlphaInformationTip("该页已提交", 0, 1);
			time.start();
			break;
		}
		// Every case also goes to the base class, whose return value is returned.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a list of possible causes. For any ResultCode but 10 it adds a continue button that
	 * stores tempResult, names what to correct and opens the correction dialog; UploadCardPix
	 * passes 10.
	 */
	private void showCardParseErrorTipDialog(final int ResultCode, final CardPicParseResult tempResult)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage("图片识别效果不佳。可能的原因是:\n1、拍照聚焦不准\n2、手机倾斜角度过大\n3、记录卡纸张不平整\n4、光线条件不理想\n5、记录卡面积偏小\n6、记录卡拍摄不完整\n7、其他干扰");
		
		if (ResultCode != 10) 
		{
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					parseResult = tempResult;
					waitView.setTextColor(Color.RED);
					switch (ResultCode) 
					{
					case 5:
						waitView.setText("请修改版本号");
						break;
					case 7:
						waitView.setText("请修改书籍编号");
						break;
					case 8:
						waitView.setText("请修改书籍编号和版本号");
						break;
					}
					modifyVersionBtn.setVisibility(View.VISIBLE);
					resultCodeForBtn = ResultCode;
					showModifyVersionDialog(resultCodeForBtn);
					showEditMenu(1);
				}
			});
		}
		// Retake resets the page and the progress ceiling and opens the source dialog, as the
		// cardUpload item does.
		builder.setNegativeButton("重新拍照", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				waitView.setTextColor(Color.RED);
				waitView.setText("请重新拍照上传题卡");
				tablePosition=0;
				currentProgressMaxValue = 10;
				showSelectUploadMethodDialog();
				showEditMenu(1);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Offers submitting all pages or the current one. Submitting all marks every page submitted
	 * before batchAddRecord sends, and batchAddRecord's success marks them again.
	 */
	private void showAddRecordMethodDialog_version1()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = getLayoutInflater();
		View dialogView = inflate.inflate(R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
		
		final AlertDialog dialog = builder.create();
		Button exportAllBtn = (Button) dialogView.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView.findViewById(R.id.exportSelectedbtn);
		exportAllBtn.setText("提交全部");
		exportSelectedbtn.setText("提交本页");
		
		exportAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) 
			{
				for (int i=0;i<pageSubmitted.length;i++)
					pageSubmitted[i]=true;
				batchAddRecord();
				dialog.cancel();
			}
		});
		
		exportSelectedbtn.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) 
			{
				if (cardPicVersion==1)
					addRecordWithSelected_v102();
				if (cardPicVersion==2)
					addRecordWithSelected_v101();
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Like the version 1 dialog, but submitting all first checks every table's OPBookId; the first
	 * table without one becomes the current page and nothing is sent.
	 */
	private void showAddRecordMethodDialog_version2()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = getLayoutInflater();
		View dialogView = inflate.inflate(R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
	
		final AlertDialog dialog = builder.create();
		Button exportAllBtn = (Button) dialogView.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView.findViewById(R.id.exportSelectedbtn);
		exportAllBtn.setText("提交全部");
		exportSelectedbtn.setText("提交本页");
		
		exportAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) 
			{
				// Example: with OPBookId values 12, 0 and 5, the loop stops at index 1 and the tip
				// names page 2.
				for (int i=0;i<parseResult.TableList.length;i++)
				{
					if (parseResult.TableList[i].OPBookId <= 0)
					{
						dialog.cancel();
						tablePosition=i;
						showParseResult_v101();
						showEditMenu(0);
						showToastMessage("第"+(i+1)+"页中的书籍编号不存在，\n请修改后重新解析！");
						return;
					}
				}
				for (int i=0;i<pageSubmitted.length;i++)
					pageSubmitted[i]=true;
				batchAddRecord();
				dialog.cancel();
				
			}
		});
		exportSelectedbtn.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) 
			{
				if (cardPicVersion==1)
					addRecordWithSelected_v102();
				if (cardPicVersion==2)
					addRecordWithSelected_v101();
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Sends the current tables for re-parsing; the rows of the new result may have another layout.
	 * Codes 5 and 7 to 9 reopen the correction dialog. In every other case, a failure too, the
	 * previous result is shown again.
	 */
	private void continueAnalysisPic()
	{
		// The wait layout replaces the result until the reply comes back.
		cardPicParseAfter.setVisibility(View.GONE);
		waitParseLayout.setVisibility(View.VISIBLE);
		ServiceApi sApi=new ServiceApi();
		sApi.ContinueAnalysisPic(PrehandleServiceUrls,token,parseResult.CardPicId,parseResult.TableList,new IServiceCompletedListener()
		{
			@Override
			public void OnServiceSuccessCompleted(Result result) 
			{
				if (result.ResultCode == 0) 
				{
					CardPicParseResult tempResult=(CardPicParseResult)result;
					// The reply may carry another RowVer, so the rows are set up again before it
					// is shown.
					InitQuesCardRow(tempResult.RowVer);
					showCardPicParseResult(tempResult,0);
				}
				else if(result.ResultCode == 5 || (result.ResultCode>=7&&result.ResultCode <=9))
				{
					showModifyVersionDialog(result.ResultCode);	
					// The dialog opens over the previous result, which is shown again.
					showCardPicParseResult(parseResult,0);
				}
				else 
				{
					showToastMessage(result.Message);
					showCardPicParseResult(parseResult,0);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
				showCardPicParseResult(parseResult,0);
			}
		});
	}
	
	/**
	 * Sends every table as records. The current page's edits are written into the tables first so
	 * they go out too; on success all pages count as submitted and the rows are re-analyzed.
	 */
	private void batchAddRecord()
	{
		if (cardPicVersion==1)
			ModifyCellsRecord_v102();
		if (cardPicVersion==2)
			ModifyCellsRecord_v101();
		
		ServiceApi sApi=new ServiceApi();
		sApi.BatchAddAllRecord(token, parseResult.CardPicId, parseResult.TableList,0,0,0,null,new IServiceCompletedListener() 
		{
			@Override
			public void OnServiceSuccessCompleted(Result result) 
			{
				if (result.ResultCode==0) 
				{
					showToastMessage("添加成功");
					for(int i=0;i<pageSubmitted.length;i++)
						pageSubmitted[i]=true;
					showEditMenu(0);
					if (cardPicVersion==1)
						analyzeRowState_v102();
					if (cardPicVersion==2)
						analyzeRowState_v101();	
				}
				else 
					showToastMessage(result.Message);
					
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
		
	/**
	 * Adds the checked rows of the current version 1 page. Row ids are the parsedRowId tags set by
	 * showTableParseResult; Position is captured so the reply marks the page that was sent even if
	 * the user has moved on. Without a checked row nothing is sent.
	 */
	public void addRecordWithSelected_v102()
	{
		final int Position=tablePosition;
		
		List <Long> rowIds = new ArrayList<Long>();
		String temp;
		for (int i = 0; i < 5; i++) 
		{
			if (row_Toggle[i].isChecked()) 
			{
				temp=String.valueOf(row_Toggle[i].getTag());
				rowIds.add(Long.valueOf(temp));
			}
		}
		
		if (rowIds.size() > 0) 
		{
			ModifyCellsRecord_v102();
			AlphaInformationTip("正在提交中...", 0, 1);
			ServiceApi sApi=new ServiceApi();	
			// Version 1 sends table 0 together with the page index; version 2 sends only the
			// page's own table.
			sApi.BatchAddRecord(token,parseResult.CardPicId,parseResult.TableList[0],Position,rowIds,new IServiceCompletedListener()
			{
				@Override
				public void OnServiceSuccessCompleted(Result result) 
				{
					if (result.ResultCode == 0) 
					{
						// The tip counts pages from 1, so Position 0 shows as area 1.
						submitPage=Position+1;
						informationTip.setText("第"+submitPage+"区添加成功");
						time.start();
						pageSubmitted[Position]=true;
						showEditMenu(0);
						analyzeRowState_v102();
					}
					else
						showToastMessage(result.Message);
				}
				
				@Override
				public void OnServiceFailed(int statusCode) {
					showToastMessage("服务异常" + statusCode);
				}
			});
		}
		else 
		{
			showToastMessage("请检查提交的试题是否存在");
		}
	}
	
	/**
	 * Version 2 counterpart of addRecordWithSelected_v102, sending TableList[Position].
	 */
	public void addRecordWithSelected_v101()
	{
		final int Position=tablePosition;
		
		List <Long> rowIds = new ArrayList<Long>();
		String temp;
		for (int i = 0; i < 5; i++) 
		{
			if (row_Toggle[i].isChecked()) 
			{
				temp=String.valueOf(row_Toggle[i].getTag());
				rowIds.add(Long.valueOf(temp));
			}
		}
		
		if (rowIds.size() > 0) 
		{
			ModifyCellsRecord_v101();
			AlphaInformationTip("正在提交中...", 0, 1);
			ServiceApi sApi=new ServiceApi();
			sApi.BatchAddRecord(token,parseResult.CardPicId,parseResult.TableList[Position],rowIds,new IServiceCompletedListener()
			{
				@Override
				public void OnServiceSuccessCompleted(Result result) 
				{
					if (result.ResultCode == 0) 
					{
						submitPage=Position+1;
						informationTip.setText("第"+submitPage+"区添加成功");
						time.start();
						pageSubmitted[Position]=true;
						showEditMenu(0);	
						analyzeRowState_v101();
					}
					else 
						showToastMessage(result.Message);
				}
				
				@Override
				public void OnServiceFailed(int statusCode) {
					showToastMessage("服务异常" + statusCode);
				}
			});
		}
		else 
		{
			showToastMessage("请检查提交的试题是否存在");
		}
	}
	
	/**
	 * Only row states, UserId, OPBookId and OPBookInfo are taken from the reply; other local edits
	 * stay.
	 */
	private void analyzeRowState_v102()
	{
		ServiceApi sApi=new ServiceApi();
		random=sApi.AnalyzeRowState(token,parseResult.TableList,new IServiceCompletedListener() 
		{
			@Override
			public void OnServiceSuccessCompleted(Result result) 
			{
				if(result.ResultCode == 0)
				{
					// Applied only for the latest request, see random.
					if (random.equals(result.Random)) 
					{
						CardPicParseResult tempResult=(CardPicParseResult)result;
						// Copies each row's rowState, with the reply's rows indexed the same way
						// as the local ones.
						for (int i=0;i<parseResult.TableList[0].RowDataList.length;i++)
						{
							parseResult.TableList[0].RowDataList[i].rowState=tempResult.TableList[0].RowDataList[i].rowState;
						}
						parseResult.TableList[0].UserId=tempResult.TableList[0].UserId;
						parseResult.TableList[0].OPBookId=tempResult.TableList[0].OPBookId;
						parseResult.TableList[0].OPBookInfo=tempResult.TableList[0].OPBookInfo;
						showRowState_v102();
					}
				}
				else 
					showToastMessage(result.Message);
				
			}
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
	
	/**
	 * Version 2 counterpart: copies the states of rows 0 to 4 of every table, plus each table's
	 * UserId, OPBookId and OPBookInfo, and keeps every other local edit.
	 */
	private void analyzeRowState_v101()
	{
		ServiceApi sApi=new ServiceApi();
		random=sApi.AnalyzeRowState(token,parseResult.TableList,new IServiceCompletedListener() 
		{
			@Override
			public void OnServiceSuccessCompleted(Result result) 
			{
				if(result.ResultCode == 0)
				{
					if (random.equals(result.Random)) 
					{
						CardPicParseResult tempResult=(CardPicParseResult)result;
						for (int i=0;i<parseResult.TableList.length;i++)
						{
							for (int j = 0; j < 5; j++) 
							parseResult.TableList[i].RowDataList[j].rowState=tempResult.TableList[i].RowDataList[j].rowState;
							
							parseResult.TableList[i].UserId=tempResult.TableList[i].UserId;
							parseResult.TableList[i].OPBookId = tempResult.TableList[i].OPBookId;
							parseResult.TableList[i].OPBookInfo=tempResult.TableList[i].OPBookInfo;
						}
						showRowState_v101();
					}
				}
				else 
					showToastMessage(result.Message);
				
			}
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
	
	/**
	 * Asks the service for questions matching the row and opens the pick dialog with the answer.
	 */
	private void RetrieveCandidateQuestionList(long bookNo,RowData rowData,final QuesCardRowLinearLayout rowWidget)
	{
		ServiceApi sApi=new ServiceApi();
		sApi.RetrieveCandidateQuestionList(token,bookNo,rowData,new IServiceCompletedListener() 
		{
			@Override
			public void OnServiceSuccessCompleted(Result result) 
			{
				if(result.ResultCode == 0)
				{
					final QuestionPaperResult temp = (QuestionPaperResult) result;
					showSelectQuesDialog(temp,rowWidget);
				}
				else 
					showToastMessage(result.Message);
				
			}
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
	
	/**
	 * Lists the candidate questions; on OK the first checked one fills the row widget: PageNum
	 * goes to QNoText[0], the other cells follow the column map of its BookRowVer, and
	 * ColumnSelectedView gets QNumList[3], or QNumList[2] for 1007. The row's questionId is set to
	 * the question's AutoId, then the page is written back and re-analyzed.
	 */
	private void showSelectQuesDialog(final QuestionPaperResult temp,final QuesCardRowLinearLayout rowWidget)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择试题");
		
		LayoutInflater inflate = getLayoutInflater();
		View dialogView = inflate.inflate(R.layout.fragment_message_list, null);	
		noViewOfSelectQues = (TextView) dialogView.findViewById(R.id.noMessageView);
		ListViewOfSelectQues = (ListView) dialogView.findViewById(R.id.message_list);
		AdapterOfSelectQues = new QuestionPaperAdapter(this,R.layout.question_paper_item);
		AdapterOfSelectQues.hiddenOperate=true;
		AdapterOfSelectQues.listView=ListViewOfSelectQues;
		AdapterOfSelectQues.addAll(temp.QuestionList);
		ListViewOfSelectQues.setAdapter(AdapterOfSelectQues);
		
		builder.setView(dialogView);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				int i;
				QaQuestion selectQues=new QaQuestion();
				for(i=0;i<temp.QuestionList.length;i++)
					if (temp.QuestionList[i].IsChecked) 
					{
						selectQues=temp.QuestionList[i];
						break;
				}
				if (selectQues.BookRowVer==1001)
				{
					rowWidget.QNoText[0].SetValue(selectQues.PageNum);
					for(i=1;i<rowWidget.QNoText.length;i++)
						rowWidget.QNoText[i].SetValue(selectQues.QNumList[columnQNo_1001[i-1]-1]);
					rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[3]);
				}
				
				if (selectQues.BookRowVer==1002)
				{
					rowWidget.QNoText[0].SetValue(selectQues.PageNum);
					for(i=1;i<rowWidget.QNoText.length;i++)
						rowWidget.QNoText[i].SetValue(selectQues.QNumList[columnQNo_1002[i-1]-1]);
					rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[3]);
				}
				
				if (selectQues.BookRowVer==1003)
				{
					rowWidget.QNoText[0].SetValue(selectQues.PageNum);
					for(i=1;i<rowWidget.QNoText.length;i++)
						rowWidget.QNoText[i].SetValue(selectQues.QNumList[columnQNo_1003[i-1]-1]);
					rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[3]);
				}
				
				if (selectQues.BookRowVer==1004)
				{
					rowWidget.QNoText[0].SetValue(selectQues.PageNum);
					for(i=1;i<rowWidget.QNoText.length;i++)
						rowWidget.QNoText[i].SetValue(selectQues.QNumList[columnQNo_1004[i-1]-1]);
					rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[3]);
				}
				
				if (selectQues.BookRowVer==1005)
				{
					rowWidget.QNoText[0].SetValue(selectQues.PageNum);
					for(i=1;i<rowWidget.QNoText.length;i++)
						rowWidget.QNoText[i].SetValue(selectQues.QNumList[columnQNo_1005[i-1]-1]);
					// Row version 1005 also fills EitherWidget, from QNumList[1].
					rowWidget.EitherWidget.setValue(selectQues.QNumList[1]);
					rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[3]);
				}
				
				if (selectQues.BookRowVer==1007)
				{
					rowWidget.QNoText[0].SetValue(selectQues.PageNum);
					for(i=1;i<rowWidget.QNoText.length;i++)
						rowWidget.QNoText[i].SetValue(selectQues.QNumList[columnQNo_1007[i-1]-1]);
					rowWidget.ColumnSelectedView.setValue(selectQues.QNumList[2]);
				}
				
				rowWidget.rowdata.questionId=(int)selectQues.AutoId;
				
				if (cardPicVersion==1)
				{
					ModifyCellsRecord_v102();
					analyzeRowState_v102();	
				}
				if (cardPicVersion==2)
				{	
					ModifyCellsRecord_v101();
					analyzeRowState_v101();	
				}	
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{		
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Version 1 page rows inside table 0: tablePosition 2 gives 10, 11, 12, 13 and 14.
	 */
	private int[] GetV102RowIndexs()
	{
		int[] rowIndexs = new int[5];
		for (int i = 0; i < 5; i++) 
		rowIndexs[i] = tablePosition * 5 + i;
		return rowIndexs;
	}
	
	/**
	 * Version 2 pages use rows 0 to 4 of their own table.
	 */
	private int[] GetV101RowIndexs()
	{
		int[] rowIndexs = new int[5];
		for (int i = 0; i < 5; i++) 
		rowIndexs[i] = i;
		return rowIndexs;
	}
	
	/**
	 * Colours the rows of the current version 1 page, then colours every page tab from its five
	 * rows and decides the add-all button from the joined flags.
	 */
	private void showRowState_v102()
	{
		ParseResultTable currentTableResult=parseResult.TableList[0];	
		showRowState(currentTableResult, GetV102RowIndexs());
		
		String flag = "";
		for (int i = 0; i < sumPage; i++) 
		{
			int[] rowIndexs = new int[5];
			for (int j = 0; j < 5; j++) 
			rowIndexs[j] = i * 5 + j;
			flag += showPageState(currentTableResult, rowIndexs, i);
		}
		
		// The add-all button hides when any page has a checked row in state 2 or any row in state
		// 4; otherwise it shows while at least one page is unsubmitted.
		if(flag.contains("2") || flag.contains("4"))
			addAllRecordBtn.setVisibility(View.GONE);
		
		else
		{
			for (int i=0;i<pageSubmitted.length;i++)
			{
				if (!pageSubmitted[i])
				{
					addAllRecordBtn.setVisibility(View.VISIBLE);
					return;
				}
				else 
					addAllRecordBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Colours tab pos from five rows and returns one character per row, its rowState, except that
	 * a state 2 row adds nothing unless checked. Red wins for a checked 2 or any 4; otherwise 1
	 * gives the added colour, then 0 no background, else light grey, and a low confidence turns it
	 * orange. Rows 1, 0, unchecked 2, 3, 0 give 1030 and the added colour.
	 */
	private String showPageState(ParseResultTable currentTableResult, int[] rowIndexs,int pos)
	{
		String flag="";
		boolean LowConf = false;
		for (int i = 0; i < 5; i++) 
		{
			int index = rowIndexs[i];
			if(currentTableResult.RowDataList[index].rowState == 0)
				flag += "0";
			
			if(currentTableResult.RowDataList[index].rowState == 1)
				flag += "1";
			
			if(currentTableResult.RowDataList[index].rowState == 2)
			{
				if (currentTableResult.RowDataList[index].rowIsChecked)
					flag += "2";
			}
			
			if(currentTableResult.RowDataList[index].rowState == 3)
				flag += "3";
			
			if(currentTableResult.RowDataList[index].rowState == 4)
				flag += "4";
			
			// Low confidence is looked for in the first QNoText.length cells of each row, counting
			// cells as the first row widget has them.
			for (int j = 0; j < QuesCardRow[0].QNoText.length; j++) 
			if(currentTableResult.RowDataList[index].QNoConf.get(j) < confidence)
				LowConf = true;
		}
		
		if (flag.contains("2")) 
			pageArray[pos].setBackgroundResource(R.color.red);
		
		else if(flag.contains("4"))
			pageArray[pos].setBackgroundResource(R.color.red);
		
		else
		{
			if (flag.contains("1")) 
				pageArray[pos].setBackgroundResource(R.color.exist_user_added);
			
			else if(flag.contains("0")) 
				pageArray[pos].setBackgroundDrawable(null);
			
			else
				pageArray[pos].setBackgroundColor(Color.LTGRAY);
				
			if (LowConf) 
				pageArray[pos].setBackgroundResource(R.color.orange);
		}
		return flag;
	}
	
	/**
	 * Colours the book and person fields and the five rows from their states. The book number row
	 * turns red with a tip when the table has no OPBookId; the person row is red without a UserId,
	 * white when it equals getUserId_2() and yellow otherwise.
	 */
	private void showRowState(ParseResultTable currentTableResult, int[] rowIndexs)
	{
		if(currentTableResult.OPBookId <= 0)
		{
			Table_BookNo.bookNoTextRow.setBackgroundColor(Color.RED);
			AlphaInformationTip("该书籍编号不存在", 0, 1);
			time.start();
		}
		else
			Table_BookNo.bookNoTextRow.setBackgroundColor(Color.WHITE);
		
		if(currentTableResult.UserId <= 0)
			personNo_text_row.setBackgroundColor(Color.RED);
		
		else if(currentTableResult.UserId == getUserId_2())
			personNo_text_row.setBackgroundColor(Color.WHITE);
		
		else
			personNo_text_row.setBackgroundColor(Color.YELLOW);
		
		// Per row: 0 plain, 1 added colour, 2 red with the attention image, these three with a
		// clickable toggle showing rowIsChecked; 3 hides and unchecks the toggle; 4 removes the
		// toggle, shows selectQues and stores the book number and row for the candidate lookup.
		for (int i = 0; i < 5; i++) 
		{
			int rowIndex = rowIndexs[i];
			RowData currentRowData = currentTableResult.RowDataList[rowIndex];
		
			if (currentRowData.rowState == 0) 
			{
				pic_parse_bgColor_row[i].setBackgroundDrawable(null);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundDrawable(null);
				row_Toggle[i].setVisibility(View.VISIBLE);
				selectQues[i].setVisibility(View.GONE);
				row_Toggle[i].setImageResource(R.drawable.select_background);
				row_Toggle[i].setChecked(currentRowData.rowIsChecked);
				row_Toggle[i].setClickable(true);
			}
			
			if (currentRowData.rowState == 1) 
			{
				pic_parse_bgColor_row[i].setBackgroundResource(R.color.exist_user_added);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundResource(R.color.exist_user_added);
				row_Toggle[i].setVisibility(View.VISIBLE);
				selectQues[i].setVisibility(View.GONE);
				row_Toggle[i].setImageResource(R.drawable.select_background_added);
				row_Toggle[i].setChecked(currentRowData.rowIsChecked);
				row_Toggle[i].setClickable(true);
			}
			
			if (currentRowData.rowState == 2) 
			{
				pic_parse_bgColor_row[i].setBackgroundResource(R.color.red);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundResource(R.color.red);
				row_Toggle[i].setVisibility(View.VISIBLE);
				selectQues[i].setVisibility(View.GONE);
				row_Toggle[i].setImageResource(R.drawable.select_background_attention);
				row_Toggle[i].setChecked(currentRowData.rowIsChecked);
				row_Toggle[i].setClickable(true);
			}
			
			if( currentRowData.rowState == 3)
			{
				pic_parse_bgColor_row[i].setBackgroundDrawable(null);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundDrawable(null);
				row_Toggle[i].setVisibility(View.INVISIBLE);
				selectQues[i].setVisibility(View.GONE);
				row_Toggle[i].setChecked(false);
				row_Toggle[i].setClickable(false);
			}
			
			if( currentRowData.rowState == 4)
			{
				pic_parse_bgColor_row[i].setBackgroundDrawable(null);
				QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundDrawable(null);
				row_Toggle[i].setVisibility(View.GONE);
				selectQues[i].setVisibility(View.VISIBLE);
				row_Toggle[i].setChecked(false);
				QuesCardRow[i].bookNo=currentTableResult.OPBookInfo.BookNo;
				QuesCardRow[i].rowdata=currentRowData;
			}
		}
	}
	
	private void showParseResult_v102()
	{
		ParseResultTable currentTableResult=parseResult.TableList[0];	
		showTableParseResult(currentTableResult, GetV102RowIndexs());
	}
	
	/**
	 * Puts all five rows into the neutral look, toggles hidden, unchecked and not clickable, until
	 * showRowState paints the states.
	 */
	private void InitializeRowState()
	{
		for (int i = 0; i < 5; i++) 
		{
			pic_parse_bgColor_row[i].setBackgroundDrawable(null);
			QuesCardRow[i].pic_parse_bgColor_txt.setBackgroundDrawable(null);
			row_Toggle[i].setVisibility(View.INVISIBLE);
			selectQues[i].setVisibility(View.GONE);
			row_Toggle[i].setChecked(false);
			row_Toggle[i].setClickable(false);
		}
	}
	
	/**
	 * Fills the page's views from the table: page label, book and person digits, digit and cell
	 * images, row numbers, cell values with confidence and modify marks, and column limits and
	 * input modes from OPBookInfo. Each value written back into the table here makes later
	 * ModifyCellsRecord comparisons see no change.
	 */
	private void showTableParseResult(ParseResultTable currentTableResult,int[] rowIndexs)
	{
		pageView.setText("第"+(tablePosition+1)+"页\r共"+sumPage+"页");
		bookNumChange_IsAuto = true;
		showBookNoAndImages(currentTableResult, Table_BookNo);
		bookNumChange_IsAuto = false;
		
		bookNumChange_IsAuto = true;
		// Person digits the parse could not read, below 0, take PersonNo's digits and are written
		// back into the table.
		int[] pNo = LongToIntArray(PersonNo);
		for (int i = 0; i < currentTableResult.PersonNo.length; i++) 
		{
			if (currentTableResult.PersonNo[i] >= 0) 
			{
				personNum_txt[i].setText(String.valueOf(currentTableResult.PersonNo[i]));
				// Order matters: the low confidence border is set first and a modified digit's
				// border replaces it.
				if (currentTableResult.PersonNoConfs[i] < confidence)
					personNum_txt[i].setBackgroundResource(R.drawable.edit_border);
				else
					personNum_txt[i].setBackgroundDrawable(null);
				if (currentTableResult.PersonNoModify[i])
					personNum_txt[i].setBackgroundResource(R.drawable.modify_border);
			} 
			else 
			{
				currentTableResult.PersonNo[i] = pNo[i];
				personNum_txt[i].setText(String.valueOf(pNo[i]));
			}
		}
		bookNumChange_IsAuto = false;
		
		ServiceApi sApi=new ServiceApi();
		for (int i = 0; i < currentTableResult.PersonNoPicIds.length; i++) 
		{
			String url = sApi.RetrieveBinaryPic(token,currentTableResult.PersonNoPicIds[i],i+7);
			loadImage(url,personNum_img[i]);
		}
		
		for (int i = 0; i < 5; i++) 
		{
			int rowIndex = rowIndexs[i];
			RowData currentRowData = currentTableResult.RowDataList[rowIndex];

			// headColumn shifts the QNo index: with headColumn 1 and four text cells, EitherWidget
			// reads QNo[0], the text cells QNo[1] to QNo[4], ColumnSelectedView QNo[5] and
			// reasonTypeView QNo[6]; with 0, QNo[0] goes to the first text cell and the rest move
			// down by one.
			int headColumn = QuesCardRow[i].HeadColumn;
			
			String url = sApi.RetrieveBinaryPic(token,currentRowData.rowNoPicId,1);
			loadImage(url, row_img[i]);
			
			for (int j = 0; j < QuesCardRow[i].QNoImg.length; j++) 
			{
				url = sApi.RetrieveBinaryPic(token, currentRowData.QNoPicId.get(j+headColumn), j + headColumn +2);
				loadImage(url, QuesCardRow[i].QNoImg[j]);
			}
				
			url = sApi.RetrieveBinaryPic(token, currentRowData.remarkPicId, QuesCardRow[i].QNoImg.length+headColumn+4);
			loadImage(url, QuesCardRow[i].remarks_img);
				
			// Row numbers show with two digits: 7 becomes 07, 12 stays 12.
			String rowNo = String.valueOf(currentRowData.rowNo);
			if (rowNo.length() == 1) 
				row_txt[i].setText("0" + rowNo);
			
			else 
				row_txt[i].setText(rowNo);
			
			// The toggle's tag carries parsedRowId, read back as the row id when records are
			// added.
			row_Toggle[i].setTag(currentRowData.parsedRowId);

			if(headColumn==1)
				QuesCardRow[i].EitherWidget.setValue(currentRowData.QNo[0]);
			
			for(int j=0;j<QuesCardRow[i].QNoText.length;j++)
			{
				if (currentRowData.QNo[j+headColumn] >= 0) 
					QuesCardRow[i].QNoText[j].SetValue(currentRowData.QNo[j+headColumn]);
		
				else 
				{
					// A negative cell becomes 0 both in the table and on screen.
					currentRowData.QNo[j+headColumn] = 0;
					QuesCardRow[i].QNoText[j].SetValue(0);
				}
				
				if(currentRowData.QNoConf.get(j+headColumn)<confidence)
					QuesCardRow[i].QNoText[j].EnableLowConf(true);
				
				else 
					QuesCardRow[i].QNoText[j].EnableLowConf(false);
				
				QuesCardRow[i].QNoText[j].setModifyState(currentRowData.QNoModify[j+headColumn]);
				
				// Maximum values need book info and skip QNoText[0].
				if (currentTableResult.OPBookInfo != null && j > 0) 
				{
					if (currentTableResult.OPBookInfo.CardRowVersion == 1001)
						QuesCardRow[i].QNoText[j].SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[columnQNo_1001[j - 1] - 1]);
					
					if (currentTableResult.OPBookInfo.CardRowVersion == 1002)
						QuesCardRow[i].QNoText[j].SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[columnQNo_1002[j - 1] - 1]);
					
					if (currentTableResult.OPBookInfo.CardRowVersion == 1003)
						QuesCardRow[i].QNoText[j].SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[columnQNo_1003[j - 1] - 1]);
					
					if (currentTableResult.OPBookInfo.CardRowVersion == 1004)
						QuesCardRow[i].QNoText[j].SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[columnQNo_1004[j - 1] - 1]);
					
					if (currentTableResult.OPBookInfo.CardRowVersion == 1005)
						QuesCardRow[i].QNoText[j].SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[columnQNo_1005[j - 1] - 1]);
					
					if (currentTableResult.OPBookInfo.CardRowVersion == 1007)
						QuesCardRow[i].QNoText[j].SetMaxValue(currentTableResult.OPBookInfo.QNumMaxList[columnQNo_1007[j - 1] - 1]);
				}
			}
			QuesCardRow[i].ColumnSelectedView.setValue(currentRowData.QNo[QuesCardRow[i].QNoText.length+headColumn]);
			QuesCardRow[i].reasonTypeView.setValue(currentRowData.QNo[QuesCardRow[i].QNoText.length+headColumn+1]);
		}
		
		if(currentTableResult.OPBookInfo != null)
		{
			for (int i = 0; i < QuesCardRow.length; i++)
				QuesCardRow[i].ColumnSelectedView.setColumnName(currentTableResult.OPBookInfo.CardRowVersion);
			
			// Column 0 always gets type 0; the others take their type from QNumTypeList through
			// the column map, and without book info every column is type 0.
			showQuestionNumType(0,0);
			for(int i=1;i<QuesCardRow[0].QNoText.length;i++)
			{
				if (currentTableResult.OPBookInfo.CardRowVersion==1001)
					showQuestionNumType(currentTableResult.OPBookInfo.QNumTypeList[columnQNo_1001[i-1]-1],i);
				if (currentTableResult.OPBookInfo.CardRowVersion==1002)
					showQuestionNumType(currentTableResult.OPBookInfo.QNumTypeList[columnQNo_1002[i-1]-1],i);
				if (currentTableResult.OPBookInfo.CardRowVersion==1003)
					showQuestionNumType(currentTableResult.OPBookInfo.QNumTypeList[columnQNo_1003[i-1]-1],i);
				if (currentTableResult.OPBookInfo.CardRowVersion==1004)
					showQuestionNumType(currentTableResult.OPBookInfo.QNumTypeList[columnQNo_1004[i-1]-1],i);
				if (currentTableResult.OPBookInfo.CardRowVersion==1005)
					showQuestionNumType(currentTableResult.OPBookInfo.QNumTypeList[columnQNo_1005[i-1]-1],i);
				if (currentTableResult.OPBookInfo.CardRowVersion==1007)
					showQuestionNumType(currentTableResult.OPBookInfo.QNumTypeList[columnQNo_1007[i-1]-1],i);
			}
		}
		
		else
		{
			for(int i=0;i<QuesCardRow[0].QNoText.length;i++)
				showQuestionNumType(0,i);
		}
	}
	
	/**
	 * Shows the book digits and their images on BookNoView. An unread digit, below 0, becomes 0 in
	 * the table as well, so the shown 0 and the stored 0 match.
	 */
	private void showBookNoAndImages(ParseResultTable currentTableResult, QuesCardBookNoWidget BookNoView)
	{
		for (int i = 0; i < currentTableResult.BookNo.length; i++) 
		{
			if (currentTableResult.BookNo[i] >= 0) 
			{
				BookNoView.bookNum_txt[i].setText(String.valueOf(currentTableResult.BookNo[i]));
				if (currentTableResult.BookNoConfs[i] < confidence)
					BookNoView.bookNum_txt[i].setBackgroundResource(R.drawable.edit_border);
				else
					BookNoView.bookNum_txt[i].setBackgroundDrawable(null);
				if (currentTableResult.BookNoModify[i])
					BookNoView.bookNum_txt[i].setBackgroundResource(R.drawable.modify_border);
			} 
			else 
			{
				currentTableResult.BookNo[i] = 0;
				BookNoView.bookNum_txt[i].setText(String.valueOf(0));
			}
		}
		
		ServiceApi sApi=new ServiceApi();
		for (int i = 0; i < currentTableResult.BookNoPicIds.length; i++) 
		{
			String url = sApi.RetrieveBinaryPic(token, currentTableResult.BookNoPicIds[i], i + 1);
			loadImage(url, BookNoView.bookNum_img[i]);
		}	
	}
	
	/**
	 * Version 2 counterpart of showRowState_v102: the current table's rows 0 to 4 on screen, then
	 * one tab per table.
	 */
	private void showRowState_v101()
	{
		ParseResultTable currentTableResult=parseResult.TableList[tablePosition];
		showRowState(currentTableResult, GetV101RowIndexs());
		
		String flag = "";
		for (int i = 0; i < parseResult.TableList.length; i++) 
		{
			int[] rowIndexs = new int[5];
			for (int j = 0; j < 5; j++) 
			rowIndexs[j] = j;
			currentTableResult = parseResult.TableList[i];
			flag += showPageState(currentTableResult, rowIndexs, i);
		}
		
		if(flag.contains("2") || flag.contains("4"))
			addAllRecordBtn.setVisibility(View.GONE);
		
		else
		{
			for (int i=0;i<pageSubmitted.length;i++)
			{
				if (!pageSubmitted[i])
				{
					addAllRecordBtn.setVisibility(View.VISIBLE);
					return;
				}
				else
					addAllRecordBtn.setVisibility(View.GONE);
			}
		}
	}
	
	private void showParseResult_v101()
	{
		ParseResultTable currentTableResult=parseResult.TableList[tablePosition];
		showTableParseResult(currentTableResult, GetV101RowIndexs());
	}
	
	private Handler handler = new Handler();
	/**
	 * Fetches the image on the pool and sets it on the main thread through handler. With submit,
	 * an exception thrown in the task is held in the returned Future, which is dropped, so a
	 * failed load leaves the image unchanged.
	 */
	private void loadImage(final String url,final ImageView Img)
	{
		executorService.submit(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					final Drawable drawable=imageCache.loadImage(url);
					handler.post(new Runnable()
					{
						public void run() 
						{
							Img.setImageDrawable(drawable);
						}
					});
				} 
				catch (Exception e) 
				{
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	private boolean ModifyCellsRecord_v102()
	{
		return ModifyCellsRecord(0, GetV102RowIndexs());
	}
	
	private boolean ModifyCellsRecord_v101()
	{
		return ModifyCellsRecord(tablePosition, GetV101RowIndexs());
	}
	
	/**
	 * Copies what the views show into table tableIndex and returns true when something counted as
	 * changed. A change stores the value, mostly logs it in ModifyCells, marks the cell modified,
	 * clears the current page's submitted flag and refreshes the menu. Empty fields are skipped,
	 * so clearing a digit keeps the old value.
	 */
	private boolean ModifyCellsRecord(int tableIndex, int[] rowIndexs)
	{
		String BookNoUnit;
		boolean modify = false;
		int j = tableIndex;
		for (int i = 0; i < parseResult.TableList[j].BookNo.length; i++) 
		{
			// A book digit counts only when its text starts with a digit; it is logged as
			// 0_position_value, so digit 3 changed to 5 gives 0_3_5.
			if (!Table_BookNo.bookNum_txt[i].getText().toString().equals(String.valueOf(parseResult.TableList[j].BookNo[i])))
			{
				if (Table_BookNo.bookNum_txt[i].getText().length() > 0) 
				{
					BookNoUnit = Table_BookNo.bookNum_txt[i].getText().toString();
					if(Character.isDigit(BookNoUnit.charAt(0)))
					{
					parseResult.TableList[j].BookNo[i] = Integer.parseInt(BookNoUnit);
					parseResult.TableList[j].ModifyCells.add("0_" + (i + 1) + "_" + BookNoUnit);
					parseResult.TableList[j].BookNoModify[i] = true;
					Table_BookNo.bookNum_txt[i].setBackgroundResource(R.drawable.modify_border);
					pageSubmitted[tablePosition] = false;
					showEditMenu(0);
					modify = true;
					}
				}
			}
		}
		
		for (int i = 0; i < parseResult.TableList[j].PersonNo.length; i++)
		{
			if (!personNum_txt[i].getText().toString().equals(String.valueOf(parseResult.TableList[j].PersonNo[i])))
			{
				if (personNum_txt[i].getText().length() > 0)
				{
					parseResult.TableList[j].PersonNo[i] = Integer.parseInt(personNum_txt[i].getText().toString());
					// Person digits are logged from position 9 on: the first digit changed to 4
					// gives 0_9_4.
					parseResult.TableList[j].ModifyCells.add("0_" + (i + 9) + "_" + personNum_txt[i].getText().toString());
					parseResult.TableList[j].PersonNoModify[i] = true;
					personNum_txt[i].setBackgroundResource(R.drawable.modify_border);
					pageSubmitted[tablePosition] = false;
					showEditMenu(0);
					modify = true;
				}
			}
		}
		
		for (int i = 0; i < 5; i++) 
		{
			int rowIndex = rowIndexs[i];
			// A new row number is stored and logged as row_1_value but does not set modify, so on
			// its own it triggers no state request.
			if (!row_txt[i].getText().toString().equals(String.valueOf(parseResult.TableList[j].RowDataList[rowIndex].rowNo)))
			{
				if (row_txt[i].getText().length() > 0) 
				{
					parseResult.TableList[j].RowDataList[rowIndex].rowNo = Integer.parseInt(row_txt[i].getText().toString());
					parseResult.TableList[j].ModifyCells.add((rowIndex + 1) + "_" + 1 + "_" + row_txt[i].getText().toString());
				}
			}
			
			int headColumn=QuesCardRow[i].HeadColumn;		
			if(headColumn==1)
				if (QuesCardRow[i].EitherWidget.getValue()!=parseResult.TableList[j].RowDataList[rowIndex].QNo[0])
				{
					// A change to EitherWidget, to a cell or to the column clears questionId; a
					// change to the reason type does not.
					parseResult.TableList[j].RowDataList[rowIndex].QNo[0] = QuesCardRow[i].EitherWidget.getValue();
					parseResult.TableList[j].RowDataList[rowIndex].questionId=0;
					pageSubmitted[tablePosition] = false;
					showEditMenu(0);
					modify = true;
				}
			
			for (int k = 0; k < QuesCardRow[i].QNoText.length; k++) 
			{
				int tempQNo=QuesCardRow[i].QNoText[k].GetValue();
				if (tempQNo != parseResult.TableList[j].RowDataList[rowIndex].QNo[k+headColumn] && tempQNo>=0) 
				{
					parseResult.TableList[j].RowDataList[rowIndex].QNo[k+headColumn] = tempQNo;
					// Cells are logged as row_column_value with column k+headColumn+2: with
					// headColumn 1, cell k 1 of table row 12 changed to 8 gives 13_4_8. Negative
					// cell values are ignored.
					parseResult.TableList[j].ModifyCells.add((rowIndex + 1) + "_" + (k + headColumn + 2) + "_" + tempQNo);
					parseResult.TableList[j].RowDataList[rowIndex].QNoModify[k+headColumn] = true;
					parseResult.TableList[j].RowDataList[rowIndex].questionId=0;
					QuesCardRow[i].QNoText[k].setModifyState(true);
					pageSubmitted[tablePosition] = false;
					showEditMenu(0);
					modify = true;
				}
			}
			if( QuesCardRow[i].ColumnSelectedView.getValue()!=parseResult.TableList[j].RowDataList[rowIndex].QNo[QuesCardRow[i].QNoText.length+headColumn])
			{
				parseResult.TableList[j].RowDataList[rowIndex].QNo[QuesCardRow[i].QNoText.length+headColumn]=QuesCardRow[i].ColumnSelectedView.getValue();
				parseResult.TableList[j].RowDataList[rowIndex].questionId=0;
				pageSubmitted[tablePosition] = false;
				showEditMenu(0);
				modify = true;
			}
			
			if (QuesCardRow[i].reasonTypeView.getValue() != parseResult.TableList[j].RowDataList[rowIndex].QNo[QuesCardRow[i].QNoText.length + headColumn + 1])
			{
				parseResult.TableList[j].RowDataList[rowIndex].QNo[QuesCardRow[i].QNoText.length + headColumn + 1] = QuesCardRow[i].reasonTypeView.getValue();
				pageSubmitted[tablePosition] = false;
				showEditMenu(0);
				modify = true;
			}	
		}
		return modify;
	}
	
	/**
	 * Stores each toggle's checked state into the row it shows, at tableIndex and rowIndexs.
	 */
	private void ModifyRowStateChecked(int tableIndex, int[] rowIndexs)
	{
		int j = tableIndex;
		for (int i = 0; i < 5; i++) 
		{
			int rowIndex = rowIndexs[i];
			if (row_Toggle[i].isChecked()) 
				parseResult.TableList[j].RowDataList[rowIndex].rowIsChecked = true;
			else
				parseResult.TableList[j].RowDataList[rowIndex].rowIsChecked = false;
		}
	}
	
	/**
	 * Type 0 turns the choice mode of that column off in all five rows, type 1 on; any other type
	 * leaves the cells as they are.
	 */
	private void showQuestionNumType(int type,int column)
	{	
		int i;
		if(type==0)
			for(i=0;i<5;i++)
				QuesCardRow[i].QNoText[column].DisableChsMode();
		
		if(type==1)
			for(i=0;i<5;i++)
				QuesCardRow[i].QNoText[column].EnableChsMode();
	}
	
	/**
	 * Fills unread digits, -1, of table i. Table 0 takes 0 for book digits and PersonNo's digits
	 * for person digits; a later table copies each from table i-1, and a person digit unread there
	 * too becomes 0. The loop runs over the person digits, book digits only while j is within
	 * BookNo.
	 */
	private void completeParseTable(int i)
	{
		int[] pNo = LongToIntArray(PersonNo);
		for (int j = 0; j < parseResult.TableList[i].PersonNo.length; j++) 
		{
			if (i != 0)
			{
				if (j < parseResult.TableList[i].BookNo.length)
				if (parseResult.TableList[i].BookNo[j] == -1)
					parseResult.TableList[i].BookNo[j] = parseResult.TableList[i - 1].BookNo[j];
				
				if (parseResult.TableList[i].PersonNo[j] == -1)
				{
					if (parseResult.TableList[i - 1].PersonNo[j] != -1)
						parseResult.TableList[i].PersonNo[j] = parseResult.TableList[i - 1].PersonNo[j];
					else
						parseResult.TableList[i].PersonNo[j] = 0;
				}
					
			} else 
			{
				if (j < parseResult.TableList[i].BookNo.length)
				if (parseResult.TableList[i].BookNo[j] == -1)
					parseResult.TableList[i].BookNo[j] = 0;
				
				if (parseResult.TableList[i].PersonNo[j] == -1) 
					parseResult.TableList[i].PersonNo[j] = pNo[j];
			}
		}
	}

	/**
	 * Splits value into eight decimal digits filled from the right: 1234 gives 0, 0, 0, 0, 1, 2,
	 * 3, 4, and 0 gives all zeros. value is expected to have at most eight digits.
	 */
	private int[] LongToIntArray(long value)
	{
		int[] pNo = new int[8];
		int i = pNo.length - 1;
		while (value != 0) 
		{
			pNo[i] = (int) value % 10;
			value = value / 10;
			i = i - 1;
		}
		return pNo;
	}
	
	/**
	 * Fades informationTip over 500 ms. Fading in makes it visible first, fading out hides it at
	 * the end; a null tip keeps the current text, as TimeCount's fade out does.
	 */
	public void AlphaInformationTip(String tip, final float fromAlpha,final float toAlpha) 
	{
		if (fromAlpha<toAlpha)
			informationTip.setVisibility(View.VISIBLE);
		
		final AnimationSet animationSet = new AnimationSet(true);
		final AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha,toAlpha);
		alphaAnimation.setDuration(500);
		
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {	
				if (fromAlpha>toAlpha)
					informationTip.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
		});

		animationSet.addAnimation(alphaAnimation);
		if (tip!=null)
			informationTip.setText(tip);
		informationTip.startAnimation(animationSet);
	}
	
	/**
	 * Offers the camera or the gallery; the camera gets a fresh Uri from PictureEntityBase to
	 * write to, while the gallery answer carries its own Uri.
	 */
	private void showSelectUploadMethodDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate = getLayoutInflater();
		View dialogView = inflate.inflate(R.layout.view_select_pic_source, null);
		builder.setView(dialogView);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Button takePhotoBtn = (Button) dialogView.findViewById(R.id.takePhotoBtn);
		Button galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);
		
		takePhotoBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				int requestCode = LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE;
				requireUploadCardPicUri = PictureEntityBase.CreatePicUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, requireUploadCardPicUri);
				startActivityForResult(intent, requestCode);
				dialog.cancel();
			}
		});
		
		galleryBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);               
				photoPickerIntent.setType("image/*"); 
				int requestCode = LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY;
				startActivityForResult(photoPickerIntent, requestCode);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this Uri; the screen may be recreated before the photo comes back.
		outState.putParcelable("requireUploadCardPicUri", requireUploadCardPicUri);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{	
		// The camera leaves the photo at the Uri chosen before starting it, so that Uri is
		// uploaded.
		if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) 
			UploadPicToServiceParse(requireUploadCardPicUri);
		
		if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY  &&  resultCode == RESULT_OK) 
		{
			final Uri selectedImage = data.getData();
			// A gallery Uri is turned into a file path through MediaStore when possible; otherwise
			// the Uri itself is passed on.
			File picFile = convertGalleryPicUriToFile(selectedImage);
			if (picFile != null) 
			{
				Uri tempUri = Uri.parse(picFile.getAbsolutePath());
				UploadPicToServiceParse(tempUri);
			}
			else 
			{
				UploadPicToServiceParse(selectedImage);
			}
		}
		
		// For any successful result the screen goes back to the before-parse layout; this runs
		// right after the upload work has been started on its thread.
		if (resultCode == RESULT_OK)
			{
			waitView.setTextColor(Color.BLACK);
			modifyVersionBtn.setVisibility(View.GONE);
			cardPicParseBefore.setVisibility(View.VISIBLE);
			cardPicParseAfter.setVisibility(View.GONE);
			}	
	}
	
	/**
	 * Returns null when the query gives no cursor, no such column, no row or no path.
	 */
	private File convertGalleryPicUriToFile(Uri imgUri)
	{
		File file=null; 
		String[] projection = { MediaStore.Images.Media.DATA }; 
        Cursor cursor = getContentResolver().query(imgUri, projection, null, null, null); 
        if(cursor != null)
        { 
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA); 
            String s=null;
            if (column_index >= 0 && cursor.moveToFirst()) 
                s=cursor.getString(column_index);
            cursor.close();
            if (s != null)
                file=new File(s);
        } 
        return file;
	}
	
	/**
	 * Countdown behind the time field: onFinish fades the tip out, ticks do nothing.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			AlphaInformationTip(null, 1, 0);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
