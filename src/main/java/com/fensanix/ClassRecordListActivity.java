/*
 * Shows one class's records to a teacher and, to a student, the class's saved filter entries; from
 * here a teacher can filter, drill down, export or add records to a personal collection, and
 * either role can upload answer-card photos. Teachers first fetch the saved filter entries, copy
 * entry 0 into condition and sort, then load page 1. Taps move from book level (orgType 2) to
 * training level (1) to question level (0), and only question level pages further on scroll. The
 * fields condition, sort, pageNoCount, markNumberArray, RecordCount and StudentCount are the query
 * state that the list, scroll, filter and save paths all read and rewrite. mMenu must exist before
 * the drill-down and filter paths toggle the add-to-collection item.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.adapter.ClassRecordListAdapter;
import com.fensanix.adapter.ScreenConditionsAdapter;
import com.fensanix.album.AlbumItemAty;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.ScreenCondition;
import com.fensanix.service.ClassRecordListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.Result;
import com.fensanix.service.ScreenConditionsResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;
import com.fensanix.view.QuesCardChsEditText;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * getToken, getRole, showToastMessage and writeUserOperationLog are not declared here and come
 * through HyActivityBase.
 */
public class ClassRecordListActivity extends HyActivityBase{
	
	//班级id
	private long class_AutoId;
	//分页参数
	private final int countPerPage = 10;
	/**
	 * Shown in place of the list when a load returns no rows or when no saved filter entry exists;
	 * showNoRecordView and hideNoRecordView swap it with recordListView.
	 */
	private TextView noRecordView;
	/**
	 * Status line shown while a load is in flight, reading "加载中…" for a further page and "正在刷新…"
	 * for a full reload; every reply or failure hides it again.
	 */
	private TextView RefreshView;
	/**
	 * Set only by the filter dialog's OK from the mark-count field, becoming 0 when that field is
	 * empty, and sent with every record query.
	 */
	private long RecordCount;
	/**
	 * Set only by the filter dialog's OK from the student-count field; an empty field leaves the
	 * previous value in place.
	 */
	private long StudentCount;
	
    /**
     * True while the last row of the list is on screen, as computed in onScroll; the scroll-idle
     * handler reads it to decide whether to request the next page.
     */
    private boolean is_divPage;

	private ListView recordListView;
	
	/**
	 * Session token from getToken(), passed as the first argument to every ServiceApi call in this
	 * class.
	 */
	private String token;
	
	/**
	 * It starts at 1 and moves on after each non-empty load. It is reset to 1 on refresh, on each
	 * drill-down and before a filter is applied.
	 */
	private int pageNoCount = 1;// 加载页面页码
	
	//用户角色（1是教师，0是学生）
	private int currentUserRole;

	
	//筛选
	//显示时间筛选
	private String[] timeFilters = { "全部", "最近一周", "最近一月","自定义" };
	// 时间下拉当前选项
	private int timePosition;
	//区间掌握程度下拉
	private String[] impFilters={"1","2","3","4","5","6","7","8","9","10"};
	/**
	 * Bounds parsed into condition.minImp and condition.maxImp when a filter is applied; min
	 * follows the importance spinner, and max is not reassigned anywhere in this class.
	 */
	private String max = "10";
	private String min = "1";
	// 掌握度下拉当前选项的位置(最小的)
	private int minPosition = 0;
	
	//排序依据
	private String[] sortBasisFilters={"错题","难点","重点","点赞","印错","其他","训练号"};
	// 排序依据下拉当前选项的位置
	private int sortBasisPosition = 6;
	//排序方式(正,逆序)
	private String[] orderFilters={"正序","倒序"};
	/**
	 * Index into orderFilters, where 0 is ascending and 1 is descending; the order spinner and
	 * template selection copy it straight into sort.descended.
	 */
	private int orderPosition;
	//其他条件筛选
	private int isGOOD;
	private int isPOOR;
	private int isEE;
	private int isDIFF;
	private int isKEY;
	private int isOTHER;
	
	//筛选条件来源位置
	private int orgPosition = 2;
	//筛选条件来源名称
	private String orgName = "书籍";
	
	//筛选条件来源是书
	private long bookId;
	//筛选条件来源
	private String bookName = "全部";

	//筛选按钮
    private Button filterBtn;
	//开始时间
	private String beginTimeString;
	//结束时间
	private String endTimeString;
	/**
	 * Text placed in the custom date fields when the filter dialog opens.
	 */
	private boolean autoRefresh = true;
	// 查询条件
	private QueryRecordCondition condition = new QueryRecordCondition();
	// 排序
	private SortManner sort = new SortManner();
	//标记次数
	private String markNumberString = "1";
	//各类标记的次数
	private long[] markNumberArray = new long[6];
	//学生人数
	private String StudentCountString= "1";
	
	/**
	 * Where the camera is told to write the answer-card photo; it is kept in the saved state
	 * because onActivityResult reads it instead of the returned Intent.
	 */
	private Uri requireUploadCardPicUri;

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_IMAGE_FROM_GALLERY = 101;
    /**
     * Request code for the camera capture of an answer card, matched in onActivityResult.
     */
    public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
    /**
     * Request code for picking an answer-card image from the gallery, matched in onActivityResult.
     */
    public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;
	
	
	
	// 适配器
	private ClassRecordListAdapter rAdapter;
	/**
	 * Intent extra keys for the class id (long) and class name (String) this screen reads in
	 * onCreate.
	 */
	public static final String CURRENT_CLASS = "COM.QASSIT.CLASS";
	public static final String CURRENT_CLASS_NAME = "COM.QASSIT.CLASSNAME";
	
	private String className;
	
	private Menu mMenu;
	
	/**
	 * Static so that it is visible across instances; when it is true at onResume the list reloads
	 * from scratch and the flag is cleared.
	 */
	public static boolean ReFresh=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the screen is rebuilt while the camera is open, this restores the photo Uri so the
		// later result can still find the file.
		if (savedInstanceState != null)
			requireUploadCardPicUri = savedInstanceState.getParcelable("requireUploadCardPicUri");
		
		setContentView(R.layout.activity_class_recordlist);
		token = getToken();

		ActionBar actionBar = getActionBar(); 
		// Makes the left icon act as back, handled by the android.R.id.home case in
		// onOptionsItemSelected.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
    	
    	currentUserRole = this.getRole();
		
    	// Missing extras give class id 0 and a null title.
    	class_AutoId = this.getIntent().getLongExtra(
                CURRENT_CLASS, 0);
    	className = this.getIntent().getStringExtra(
                CURRENT_CLASS_NAME);
		
		this.setTitle(className);
		
		
		noRecordView = (TextView) findViewById(R.id.noReocrdView);
        RefreshView = (TextView)findViewById(R.id.RefreshView);
		this.filterBtn = (Button) this.findViewById(R.id.filter_btn);
		this.recordListView = (ListView) this.findViewById(R.id.record_list);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				
				// Only teachers react to taps, because a student's list holds
				// ScreenConditionsAdapter rows and the cast to QaClassRecord below would not apply
				// to them.
				if(currentUserRole==1)
				{
				QaClassRecord record = (QaClassRecord) recordListView.getAdapter().getItem(position);
				

        		// Each drill-down starts the next level from page 1 as a new query, so paging
        		// resets before the level changes.
        		condition.anew=1;
        		condition.pageNo=1;
        		pageNoCount=1;
        		condition.countPerPage=countPerPage;
        		
				// At most one branch runs per tap, because each branch lowers orgType after the
				// earlier checks have already failed. For example, at orgType 2 the first two
				// checks fail and the third moves to 1; if the check for 2 came before the check
				// for 1, one tap would fall through two levels.
				if(condition.orgType==0)
				{
				Intent intent = new Intent(ClassRecordListActivity.this,RecordAndMarkDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("COM.QASSIT.RECORD", record);
				intent.putExtras(bundle);
				startActivity(intent);
				}
				if(condition.orgType==1)
				{
					condition.orgType=0;
					// At question level the tapped training row's CollectionValue becomes the
					// training filter, while bookId stays as it was.
					condition.trainNo=record.CollectionValue;
					orgName="习题";
					orgPosition=0;
					
					// Question level is where add-to-collection applies, so the item is shown
					// here; mMenu must already be set by onCreateOptionsMenu.
					mMenu.findItem(R.id.addToPersonalCollection).setVisible(true);
					mMenu.findItem(R.id.addToPersonalCollection).setEnabled(true);
					
					 // false means the query is not saved as a filter entry; the adapter is
					 // rebuilt for the new level.
					 retrieveRecordList(false);
				}
				if(condition.orgType==2)
				{
					condition.orgType=1;
					condition.trainNo=0;
					// Moving from book to training level takes the tapped book's CollectionValue
					// as bookId and clears any training filter.
					condition.bookId=record.CollectionValue;
					orgName="训练";
					orgPosition=1;
					 retrieveRecordList(false);
				}
				
				}
			}
        	
        });

        recordListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			 @Override
			 public void onScrollStateChanged(AbsListView view,int scrollState){
				// Further pages load only at question level and only when the scroll stops with
				// the last row in view.
				if(is_divPage&&scrollState==SCROLL_STATE_IDLE&&condition.orgType==0) {
			   			RefreshView.setText("加载中…");
			   			RefreshView.setVisibility(View.VISIBLE);
			       		// anew 0 marks a follow-up page, and pageNo comes from pageNoCount: after
			       		// the first load pageNoCount is 2, so the first scroll to the end asks for
			       		// page 2.
			       		condition.anew=0;
		             	condition.pageNo=pageNoCount;
		             	condition.countPerPage=countPerPage;
		             	ServiceApi sApi=new ServiceApi();
		             	// Passes the same markNumberArray, RecordCount and StudentCount as the
		             	// full load, so the extra page uses the filter the first page used.
		             	sApi.QueryClassRecordList(token,class_AutoId,condition,sort,markNumberArray,RecordCount,StudentCount,new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {
					 			if(result.ResultCode==0)
					 			{
					 				ClassRecordListResult temp=(ClassRecordListResult)result;
					 				if(temp.ClassRecordList.length>0)
					             	{
					             		hideNoRecordView();
										// Rows are appended to the adapter that retrieveRecordList
										// created, and pageNoCount advances only after a page that
										// has rows.
										rAdapter.addAll(temp.ClassRecordList);
										rAdapter.notifyDataSetChanged();
										pageNoCount++;
										RefreshView.setVisibility(View.GONE);
										
									}
                                  else{
                                      // An empty page leaves pageNoCount unchanged, so the next
                                      // idle scroll at the end asks for the same page again.
                                      showToastMessage("没有更多的内容",
                                              Toast.LENGTH_SHORT);
                                      RefreshView.setVisibility(View.GONE);
                                    }

					 			}
					 			else
					 			{

					 				showToastMessage(result.Message);
					 				RefreshView.setVisibility(View.GONE);

					 			}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
					 			showToastMessage("服务异常"+statusCode);
					 			RefreshView.setVisibility(View.GONE);
							}
			       	
			       });

			 
			   }
			 }
			 @Override
			 public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
               // Example: first visible 5 plus 6 visible equals a total of 11, so the last row is
               // showing; an empty list (0 + 0 == 0) also counts as at the end.
               is_divPage = (firstVisibleItem+visibleItemCount==totalItemCount);
             }
			});

        filterBtn.setOnClickListener(new View.OnClickListener(){
          	 @Override
          	 public void onClick(View arg0) 
           	 {
          		 // 筛选条件尚未加载完成时不处理
          		 if(screenConditionsResult!=null&&screenConditionsResult.ScreenConditionList!=null)
                 {
                    if(screenConditionsResult.ScreenConditionList.length>0)
                    {
                     showFilterDialog();
                    }else{
                     showToastMessage("请先添加班级书籍！");
                     }
                 }
           	 }
          });
		//数据請求
        reFreshClassRecords();
	}

    @Override
    public void onResume() {
    	super.onResume();
        if(ReFresh){
            // The flag is cleared after the reload starts, so one set of the flag gives one
            // reload.
            reFreshClassRecords();
            ReFresh=false;
        }
    }

    /**
     * Resets paging and the template choice, then starts over at book level sorted ascending by
     * training number. For a teacher with at least one saved entry, useSavedCondition later
     * replaces condition and sort wholesale with that entry's copies.
     */
    private void reFreshClassRecords() {
    	pageNoCount=1;
    	// Index 0 matches the saved entry that RetrieveScreenConditionsListForArray applies first,
    	// so the filter dialog opens on it.
    	SCNamePosition=0;
    	condition.anew=1;
    	condition.pageNo=1;
    	condition.countPerPage=countPerPage;
    	condition.orgType=2;
    	sort.descended=0;
        sort.sortEle=3;

        // Teachers load saved entries and then records; any other role gets the student path.
        if (currentUserRole == 1) {
            //教师
            RetrieveScreenConditionsListForArray(true);
        } else {
            //学生
            filterBtn.setVisibility(View.GONE);
            RetrieveScreenConditionsListForStudent();
        }

	}

    /**
     * mMenu is kept so the drill-down, filter and load callbacks can toggle
     * addToPersonalCollection later. The first load's reply may come before the menu exists.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		mMenu = menu;
        getMenuInflater().inflate(R.menu.operation_item, menu);
        
        // Students lose both the add-to-collection and the book-management items; teachers keep
        // book management in every case.
        if (currentUserRole == 0)
        {//学生
        	mMenu.findItem(R.id.addToPersonalCollection).setVisible(false);
        	mMenu.findItem(R.id.addToPersonalCollection).setEnabled(false);
        	mMenu.findItem(R.id.manageClassBooks).setVisible(false);
        	mMenu.findItem(R.id.manageClassBooks).setEnabled(false);
        }
        // The first load's reply may come before the menu: question level shows the item here.
        else if (condition.orgType == 0)
        {
        	mMenu.findItem(R.id.addToPersonalCollection).setVisible(true);
        	mMenu.findItem(R.id.addToPersonalCollection).setEnabled(true);
        }
        
        return true;

	}
	
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // Each case either opens another screen or starts an action and then logs a string that
         // differs by role; after the switch the item still goes to super.
         switch (item.getItemId()) {
             case android.R.id.home:
                 finish();
                 // The slide transition is set right after finish so it applies to this screen
                 // closing.
                 overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                 break;
             case R.id.addToPersonalCollection: {
                 //将全部错题加入个人练习册
            	 AddToQuestionPaperAll();
            	 writeUserOperationLog("Click Right Menu AddToQuestionPaperAll Of ClassRecord");
                 break;
             }
             case R.id.manageClassBooks:
             {
                 Intent ClassBook = new Intent(this,
                         ClassBooksManageActivity.class);
                 ClassBook.putExtra("COM.QASSIT.CLASS",
                 		class_AutoId );
                 startActivity(ClassBook);
                 writeUserOperationLog("Click Right Menu ClassBookManage Of ClassRecord");
                 break;
             }
             case R.id.checkMember:
             {
                 Intent intent = new Intent(this, MemberListActivity.class);
                 intent.putExtra("COM.QASSIT.CLASS",
                     class_AutoId);
                 startActivity(intent);
                 if (currentUserRole == 1) {
                     writeUserOperationLog("Click Right Menu ClassMemberManage Of ClassRecord");
                 } else {
                     writeUserOperationLog("Click Right Menu ClassMemberManage Of ClassBooks");
                 }
                 break;
             }
             // Paper checking and the user's own answer cards open the same screen with class id;
             // USETYPENUM 1 selects checking and 0 selects the user's own cards.
             case R.id.cheekPaper:
             {
                 Intent Pmanage = new Intent(this,
                         AnswerCardManagementActivity.class);
                 Pmanage
                         .putExtra(
                                 "com.fensanix.activity.AnswerCardManagementActivity", class_AutoId);
                 Pmanage.putExtra("com.fensanix.activity.USETYPENUM", 1);
                 startActivity(Pmanage);
                 if (currentUserRole == 1) {
                     writeUserOperationLog("Click Right Menu PaperCorrecting Of ClassRecord");
                 } else {
                     writeUserOperationLog("Click Right Menu PaperCorrecting Of ClassBooks");
                 }
                 break;
             }
             case R.id.AnswerCard:
             {
                 Intent answer = new Intent(this,
                         AnswerCardManagementActivity.class);
                 answer
                         .putExtra(
                                 "com.fensanix.activity.AnswerCardManagementActivity", class_AutoId);
                 answer.putExtra("com.fensanix.activity.USETYPENUM", 0);
                 startActivity(answer);
                 if (currentUserRole == 1) {
                     writeUserOperationLog("Click Right Menu MyAnswerCard Of ClassRecord");
                 } else {
                     writeUserOperationLog("Click Right Menu MyAnswerCard Of ClassBooks");
                 }
                 break;
             }
             case R.id.UploadAnswerCard:
                 showUploadAnswerCardDialog();
                 if (currentUserRole == 1) {
                     writeUserOperationLog("Click Right Menu UploadAnswerCard Of ClassRecord");
                 } else {
                     writeUserOperationLog("Click Right Menu UploadAnswerCard Of ClassBooks");
                 }
                 break;
             case R.id.HelpOfClassRecords:
                 if (currentUserRole == 1) {
                     // Help page 5 is the teacher's version and 4 the student's.
                     UseHelp(5);
                     writeUserOperationLog("Click Right Menu UseHelp Of ClassRecord");
                 } else {
                     UseHelp(4);
                     writeUserOperationLog("Click Right Menu UseHelp Of ClassBooks");
                 }
                 break;

             default:
                 break;
         }
         return super.onOptionsItemSelected(item);
     }

    /**
     * Opens the in-app browser on the help page picked by Type, sent in the
     * WebBrowsingFragment.USETYPESS extra.
     */
    private void UseHelp(int Type) {
        Intent intent = new Intent(this, WebBrowsingActivity.class);
        intent.putExtra(
                "WebBrowsingFragment.USETYPESS",
                Type);
        startActivity(intent);
    }

    /**
     * Lets the user take a new photo or pick one from the gallery; both paths end in
     * onActivityResult, which forwards the image path to AlbumItemAty.
     */
    private void showUploadAnswerCardDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_select_pic_source,
                null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        Button takePhotoBtn = (Button) dialogView
                .findViewById(R.id.takePhotoBtn);
        Button galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The Uri is made before launch and kept in a field, because the result for a
                // capture with EXTRA_OUTPUT is read through that field, not through the returned
                // Intent.
                requireUploadCardPicUri = PictureEntityBase
                        .CreatePicUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        requireUploadCardPicUri);
                startActivityForResult(intent,
                        LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE);
                dialog.cancel();
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(
                        Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(
                        photoPickerIntent,
                        LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A camera result passes the path of the Uri made at launch, with answer-card type 1 and
        // the class id.
        if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, AlbumItemAty.class);
            intent.putExtra("com.fensanix.PhotoUri", requireUploadCardPicUri.getPath());
            intent.putExtra("com.fensanix.AnswercardType", 1);
            intent.putExtra("com.fensanix.ClassAutoId", class_AutoId);
            startActivity(intent);

        }
        // A gallery result is resolved to a file path through MediaStore; when that fails, the raw
        // Uri's path is passed instead.
        if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY
                && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            File picFile = convertGalleryPicUriToFile(selectedImage);
            if (picFile != null) {
                // Parsing an absolute path and taking getPath gives back the same path, for
                // example "/sdcard/a.jpg" stays "/sdcard/a.jpg".
                Uri tempUri = Uri.parse(picFile.getAbsolutePath());
                Intent intent = new Intent(this, AlbumItemAty.class);
                intent.putExtra("com.fensanix.PhotoUri", tempUri.getPath());
                intent.putExtra("com.fensanix.AnswercardType", 1);
                intent.putExtra("com.fensanix.ClassAutoId", class_AutoId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AlbumItemAty.class);
                intent.putExtra("com.fensanix.PhotoUri", selectedImage.getPath());
                intent.putExtra("com.fensanix.AnswercardType", 1);
                intent.putExtra("com.fensanix.ClassAutoId", class_AutoId);
                startActivity(intent);
            }

        }

    }
    
    /**
     * This returns null when the query gives no cursor, no DATA column, no row or no path. Only
     * the first row is read. The cursor is closed before the File is built.
     */
    private File convertGalleryPicUriToFile(Uri imgUri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(imgUri, projection, null,
                null, null);
        File file = null;
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            String s = null;
            if (column_index >= 0 && cursor.moveToFirst())
                s = cursor.getString(column_index);
            cursor.close();
            if (s != null)
                file = new File(s);
        }
        return file;
    }
    
    /**
     * Reuses the export layout with relabelled buttons, so the same two-choice dialog here adds to
     * the collection instead of exporting.
     */
    public void showAddToQuestionPaperMethodDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_export_questions_type,
                null);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        Button exportAllBtn = (Button) dialogView
                .findViewById(R.id.exportAllBtn);
        Button exportSelectedbtn = (Button) dialogView
                .findViewById(R.id.exportSelectedbtn);
        exportAllBtn.setText("添加全部");
        exportSelectedbtn.setText("添加已选");

        exportAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToQuestionPaperAll();
                dialog.cancel();
            }
        });
        
        exportSelectedbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToQuestionPaperSelected();
                dialog.cancel();
            }
        });
        
        dialog.show();
    }
	//将所有错题（包括未选中的和已选中的）加入个人练习册
	private void AddToQuestionPaperAll()
    {

	ServiceApi s1Api = new ServiceApi();
	// Type 2 with no id list is the whole-set add. The list is reloaded from page 1 once the call
	// succeeds.
	s1Api.AddToQuestionPaper(token,2,null,null,0,new IServiceCompletedListener() {

		@Override
		public void OnServiceSuccessCompleted(Result result) {
			if (result.ResultCode != 0) {
				showToastMessage(result.Message);
				return;
			}
			showToastMessage("添加成功 ");
        	// After a successful add the list reloads from page 1 with the same filter, replacing
        	// the adapter.
        	pageNoCount=1;
    		condition.anew=1;
    		condition.pageNo=1;
			retrieveRecordList(false);		
            }

            @Override
            public void OnServiceFailed(int statusCode) {
                showToastMessage("服务异常" + statusCode);
            }
        });
    }
	
	/**
	 * Adds only the records ticked in the current adapter, sending type 0 with the list of ids; an
	 * empty list or no selection only shows a toast.
	 */
	private void AddToQuestionPaperSelected()
    {
    	if (this.recordListView.getCount()==0)
        {
            showToastMessage("暂无记录");
        }
        else
        {
            // The adapter here is the ClassRecordListAdapter that retrieveRecordList installs; its
            // selection is what gets sent.
            ClassRecordListAdapter recordListAdapter = (ClassRecordListAdapter)this.recordListView.getAdapter();
            List<Long> selectedQnoList = recordListAdapter.getSelectedQuestionIdList();
            if (selectedQnoList.size()>0)
            {
        	 ServiceApi s1Api = new ServiceApi();
        	 s1Api.AddToQuestionPaper(token,0,null,selectedQnoList,0,new IServiceCompletedListener() {

     			@Override
     			public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode != 0) {
						showToastMessage(result.Message);
						return;
					}
					showToastMessage("添加成功 ");
                	pageNoCount=1;
            		condition.anew=1;
            		condition.pageNo=1;
					retrieveRecordList(false);
                    }

                    @Override
                    public void OnServiceFailed(int statusCode) {
                        showToastMessage("服务异常" + statusCode);
                    }
                });
        												
            }
            else
            {
                showToastMessage("请先选择若干试题记录");
            }
        }
    }

	/**
	 * At question level the user chooses all or selected records; at training or book level the
	 * selected statistic rows are exported at once.
	 */
	public void showExportQuestionsMethodDialog() {
		// 按题目导出
		if(orgPosition==0)
		{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.view_export_questions_type,
				null);

		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();

		Button exportAllBtn = (Button) dialogView
				.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView
				.findViewById(R.id.exportSelectedbtn);

		exportAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportAllQuestions();
				dialog.cancel();
			}
		});
		exportSelectedbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportSelectedQuestions();
				dialog.cancel();
			}
		});
		dialog.show();
		}
		//按训练或书籍导出
		else
		{
			exportStatisticQuestionPractiseDoc();
		}
	}

	// 导出生成个人练习册
	public void exportStatisticQuestionPractiseDoc() {
		if (this.recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
		} else {
			ClassRecordListAdapter recordListAdapter = (ClassRecordListAdapter) this.recordListView
					.getAdapter();
			List<Long> selectedQnoList = recordListAdapter
					.getSelectedStatisticQuestionIdList();
			if (selectedQnoList.size() > 0) {
				// The progress dialog is cancelled in each reply and failure branch below.
				final ProgressDialog dialog = ProgressDialog.show(this, null,
						"正在生成个人练习册", true);

				ServiceApi sApi = new ServiceApi();
				sApi.GenerateStatisticQuestionPractiseDoc(token,
						selectedQnoList,orgPosition,0, new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {

									File f = new File(result.Message);
									showOpenPPDocDialog(f);
									dialog.cancel();
								} else {
									showToastMessage(result.Message);
									dialog.cancel();
								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								showToastMessage("服务异常" + statusCode);
								dialog.cancel();
							}
						});

			} else {
				showToastMessage("请先选择若干试题记录");
			}
		}
	}

    /**
     * Requests a document for the whole set (type 2) with no selection check; the reply path is
     * handled the same way as in the other exports.
     */
    public void exportAllQuestions() {
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				"正在生成个人练习册", true);

		ServiceApi sApi = new ServiceApi();
		sApi.GeneratePersonalPractiseDoc(token, 2,
				new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {

							File f = new File(result.Message);
							showOpenPPDocDialog(f);
							dialog.cancel();
						} else {
							showToastMessage(result.Message);
							dialog.cancel();
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
						dialog.cancel();
					}
				});
    }

    /**
     * Same as exportSelectedQuestions' sibling for statistics, but it reads the per-question
     * selection and calls the id-list form of GeneratePersonalPractiseDoc.
     */
    public void exportSelectedQuestions() {
    	if (this.recordListView.getCount()==0)
        {
            showToastMessage("暂无记录");
        }
        else
        {
            ClassRecordListAdapter recordListAdapter = (ClassRecordListAdapter)this.recordListView.getAdapter();
            List<Long> selectedQnoList = recordListAdapter.getSelectedQuestionIdList();
            if (selectedQnoList.size()>0)
            {
                final ProgressDialog dialog = ProgressDialog.show(this, null, "正在生成个人练习册", true);

                ServiceApi sApi = new ServiceApi();
                sApi.GeneratePersonalPractiseDoc(token,
                                selectedQnoList,
                        new IServiceCompletedListener() {

                            @Override
                            public void OnServiceSuccessCompleted(Result result) {
                                if (result.ResultCode == 0)
                                {

                                    File f = new File(result.Message);
                                    showOpenPPDocDialog(f);
                                    dialog.cancel();
                                }
                                else
                                {
                                    showToastMessage(result.Message);
                                    dialog.cancel();
                                }
                            }

                            @Override
                            public void OnServiceFailed(int statusCode) {
                                showToastMessage("服务异常" + statusCode);
                                dialog.cancel();
                            }
                        });
            }
            else
            {
                showToastMessage("请先选择若干试题记录");
            }
        }
    }

	// 刷新班级记录列表
	private void retrieveRecordList(final boolean filter) {
		RefreshView.setText("正在刷新…");
        RefreshView.setVisibility(View.VISIBLE);
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在刷新...",
				true);

		ServiceApi sApi = new ServiceApi();
		sApi.QueryClassRecordList(token, class_AutoId,
				condition,sort,markNumberArray,RecordCount,StudentCount, new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {

						if (result.ResultCode == 0) {
							ClassRecordListResult temp = (ClassRecordListResult) result;
							if (temp.ClassRecordList.length > 0) {
								hideNoRecordView();
								// A new adapter per full load drops the old rows and selections;
								// later pages are appended to this one.
								rAdapter=new ClassRecordListAdapter(ClassRecordListActivity.this, R.layout.class_record_list_item);
								rAdapter.setOrgType(condition.orgType);
								rAdapter.addAll(temp.ClassRecordList);
				                recordListView.setAdapter(rAdapter);
				                // Moves past page 1 so the next scroll load asks for page 2.
				                pageNoCount++;
							} 
							else
							{
								// With no rows the list is only hidden; its old adapter stays in
								// place.
								showNoRecordView();
							}
							if(filter)
							{
                            	 // A null name saves the filter just applied; on success the saved
                            	 // list is fetched again without reloading records.
                            	 AddScreenConditionService(null);
							}
						} else {

							showToastMessage(result.Message);

						}
						RefreshView.setVisibility(View.GONE);
						dialog.cancel();
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
						RefreshView.setVisibility(View.GONE);
						dialog.cancel();
					}
				});
	}

	/**
	 * Opens the file through any app that handles ACTION_VIEW for the type looked up from the
	 * extension, under request code 10.
	 */
	private void tryOpenWordFile(File f) {
		String extension = ".docx";
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), mime);

		startActivityForResult(intent, 10);

	}

	/**
	 * Uses the fixed type application/pdf; when no app can view it, the exception becomes a toast
	 * instead of a crash.
	 */
	private void tryOpenPdfFile(File f) {
		String extension = ".pdf";
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extension);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/pdf");

		try {
			startActivityForResult(intent, 11);
		} catch (ActivityNotFoundException e) {
			showToastMessage("没有可以打开PDF文件的应用");
		}
	}

	/**
	 * Asks before opening a generated document; yes opens it as PDF and no just closes the dialog.
	 */
	private void showOpenPPDocDialog(final File f) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("个人练习册生成完毕，是否打开？");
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

	
	// 显示筛选条件Dialog
	private void showFilterDialog() {
	
		// Builds the filter dialog from the current fields so it reopens as last applied. Spinner
		// and template choices write into the fields, and into sort, as soon as they are made,
		// while condition changes only on OK.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.view_filter, null);
	 
		final Spinner timeSpinner = (Spinner) dialogView
				.findViewById(R.id.time_spinner);
		
		final LinearLayout timeCustom = (LinearLayout) dialogView
				.findViewById(R.id.timeCustomView);
		final EditText beginTime = (EditText) dialogView
				.findViewById(R.id.beginTime);
		final LinearLayout timeView=(LinearLayout)dialogView.findViewById(R.id.timeView);
		final LinearLayout importantView=(LinearLayout)dialogView.findViewById(R.id.importantView);
		final LinearLayout layout=(LinearLayout)dialogView.findViewById(R.id.bookNameView);
		final LinearLayout trainView=(LinearLayout)dialogView.findViewById(R.id.trainView);
		final LinearLayout orgView=(LinearLayout)dialogView.findViewById(R.id.orgView);
		final LinearLayout markNumberView=(LinearLayout)dialogView.findViewById(R.id.markNumberView);
		final LinearLayout studentCountView=(LinearLayout)dialogView.findViewById(R.id.studentCountView);
		final EditText markNumber=(EditText)dialogView.findViewById(R.id.markNumber);
		final EditText studentCount=(EditText)dialogView.findViewById(R.id.studentCount);
		final View divider_view = dialogView.findViewById(R.id.divider_view);
		final Button questionBtn=(Button)dialogView.findViewById(R.id.questionBtn) ;
	    final Button trainBtn=(Button)dialogView.findViewById(R.id.trainBtn) ;
	    final Button practiseBtn=(Button)dialogView.findViewById(R.id.practiseBtn) ;
	    
	    
	    // The button for the current level gets white text on blue, and the other two get black
	    // text with no background.
	    if(orgPosition==0)
		{
	    	questionBtn.setTextColor(Color.WHITE);
	    	trainBtn.setTextColor(Color.BLACK) ;
	    	practiseBtn.setTextColor(Color.BLACK) ;
	    	questionBtn.setBackgroundResource(R.color.blue);
	    	trainBtn.setBackgroundDrawable(null);
	    	practiseBtn.setBackgroundDrawable(null);
		}
		
	    if(orgPosition==1)
	    {
	    	
	    	questionBtn.setTextColor(Color.BLACK);
	    	trainBtn.setTextColor(Color.WHITE) ;
	    	practiseBtn.setTextColor(Color.BLACK) ;
	    	questionBtn.setBackgroundDrawable(null);
	    	trainBtn.setBackgroundResource(R.color.blue);
	    	practiseBtn.setBackgroundDrawable(null);
	    }
	    
	    if(orgPosition==2)
	    {
	    	questionBtn.setTextColor(Color.BLACK);
	    	trainBtn.setTextColor(Color.BLACK) ;
	    	practiseBtn.setTextColor(Color.WHITE) ;
	    	questionBtn.setBackgroundDrawable(null);
	    	trainBtn.setBackgroundDrawable(null);
	    	practiseBtn.setBackgroundResource(R.color.blue);
	    }
	    
	    // These level buttons change only orgPosition, orgName and the highlight;
	    // condition.orgType follows on OK.
	    questionBtn.setOnClickListener(new View.OnClickListener() {
			

             @Override
             public void onClick(View arg0) {
             	orgName="习题";
             	orgPosition=0;
   
             	questionBtn.setTextColor(Color.WHITE);
		    	trainBtn.setTextColor(Color.BLACK) ;
		    	practiseBtn.setTextColor(Color.BLACK) ;
    	    	questionBtn.setBackgroundResource(R.color.blue);
    	    	trainBtn.setBackgroundDrawable(null);
    	    	practiseBtn.setBackgroundDrawable(null);
    	    	trainView.setVisibility(View.VISIBLE);
             	
             }
        });
	    trainBtn.setOnClickListener(new View.OnClickListener() {
			
	            @Override
	            public void onClick(View arg0) {
            	orgName="章节";
            	orgPosition=1;
  
            	questionBtn.setTextColor(Color.BLACK);
		    	trainBtn.setTextColor(Color.WHITE) ;
		    	practiseBtn.setTextColor(Color.BLACK) ;
                questionBtn.setBackgroundDrawable(null);
    	    	trainBtn.setBackgroundResource(R.color.blue);
    	    	practiseBtn.setBackgroundDrawable(null);
            	trainView.setVisibility(View.VISIBLE);

	            }
	       });
	    
	    practiseBtn.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View arg0) {
            	orgName="书籍";	
             	orgPosition=2;

            	questionBtn.setTextColor(Color.BLACK);
		    	trainBtn.setTextColor(Color.BLACK) ;
		    	practiseBtn.setTextColor(Color.WHITE) ;
                questionBtn.setBackgroundDrawable(null);
    	    	trainBtn.setBackgroundDrawable(null);
    	    	practiseBtn.setBackgroundResource(R.color.blue);
            	// Book level uses no training number (trainNo is set to 0 on OK), so the training
            	// picker is hidden.
            	trainView.setVisibility(View.GONE);

            }
       });
	    
        	 // Level, training, mark-count and student-count sections are shown, and the time and
        	 // importance sections are hidden, whatever level is current.
        	 orgView.setVisibility(View.VISIBLE);
         	 divider_view.setVisibility(View.VISIBLE);
        	 trainView.setVisibility(View.VISIBLE);
        	 markNumberView.setVisibility(View.VISIBLE);
        	 studentCountView.setVisibility(View.VISIBLE);
        	 timeView.setVisibility(View.GONE);
        	 importantView.setVisibility(View.GONE);
         
		beginTime.setText(beginTimeString);
		beginTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The picker opens on today's date each time the field gains focus, regardless
                    // of the text already in it.
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(ClassRecordListActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker dp,
                                                      int year, int mounth, int day) {
                                    // DatePicker months count from 0, hence the +1; month index 2
                                    // with day 5 is written as "3-5" after the year, without zero
                                    // padding.
                                    beginTime.setText(new StringBuilder()
                                            .append(year).append("-")
                                            .append(mounth + 1).append("-")
                                            .append(day));

                                }
                            }, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        final EditText endTime = (EditText) dialogView
                .findViewById(R.id.endTime);
        endTime.setText(endTimeString);
        endTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(ClassRecordListActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker dp,
                                                      int year, int mounth, int day) {
                                    endTime.setText(new StringBuilder()
                                            .append(year).append("-")
                                            .append(mounth + 1).append("-")
                                            .append(day));

                                }
                            }, c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });		
		
		ArrayAdapter<String> dbFileAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, timeFilters);
		dbFileAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定 Adapter到控件
		timeSpinner.setAdapter(dbFileAdapter);
		// Passing true to setSelection animates the jump to the saved choice.
		timeSpinner.setSelection(timePosition, true);// 默认选中当前位置
		// Only choice 3, the custom range, shows the begin and end date fields.
		if (timePosition == 3) {
			timeCustom.setVisibility(View.VISIBLE);
		}

		timeSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						// Each choice hides or shows the custom range and stores its index, which
						// OK checks.
						if (pos == 0) {// 全部
							timeCustom.setVisibility(View.GONE);
							timePosition = 0;

						}
						if (pos == 1) {// 最近一周
							timeCustom.setVisibility(View.GONE);
							timePosition = 1;
						}
						if (pos == 2) {// 最近一月
							timeCustom.setVisibility(View.GONE);
							timePosition = 2;
						}
						if (pos == 3) {
							timeCustom.setVisibility(View.VISIBLE);
							timePosition = 3;

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		ArrayAdapter<String> dbImpAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, impFilters);
		dbImpAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner minImp = (Spinner) dialogView.findViewById(R.id.minImp);
		minImp.setAdapter(dbImpAdapter);
		minImp.setSelection(minPosition, true);// 默认选中当前位置
		minImp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// min keeps the chosen label ("1" to "10"), which OK parses into condition.minImp.
				min = impFilters[pos];
				minPosition = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});	
		
		
		ArrayAdapter<String> dbsortBasisAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sortBasisFilters);
		dbsortBasisAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定 Adapter到控件
		final Spinner sortBasis = (Spinner) dialogView.findViewById(R.id.sortBasis_spinner);
		sortBasis.setAdapter(dbsortBasisAdapter);
		sortBasis.setSelection(sortBasisPosition, true);// 默认选中当前位置
		sortBasis
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Each reason sorts with sortEle 2 and its own bit as reasonValue, the
						// same bits used in condition.reason; training number is sortEle 3 with
						// reasonValue 0.
						if (pos == 0) {//错题
							sort.sortEle = 2;
							sort.reasonValue = 8;
							sortBasisPosition=pos;

						}
						if (pos == 1) {//难点
							sort.sortEle = 2;
							sort.reasonValue = 4;
							sortBasisPosition=pos;
						}
						if (pos == 2) {//重点
							sort.sortEle = 2;
							sort.reasonValue = 2;	
							sortBasisPosition=pos;
						}
						if (pos == 3) {//点赞
							sort.sortEle = 2;
							sort.reasonValue = 32;
							sortBasisPosition=pos;
						}
						if (pos == 4) {//印错
							sort.sortEle = 2;
							sort.reasonValue = 16;
							sortBasisPosition=pos;
						}
						if (pos == 5) {//其他
							sort.sortEle = 2;
							sort.reasonValue = 1;
							sortBasisPosition=pos;
						}
						if (pos == 6) {//训练号排序
							sort.sortEle = 3;
							sort.reasonValue = 0;
							sortBasisPosition=pos;
						}

					}
				    					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}

				});		
		
	
		ArrayAdapter<String> dborderAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, orderFilters);
		dborderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 绑定 Adapter到控件
		final Spinner order = (Spinner) dialogView.findViewById(R.id.order_spinner);
		order.setAdapter(dborderAdapter);
		order.setSelection(orderPosition, true);// 默认选中当前位置
		order.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				    // The position is the sort direction itself: 0 ascending, 1 descending.
				    sort.descended=pos;//0 正序		1倒序	
				    orderPosition=pos;
				
						

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});		
		
		final CheckBox good_problem = (CheckBox) dialogView.findViewById(R.id.good_problem);
		final CheckBox poor_problem = (CheckBox) dialogView.findViewById(R.id.poor_problem);
		final CheckBox select_ee = (CheckBox) dialogView.findViewById(R.id.select_ee);
		final CheckBox select_diff = (CheckBox) dialogView.findViewById(R.id.select_diff);
		final CheckBox select_key = (CheckBox) dialogView.findViewById(R.id.select_key);
		final CheckBox select_other = (CheckBox) dialogView.findViewById(R.id.select_other);

		// The six boxes start from the flags saved at the last OK or template choice.
		if(isGOOD==1)
		 {
			 good_problem.setChecked(true);
		 }else {
			 good_problem.setChecked(false);
			 
		 }
		if(isPOOR==1)
		 {
			 poor_problem.setChecked(true);
		 }else {
			 poor_problem.setChecked(false);
			 
		 }
		if(isEE==1)
		 {
			 select_ee.setChecked(true);
		 }else {
			 select_ee.setChecked(false);
			 
		 }
		if(isDIFF==1)
		 {
			 select_diff.setChecked(true);
		 }else {
			 select_diff.setChecked(false);
			 
		 }
		if(isKEY==1)
		 {
			 select_key.setChecked(true);
		 }else {
			 select_key.setChecked(false);
			 
		 }
		if(isOTHER==1)
		 {
			 select_other.setChecked(true);
		 }else {
			 select_other.setChecked(false);
			 
		 }

        final TextView qNo_first = (TextView) dialogView.findViewById(R.id.qNo_first);

        // A custom training-number picker; both of its inner controls are set to full width so
        // they fill the row.
        final QuesCardChsEditText trainSpinner = (QuesCardChsEditText) dialogView
                .findViewById(R.id.train_spinner);
        trainSpinner.setGreyBorder();
        
        trainSpinner.textControl.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        trainSpinner.spinnerControl.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final CheckBox box = (CheckBox) dialogView.findViewById(R.id.addScreenConditionsView);
        final LinearLayout screenTemplateView = (LinearLayout) dialogView.findViewById(R.id.screenTemplateView);
        final LinearLayout scTemplateNameView = (LinearLayout) dialogView.findViewById(R.id.scTemplateNameView);
        final Spinner screenTemplate_spinner = (Spinner) dialogView.findViewById(R.id.screenTemplate_spinner);
        final EditText text = (EditText) dialogView.findViewById(R.id.scTemplateNameTxt);

        // The template spinner lists the labels in ScreenConditionName, which after
        // RetrieveScreenConditionsListForArray are book names; its positions match
        // ScreenConditionList because both arrays come from the same reply in the same order.
        screenTemplateView.setVisibility(View.VISIBLE);

        ArrayAdapter<String> dbScreenTempAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ScreenConditionName);
        dbScreenTempAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        screenTemplate_spinner.setAdapter(dbScreenTempAdapter);
        screenTemplate_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Choosing a template copies its level, book, training range, reason boxes and
                // sort into the fields and widgets; sort is written at once, and condition waits
                // for OK.
                SCNamePosition = pos;
                scTemplateNameView.setVisibility(View.GONE);
                screenCondition = screenConditionsResult.ScreenConditionList[pos];

                orgPosition = screenCondition.condition.orgType;
	    	     if(orgPosition==0)
	    		{
	    	    	questionBtn.setTextColor(Color.WHITE);
	    	    	trainBtn.setTextColor(Color.BLACK) ;
	    	    	practiseBtn.setTextColor(Color.BLACK) ;
	    	    	questionBtn.setBackgroundResource(R.color.blue);
	    	    	trainBtn.setBackgroundDrawable(null);
	    	    	practiseBtn.setBackgroundDrawable(null);
	    		}
	    		
	    	    if(orgPosition==1)
	    	    {
	    	    	
	    	    	questionBtn.setTextColor(Color.BLACK);
	    	    	trainBtn.setTextColor(Color.WHITE) ;
	    	    	practiseBtn.setTextColor(Color.BLACK) ;
	    	    	questionBtn.setBackgroundDrawable(null);
	    	    	trainBtn.setBackgroundResource(R.color.blue);
	    	    	practiseBtn.setBackgroundDrawable(null);
	    	    }
	    	    
	    	    if(orgPosition==2)
	    	    {
	    	    	questionBtn.setTextColor(Color.BLACK);
	    	    	trainBtn.setTextColor(Color.BLACK) ;
	    	    	practiseBtn.setTextColor(Color.WHITE) ;
	    	    	questionBtn.setBackgroundDrawable(null);
	    	    	trainBtn.setBackgroundDrawable(null);
	    	    	practiseBtn.setBackgroundResource(R.color.blue);
	    	    }
                bookId = screenCondition.condition.bookId;
				bookName = screenCondition.RelatedBookName;
				
				// Type other than 1 gives a list of "全部" then 1 to max, so a max of 12 gives 13
				// entries with index 0 meaning all; type 1 sets a maximum value instead. Only the
				// first entry of each related list is read.
				if (screenCondition.RelatedQNumTypeList[0] != 1) {
					// 数字转汉字
					trainSpinner.EnableChsMode();
					// 创建数组
					String[] NumArray = new String[screenCondition.RelatedQNumMaxList[0] + 1];
					NumArray[0] = "全部";
					for (int j = 1; j < NumArray.length; j++) {
						NumArray[j] = String.valueOf(j);
					}
					trainSpinner.SetCustomAdapter(NumArray);
				} else {
					trainSpinner.EnableChsMode();
					trainSpinner
							.SetMaxValue(screenCondition.RelatedQNumMaxList[0]);
				}
				qNo_first.setText(screenCondition.RelatedQNumNameList[0] + ": ");
				
                // Each reason bit ticks its box; for example reason 12 is 8 plus 4, so wrong and
                // difficult are ticked and the other four are cleared.
                if ((screenCondition.condition.reason & 32) == 32) {// 点赞
                	isGOOD=1;	
                	good_problem.setChecked(true);
                }else{
                	isGOOD=0;	
                	good_problem.setChecked(false);
                }
                
                if ((screenCondition.condition.reason & 16) == 16) {// 印错
                	isPOOR=1;
                	poor_problem.setChecked(true);
                }else {
                	isPOOR=0;
                	poor_problem.setChecked(false);
                }
                
                if ((screenCondition.condition.reason & 8) == 8) {// 错题
                	isEE=1;
                	select_ee.setChecked(true);	
                }else {
                	isEE=0;
                	select_ee.setChecked(false);
                }
                
                if ((screenCondition.condition.reason & 4) == 4) {// 难点
                	isDIFF=1;
                	select_diff.setChecked(true);
                }else {
                	isDIFF=0;
                	select_diff.setChecked(false);
                }
                
                if ((screenCondition.condition.reason & 2) == 2) {// 重点
                	isKEY=1;
                	select_key.setChecked(true);
                }else {
                	isKEY=0;
                	select_key.setChecked(false);
                }
                
                if ((screenCondition.condition.reason & 1) == 1) {// 其他
                	isOTHER=1;
                	select_other.setChecked(true);
                }else {
                	isOTHER=0;
                	select_other.setChecked(false);
                }
                
                // These two fields get the strings typed at the last OK, not values from the
                // template.
                markNumber.setText(markNumberString);
                //studentCount
                studentCount.setText(StudentCountString);

				// sortEle is copied as is, and reasonValue picks the sort spinner position; a
				// value that none of these cases match leaves the previous reasonValue and
				// position.
				sort.sortEle = screenCondition.sort.sortEle;
                if (screenCondition.sort.reasonValue == 8) {// 错题
                    sort.reasonValue=8;
                	sortBasisPosition=0;
                	sortBasis.setSelection(sortBasisPosition,true);
                }
                
                if (screenCondition.sort.reasonValue == 4) {// 难点
                    sort.reasonValue=4;
                	sortBasisPosition=1;
                	sortBasis.setSelection(sortBasisPosition,true);
                }
                
                if (screenCondition.sort.reasonValue == 2) {// 重点
                    sort.reasonValue=2;
                	sortBasisPosition=2;
                	sortBasis.setSelection(sortBasisPosition,true);
                }
                
                
                if (screenCondition.sort.reasonValue == 32) {// 点赞
                    sort.reasonValue=32;
                	sortBasisPosition=3;
                	sortBasis.setSelection(sortBasisPosition,true);
                }
                
                if (screenCondition.sort.reasonValue == 16) {// 印错
                    sort.reasonValue=16;
                	sortBasisPosition=4;
                	sortBasis.setSelection(sortBasisPosition,true);
                }
                
                if (screenCondition.sort.reasonValue == 1) {// 其他
                    sort.reasonValue=1;
                	sortBasisPosition=5;
                	sortBasis.setSelection(sortBasisPosition,true);
                }
                
                if (screenCondition.sort.reasonValue == 0) {// 训练号
                    sort.reasonValue=0;
                	sortBasisPosition=6;
                	sortBasis.setSelection(sortBasisPosition,true);
                }
                
                // The template's direction goes into both the field and sort, then into the order
                // spinner.
                orderPosition = screenCondition.sort.descended;
                sort.descended = orderPosition;
                order.setSelection(orderPosition, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Preselects the last chosen template, which reFreshClassRecords resets to the first one.
        screenTemplate_spinner.setSelection(SCNamePosition, true);
        
        builder.setView(dialogView);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							// Only the "全部" time choice applies the filter; with any other time
							// choice OK closes the dialog without changing condition or reloading.
							if (timePosition == 0) {

								int genReason = 0;
								int count=0;
								
								// An empty field keeps the previous student count; text that is
								// not a number makes Integer.parseInt throw NumberFormatException.
								StudentCountString = studentCount.getText().toString();
								if (StudentCountString.length()>0)
								{
									StudentCount=Integer.parseInt(StudentCountString);
								}
								
								// An empty mark-count field gives count 0, which becomes
								// RecordCount and fills the slot of every checked reason.
								markNumberString = markNumber.getText().toString();
								if (markNumberString.length()>0)
								{
								count=Integer.parseInt(markNumberString);
								}
								RecordCount=count;
								// Ticked boxes add their bits into genReason and put count into
								// their slot; for example wrong and difficult with count 2 give
								// reason 12 and markNumberArray [0,0,2,2,0,0].
								if (good_problem.isChecked()) {
									genReason += 32;
									isGOOD=1;
									markNumberArray[5]=count;
								}else{
									isGOOD=0;
									markNumberArray[5]=0;
								}
								if (poor_problem.isChecked()) {
									genReason += 16;
									isPOOR=1;
									markNumberArray[4]=count;
								}else {
									isPOOR=0;
									markNumberArray[4]=0;
								}
								if (select_ee.isChecked()) {
									genReason += 8;
									isEE=1;
									markNumberArray[3]=count;
								}else {
									isEE=0;
									markNumberArray[3]=0;
								}
								if (select_diff.isChecked()) {
									genReason += 4;
									isDIFF=1;
									markNumberArray[2]=count;
								}else {
									isDIFF=0;
									markNumberArray[2]=0;
								}
								if (select_key.isChecked()) {
									genReason += 2;
									isKEY=1;
									markNumberArray[1]=count;
								}else {
									isKEY=0;
									markNumberArray[1]=0;
								}
								if (select_other.isChecked()) {
									genReason += 1;
									isOTHER=1;
									markNumberArray[0]=count;
								}else {
									isOTHER=0;
									markNumberArray[0]=0;
								}
								// Applying a filter restarts paging, clears any date bounds, and
								// copies the level, book and importance range into condition.
								pageNoCount=1;
								condition.anew=1;
								condition.pageNo=1;
								condition.countPerPage=countPerPage;
								condition.beginTime=null;
								condition.endTime=null;
								condition.reason=genReason;
						        condition.minImp = Integer.parseInt(min);
						        condition.maxImp = Integer.parseInt(max);
						        condition.bookId=bookId;
						        condition.orgType=orgPosition;
                                //只有习题和训练才需要归属
						        if (orgPosition==0||orgPosition==1)
						        {
						          condition.trainNo=trainSpinner.GetValue();
						        }
						        if (orgPosition==2)//书籍
						        {
						          condition.trainNo=0;
						        }
						        //习题宝库
						        if(orgPosition==0)
						        {
						          // The add-to-collection item follows the new level: shown at
						          // question level, hidden at the other two.
						          mMenu.findItem(R.id.addToPersonalCollection).setVisible(true);
						          mMenu.findItem(R.id.addToPersonalCollection).setEnabled(true);
						        }
						        //训练和书籍统计
						    	if(orgPosition==1||orgPosition==2)
								{
								 mMenu.findItem(R.id.addToPersonalCollection).setVisible(false);
								 mMenu.findItem(R.id.addToPersonalCollection).setEnabled(false);
								}
						        // The button shows the chosen book name, then a reload with filter
						        // true also saves this condition as an entry.
						        filterBtn.setText(bookName);
								retrieveRecordList(true);
	

							}

	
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
	
    /**
     * Asks for a name and saves the current condition under it; an empty name is passed through as
     * typed.
     */
    private void AddScreenConditions() {

        final EditText nameView = new EditText(this);
        nameView.setHint("名称");
        new AlertDialog.Builder(this).setTitle("筛选条件命名").setView(nameView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString();
                        AddScreenConditionService(name);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Saves condition, sort and markNumberArray as a filter entry for this class; on success the
     * entry list is fetched again with first false, which refreshes the labels without reloading
     * records.
     */
    private void AddScreenConditionService(String name) {
        ServiceApi sApi = new ServiceApi();
        sApi.AddScreenConditions(token, class_AutoId, name, condition,
                sort, markNumberArray, new IServiceCompletedListener() {

                    @Override
                    public void OnServiceSuccessCompleted(Result result) {
                        if (result.ResultCode == 0) {
                            RetrieveScreenConditionsListForArray(false);
                        } else {
                            showToastMessage(result.Message);
                        }
                    }

                    @Override
                    public void OnServiceFailed(int statusCode) {
                        showToastMessage("服务异常" + statusCode);
                    }
                });
    }

    /**
     * Lets the user pick a saved entry by name; the spinner is filled when the entry list arrives,
     * which may be after the dialog is shown.
     */
    private void showScreenConditionListDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("筛选");

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_screen_conditions, null);
        ScreenConditionView = (TextView) dialogView.findViewById(R.id.ScreenConditionName);
        ScreenConditionSpinner = (Spinner) dialogView.findViewById(R.id.screen_Condition_spinner);

        RetrieveScreenConditionsList();

        ScreenConditionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // screenCondition stays null until a selection fires, and OK does nothing while it
                // is null.
                screenCondition = screenConditionsResult.ScreenConditionList[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        builder.setView(dialogView);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (screenCondition != null) {
                    pageNoCount = 1;
                    // The saved entry's own condition supplies pageNo and anew for this reload,
                    // while pageNoCount restarts at 1.
                    useSavedCondition(screenCondition);
                    markNumberArray = screenCondition.markNumberArray;
                    retrieveRecordList(true);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the picker spinner with entry names; it also overwrites screenConditionsResult and
     * ScreenConditionName, which the filter dialog reads.
     */
    private void RetrieveScreenConditionsList() {

        ServiceApi sApi = new ServiceApi();
        sApi.RetrieveScreenConditionsList(token, class_AutoId,
                new IServiceCompletedListener() {
                    @Override
                    public void OnServiceSuccessCompleted(Result result) {
                        if (result.ResultCode == 0) {
                            screenConditionsResult = (ScreenConditionsResult) result;
                            if (screenConditionsResult.ScreenConditionList.length > 0) {

                                ScreenConditionName = new String[screenConditionsResult.ScreenConditionList.length];
                                for (int i = 0; i < ScreenConditionName.length; i++) {
                                    ScreenConditionName[i] = screenConditionsResult.ScreenConditionList[i].name;
                                }
                                ArrayAdapter<String> dbPaperTempAdapter = new ArrayAdapter<String>(ClassRecordListActivity.this,
                                        android.R.layout.simple_spinner_item, ScreenConditionName);
                                dbPaperTempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // 绑定 Adapter到控件
                                ScreenConditionSpinner.setAdapter(dbPaperTempAdapter);

                            } else {
                                // With no entries the spinner is hidden and the label is greyed
                                // and replaced by a message.
                                ScreenConditionSpinner.setVisibility(View.GONE);
                                ScreenConditionView.setTextColor(Color.GRAY);
                                ScreenConditionView.setText("还没有保存的筛选条件！");
                            }
                        } else {
                            showToastMessage(result.Message);
                        }
                    }

                    @Override
                    public void OnServiceFailed(int statusCode) {
                        showToastMessage("服务异常" + statusCode);
                    }
                });
    }

    /**
     * SCNamePosition is the template spinner index; screenConditionsResult and ScreenConditionName
     * hold the reply of whichever entry fetch finished last, labelled by book name or entry name
     * depending on the fetch.
     */
    private int SCNamePosition;
    private ScreenConditionsResult screenConditionsResult;
    private String[] ScreenConditionName;
    /**
     * The entry last picked in a spinner, read back when a template or a saved entry is applied.
     */
    private ScreenCondition screenCondition;
    private Spinner ScreenConditionSpinner;
    private TextView ScreenConditionView;

    /**
     * condition and sort become copies of the saved entry's, so edits made to them afterwards
     * leave that entry as it was saved.
     */
    private void useSavedCondition(ScreenCondition saved) {
        Gson gson = new Gson();
        condition = gson.fromJson(gson.toJson(saved.condition), QueryRecordCondition.class);
        sort = gson.fromJson(gson.toJson(saved.sort), SortManner.class);
    }
	
	/**
	 * With first true, entry 0 is applied, its book name labels the filter button and the records
	 * are loaded; with first false only the cached entries and labels are refreshed.
	 */
	private void RetrieveScreenConditionsListForArray(final boolean first) {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveScreenConditionsList(token,class_AutoId,new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(
							Result result) {
						if (result.ResultCode == 0) {
							screenConditionsResult = (ScreenConditionsResult) result;
				            
							// Labels here are book names, unlike RetrieveScreenConditionsList,
							// which uses entry names.
							ScreenConditionName = new String[screenConditionsResult.ScreenConditionList.length];
							for (int i = 0; i < ScreenConditionName.length; i++) {
								ScreenConditionName[i] = screenConditionsResult.ScreenConditionList[i].RelatedBookName;
							}
							
							
							if(first){
								if (screenConditionsResult.ScreenConditionList.length > 0)
								{
									// Later edits to condition, from drill-down taps, leave
									// ScreenConditionList[0], which the template spinner reads back.
									useSavedCondition(screenConditionsResult.ScreenConditionList[0]);
									filterBtn.setText(ScreenConditionName[0]);
								
								// At question level the add-to-collection item is shown when the
								// menu already exists; otherwise onCreateOptionsMenu shows it.
								if (condition.orgType==0 && mMenu != null){
								   mMenu.findItem(R.id.addToPersonalCollection).setVisible(true);
								   mMenu.findItem(R.id.addToPersonalCollection).setEnabled(true);
								}
								retrieveRecordList(false);
				                }else{
					                // With no saved entry no records are requested, and the screen
					                // shows the empty message.
					                showNoRecordView();
				                }
							}

						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
	}

    /**
     * For students the list rows are the saved entries themselves, drawn by
     * ScreenConditionsAdapter, and tapping them does nothing.
     */
    private void RetrieveScreenConditionsListForStudent() {
        ServiceApi sApi = new ServiceApi();
        sApi.RetrieveScreenConditionsList(token, class_AutoId, new IServiceCompletedListener() {

            @Override
            public void OnServiceSuccessCompleted(Result result) {
                if (result.ResultCode == 0) {
                    screenConditionsResult = (ScreenConditionsResult) result;
                    if (screenConditionsResult.ScreenConditionList.length > 0) {
                        hideNoRecordView();
                        ScreenConditionsAdapter adapter = new ScreenConditionsAdapter(ClassRecordListActivity.this, R.layout.official_practise_list_item);
                        adapter.addAll(screenConditionsResult.ScreenConditionList);
                        recordListView.setAdapter(adapter);
                    } else {
                        showNoRecordView();
                    }
                } else {
                    showToastMessage(result.Message);
                }
            }

            @Override
            public void OnServiceFailed(int statusCode) {
                showToastMessage("服务异常" + statusCode);
            }
        });
    }

    /**
     * Hides the list rather than clearing it, so its adapter and rows stay until the next load.
     */
    private void showNoRecordView() {
        noRecordView.setVisibility(View.VISIBLE);
        recordListView.setVisibility(View.GONE);
    }

    /**
     * Shows the list again whenever a load brings rows.
     */
    private void hideNoRecordView() {
        noRecordView.setVisibility(View.GONE);
        recordListView.setVisibility(View.VISIBLE);
    }
}
