/*
 * Runs the main screen: a side drawer of buttons, a bottom radio tab bar, and one content frame
 * whose fragment is swapped by the navigateTo methods. Each navigateTo method replaces the
 * fragment in content_frame and stores a number in selectedViewIndex; callers then call
 * invalidateOptionsMenu so onCreateOptionsMenu rebuilds the action bar, menu items and tab bar for
 * that number. onCreate checks the saved token, trims the drawer for tokens containing
 * androiddemo_, and starts asynchronous ServiceApi requests whose callbacks set the badges, the
 * displayed name, the parseResult field and the first screen. Action bar items are forwarded to
 * the fragment for the current screen, while logout, version checks and the server address dialog
 * are handled here.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.adapter.ImageLoader;
import com.fensanix.entity.UserDetail;
import com.fensanix.fragment.FeedbackFragment;
import com.fensanix.fragment.HistoricCardPicsPragment;
import com.fensanix.fragment.MyDocumentFragment;
import com.fensanix.fragment.OfficialPractiseBookListFragment;
import com.fensanix.fragment.ParseResultFragment;
import com.fensanix.fragment.PersonalCollectionFragment;
import com.fensanix.fragment.PersonalInformationFragment;
import com.fensanix.fragment.PersonalPractiseListFragment;
import com.fensanix.fragment.PractiseBookListFragment;
import com.fensanix.fragment.WebBrowsingFragment;
import com.fensanix.service.AppUpgradeService;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.FeedBackResult;
import com.fensanix.service.HistoricCardPicsResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.UserDetailResult;
import com.fensanix.tool.CommonUtil;
import com.fensanix.view.RoundImageView;

/**
 * getToken, getRole, showToastMessage, writeUserOperationLog and the put and setAlias helpers are
 * not declared here, so they come from HyActivityBase or its ancestors.
 */
public class MainContentActivity extends HyActivityBase {
	public static final String CURRENT_USER = "COM.QASSIT.USER";
	/**
	 * Bundle key under which getParseResultFragment stores parseResult as the new fragment's
	 * argument.
	 */
	public static final String PARSE_RESULT = "COM.PARSE.RESULT";
	/**
	 * Intent extra read once in onCreate; when true, users whose Role is not 2 start on the card
	 * picture selection screen instead of the record list.
	 */
	public static final String RECORDCOUNT_ISNULL = "COM.QASSIT.RECORDCOUNTISNULL";
	public DrawerLayout mDrawerLayout;
	public LinearLayout leftDrawerLayout;
	/**
	 * Keeps the menu from the most recent onCreateOptionsMenu call; that method assigns it again
	 * on every rebuild.
	 */
	public Menu mMenu;
	/**
	 * Stays null until the HistoricCardPics and HistoricParseResult chain succeeds; the parse
	 * result tab reads it to decide whether it may open, and getParseResultFragment passes it to
	 * the new fragment.
	 */
	public CardPicParseResult parseResult;
	private ActionBar actionBar;
	private Bitmap userIconPic;
	/**
	 * Screen code set by each navigateTo method: 0 record list, 1 personal practise, 2 personal
	 * information, 3 class, 4 messages, 5 official practise books, 6 historic cards, 7 feedback, 8
	 * collection, 9 practise books, 10 and 11 web pages, 12 parse result, 13 card picture
	 * selection, 14 documents. It starts at 0, so the first menu build uses the record list
	 * branch.
	 */
	private int selectedViewIndex = 0;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always count as more than 2000 ms ago.
	 */
	private long exitTime = 0;
	private ClassFragment classFragment;
	private RecordListFragment recordListFragment;
	private PersonalInformationFragment personalInformationFragment;
	private PersonalPractiseListFragment personalPractiseFragment;
	private MessageFragment messageFragment;
	private RadioGroup TabMenu;
	private RoundImageView userIconView;
	private RoundImageView tipView;
	private RoundImageView tipViewForFB;
	private TextView userNickName;
	private String token;
	private String versionName;
	private long CurrentUserID;
	private UserDetail CurrentUser;
	private boolean RecordCountIsNull;
	private OfficialPractiseBookListFragment officialPractiseBookListFragment;
	private HistoricCardPicsPragment historicCardPicsPragment;
	private FeedbackFragment feedbackFragment;
	private PersonalCollectionFragment personalCollectionFragment;
	private PractiseBookListFragment practiseBookListFragment;
	private WebBrowsingFragment webBrowsingFragment;
	/**
	 * Unlike most fragment fields here, this one is replaced with a new instance on every visit,
	 * and the menu handler uses the field directly so it reaches the instance currently shown.
	 */
	private ParseResultFragment parseResultFragment;
	private CardPicSelectedFragment PicSelectedFragment;
	private MyDocumentFragment myDocumentFragment;
	private FrameLayout rootLayout;
	private Button logoutBtn;
	private Button takePhotoBtn;
	private Button classBtn;
	private Button messageBtn;
	private Button PractiseBookBtn;
	private Button HistoricCardPicsBtn;
	private Button FeedbackBtn;
	private Button VersionUpdateBtn;
	private Button PersonalCollectionBtn;
	private Button MyDocumentBtn;
	private ImageLoader mImageLoader;
	private LinearLayout recordListView;
	private LinearLayout classView;
	private LinearLayout messageView;
	private LinearLayout HistoricCardPicsView;
	private LinearLayout PersonalCollectionView;
	private LinearLayout MyDocumentView;
	private Button recordListBtn;
	/**
	 * Set by onNewIntent and cleared by onResume after it switches to the message screen.
	 */
	private boolean UserClickNotification;
	/**
	 * Private preferences named UserPreference; the settings dialog writes the ServerUrl entry
	 * here.
	 */
	private SharedPreferences settings;
	/**
	 * Passed to AppUpgradeService as the mDownloadUrl extra when the user accepts an update.
	 */
	private String mDownloadUrl = "https://www.appsite.example/app.apk";
	@Override
	protected void onNewIntent(Intent intent){
		UserClickNotification = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_content);
		settings = getSharedPreferences("UserPreference", MODE_PRIVATE);
		actionBar = getActionBar();
		// Makes the action bar icon send android.R.id.home, which onOptionsItemSelected turns into
		// opening the drawer.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_menu);
		// Read once here; every ServiceApi request in this class sends this copy, while the click
		// handlers call getToken again each time.
		token = getToken();
		mImageLoader = new ImageLoader();
		// A missing extra counts as false, so the record list is the default first screen.
		RecordCountIsNull = getIntent().getBooleanExtra(RECORDCOUNT_ISNULL,
				false);
		userIconView = (RoundImageView) findViewById(R.id.userIconView);
		// Opening personal information is blocked for tokens containing androiddemo_, which get a
		// toast instead; the drawer is closed only when navigation happens.
		userIconView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (getToken().contains("androiddemo_") == false) {
					navigateToPersonalInformationView();
					MainContentActivity.this.invalidateOptionsMenu();
					mDrawerLayout.closeDrawer(leftDrawerLayout);
				} else {
					showToastMessage("请先注册为正式用户");
				}
			}
		});
		userNickName = (TextView) findViewById(R.id.userNickNameView);
		tipView = (RoundImageView) findViewById(R.id.tipView);
		tipViewForFB = (RoundImageView) findViewById(R.id.tipViewForFB);
		// 这里写昵称，点击昵称进入添加用户信息界面
		userNickName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (getToken().contains("androiddemo_") == false) {
					navigateToPersonalInformationView();
					MainContentActivity.this.invalidateOptionsMenu();
					mDrawerLayout.closeDrawer(leftDrawerLayout);
				} else {
					showToastMessage("请先注册为正式用户");
				}
			}
		});

		rootLayout = (FrameLayout) findViewById(R.id.content_frame);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawerLayout = (LinearLayout) findViewById(R.id.left_drawer_layout);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		takePhotoBtn = (Button) findViewById(R.id.takePhotoBtn);
		recordListBtn = (Button) findViewById(R.id.recordListBtn);
		classBtn = (Button) findViewById(R.id.classBtn);
		messageBtn = (Button) findViewById(R.id.messageBtn);
		HistoricCardPicsBtn = (Button) findViewById(R.id.HistoricCardPicsBtn);
		FeedbackBtn = (Button) findViewById(R.id.FeedbackBtn);
		VersionUpdateBtn = (Button) findViewById(R.id.VersionUpdateBtn);
		PersonalCollectionBtn = (Button) findViewById(R.id.PersonalCollectionBtn);
		MyDocumentBtn = (Button) findViewById(R.id.MyDocumentBtn);
		recordListView = (LinearLayout) findViewById(R.id.recordListView);
		HistoricCardPicsView = (LinearLayout) findViewById(R.id.HistoricCardPicsView);
		classView = (LinearLayout) findViewById(R.id.classView);
		messageView = (LinearLayout) findViewById(R.id.messageView);
		MyDocumentView = (LinearLayout) findViewById(R.id.MyDocumentView);
		PersonalCollectionView = (LinearLayout) findViewById(R.id.PersonalCollectionView);

		TabMenu = (RadioGroup) findViewById(R.id.tab_menu);
		// Handles the three bottom tabs. onCreateOptionsMenu checks a radio button on screens 0, 8
		// and 12; if that changes the checked tab, this listener runs and navigates to that screen
		// again, and the next rebuild finds the tab already checked.
		TabMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbPersonRecord:
					navigateToRecordListView();
					MainContentActivity.this.invalidateOptionsMenu();
					writeUserOperationLog("Click Bottom Menu Personal records");
					break;
				case R.id.rbParseResult:
					// The tab opens only when a parse result exists with at least one table; a
					// single table also needs at least one row. For example, one table with zero
					// rows gives a toast, while two tables open the screen even if both are empty.
					if (parseResult != null
							&& parseResult.TableList.length > 0) {
						if (parseResult.TableList.length == 1) {
							if (parseResult.TableList[0].RowDataList.length > 0) {
								navigateToParseResultFragment();
								MainContentActivity.this.invalidateOptionsMenu();
							} else {
								showToastMessage("暂无历史记录卡");
							}
						} else {
							navigateToParseResultFragment();
							MainContentActivity.this.invalidateOptionsMenu();
						}
					} else {
						showToastMessage("暂无历史记录卡");
					}
					// Logged whether the screen opened or a toast was shown.
					writeUserOperationLog("Click Bottom Menu Parse Result");
					break;
				case R.id.rbPersonCollection:
					navigateToPersonalCollectionFragment();
					MainContentActivity.this.invalidateOptionsMenu();
					writeUserOperationLog("Click Bottom Menu Personal Collection");
					break;
				}
			}
		});

		logoutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Registered users go through the server logout; demo tokens skip it and go
				// straight to LoginActivity, and finish removes this screen from the back stack.
				if (getToken().contains("androiddemo_") == false) {
					logout();
				} else {
					Intent intent = new Intent(MainContentActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigateToCardPicSelectedFragment();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu Record TakePhoto");
			}
		});

		recordListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigateToRecordListView();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu Personal records");
			}
		});

		classBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigateToClassView();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu Class");
			}
		});

		messageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigateToMessageView();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu Message");
			}
		});

		PractiseBookBtn = (Button) findViewById(R.id.PractiseBookBtn);
		PractiseBookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The practise book entry uses the same Role 2 split as RetrieveUserDetail; before
				// the details arrive, the role saved at login decides.
				if ((CurrentUser != null ? CurrentUser.Role : getRole()) == 2) {
					navigateToOfficialPractiseBookView();
					MainContentActivity.this.invalidateOptionsMenu();
					mDrawerLayout.closeDrawer(leftDrawerLayout);
				} else {
					navigateToPractiseBookListFragment();
					MainContentActivity.this.invalidateOptionsMenu();
					mDrawerLayout.closeDrawer(leftDrawerLayout);
				}
				writeUserOperationLog("Click Left Menu BookList");
			}
		});

		HistoricCardPicsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigateToHistoricCardPicsPragment();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu Historic Card");
			}
		});

		FeedbackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The feedback badge is hidden on click, before any new feedback data is fetched;
				// the screen opened is the web page fragment of type 1.
				tipViewForFB.setVisibility(View.GONE);
				navigateToCommonProblemFragment();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu UseHelpAndFeedBack");
			}
		});

		VersionUpdateBtn.setOnClickListener(new View.OnClickListener() {
			// Only shows a dialog, so the menu is not rebuilt here.
			public void onClick(View arg0) {
				checkAndroidVersion();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu VersionUpdate");
			}
		});

		PersonalCollectionBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigateToPersonalCollectionFragment();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu Personal Collection");
			}
		});

		MyDocumentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				navigateToMyDocumentFragment();
				MainContentActivity.this.invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(leftDrawerLayout);
				writeUserOperationLog("Click Left Menu Download Doc");
			}
		});

		// All listeners are attached before this check, but with no token the activity just starts
		// login and finishes without any request.
		if (getToken() == null) {
			Intent intent = new Intent(MainContentActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Message badges are fetched only for registered tokens; demo tokens get a relabelled
			// logout button and lose four drawer entries.
			if (getToken().contains("androiddemo_") == false) {
				RetrieveMessages();
			} else {
				logoutBtn.setText("注册登录");
				HistoricCardPicsView.setVisibility(View.GONE);
				classView.setVisibility(View.GONE);
				PersonalCollectionView.setVisibility(View.GONE);
				MyDocumentView.setVisibility(View.GONE);
			}
			// No fragment is placed during onCreate; the content frame stays empty until the
			// RetrieveUserDetail callback picks the first screen, unless the user taps a button
			// before it arrives.
			RetrieveUserDetail();
			HistoricCardPics();
			FeedbackList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag comes from onNewIntent; it is cleared after use so later resumes keep the
		// current screen.
		if (UserClickNotification) {
			navigateToMessageView();
			invalidateOptionsMenu();
			UserClickNotification = false;
		}
	}

	/**
	 * First of two chained requests: it fetches the historic card picture list and, if the list is
	 * not empty, asks for the parse result of element 0. An empty list leaves parseResult null, so
	 * the parse result tab then shows a toast.
	 */
	private void HistoricCardPics() {
		ServiceApi sApi = new ServiceApi();
		sApi.HistoricCardPics(token, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				// ResultCode 0 means success throughout this class, and the cast relies on
				// ServiceApi returning this result subtype for this call.
				if (result.ResultCode == 0) {
					HistoricCardPicsResult temp = (HistoricCardPicsResult) result;
					if (temp.PicList.length > 0) {
						// 查询列表中第一张记录卡图片的解析结果
						HistoricParseResult(temp.PicList[0].AutoId);
					}
				} else {
					showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}

	/**
	 * Stores the parsed card for the given picture id in parseResult; a failure shows a toast and
	 * keeps the previous value.
	 */
	private void HistoricParseResult(long srcPidId) {
		ServiceApi sApi = new ServiceApi();
		sApi.HistoricParseResult(token, srcPidId,
				new IServiceCompletedListener() {
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							// Only the field changes; a parse result screen that is already shown
							// keeps its own copy until getParseResultFragment builds a new
							// fragment.
							parseResult = (CardPicParseResult) result;
						} else {
							showToastMessage(result.Message);
						}
					}

					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
	}

	/**
	 * 修改数据保证界面一致
	 */
	public void updateUserInfo(String NickName, String FormalName,
			Drawable drawable) {
		if (!CommonUtil.isNullOrEmptyOrContainEnter(NickName)) {
			userNickName.setText(NickName);
		}
		if (!CommonUtil.isNullOrEmptyOrContainEnter(FormalName)) {
			userNickName.setText(FormalName);
		}
		if (drawable != null) {
			userIconView.setImageDrawable(drawable);
		}
	}

	/**
	 * 获取当前用户详细信息
	 */
	private void RetrieveUserDetail() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveUserDetail(token, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					UserDetailResult temp = (UserDetailResult) result;
					CurrentUser = temp.userInfo;
					// Must be set before showUserHead below, because the background thread reads
					// CurrentUserID to build the head portrait request.
					CurrentUserID = CurrentUser.Current_id;
					if (!CurrentUser.TelePhoneNum.equals("null"))
						userNickName.setText(CurrentUser.TelePhoneNum);
					if (!CurrentUser.Email.equals("null"))
						userNickName.setText(CurrentUser.Email);
					if (!CurrentUser.NickName.equals("null"))
						userNickName.setText(CurrentUser.NickName);
					if (!CurrentUser.FormalName.equals("null"))
						userNickName.setText(CurrentUser.FormalName);
					if (CurrentUser.Role == 2) {
						takePhotoBtn.setVisibility(View.GONE);
						recordListView.setVisibility(View.GONE);
						HistoricCardPicsView.setVisibility(View.GONE);
						classView.setVisibility(View.GONE);
						PersonalCollectionView.setVisibility(View.GONE);
						MyDocumentView.setVisibility(View.GONE);
						navigateToOfficialPractiseBookView();
						MainContentActivity.this.invalidateOptionsMenu();
					} else {
						// RecordCountIsNull comes from the launching intent; see the field
						// comment.
						if (RecordCountIsNull) {
							navigateToCardPicSelectedFragment();
						} else {
							navigateToRecordListView();
						}
						MainContentActivity.this.invalidateOptionsMenu();
					}
					// Runs only on success, after CurrentUserID is assigned.
					showUserHead();
				} else {
					showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常,请检查网络是否连接");
			}
		});
	}

	/**
	 * The portrait URL lookup and image download run on a new thread so the network work stays off
	 * the UI thread. The bitmap is passed back through the userIconPic field, and mHandler then
	 * sets it on the view from the thread that created the handler.
	 */
	private void showUserHead() {
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				ServiceApi sApi = new ServiceApi();
				String url = sApi.RetrieveUserHeadPortrait(token, CurrentUserID);
				userIconPic = mImageLoader.loadImageFromInternet(url);
				mHandler.sendEmptyMessage(0);
			}
		});
		mThread.start();
	}

	/**
	 * Created in a field initializer while the activity is constructed, so it is bound to that
	 * thread's looper, and handleMessage runs there, where the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null bitmap, such as after a failed download, leaves the current icon in place.
			if (userIconPic != null) {
				userIconView.setImageBitmap(userIconPic);
			}
		}
	};

	/**
	 * 获取消息未读列表
	 */
	public void RetrieveMessages() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveMessages(token, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					MessageListResult temp = (MessageListResult) result;
					boolean isFind = false;
					for (int i = 0; i < temp.MessageList.length; i++) {
						if (temp.MessageList[i].IsHandled == 0) {
							isFind = true;
							tipView.setVisibility(View.VISIBLE);
							// One unhandled message is enough, so the scan stops at the first one.
							break;
						}
					}
					if (!isFind) {
						tipView.setVisibility(View.GONE);
					}
				}
			}

			public void OnServiceFailed(int statusCode) {

			}
		});
	}

	/**
	 * Same badge logic as RetrieveMessages, for the feedback badge: it is visible if any entry has
	 * HaveNewMsg equal to 1, and failures change nothing.
	 */
	private void FeedbackList() {
		ServiceApi sApi = new ServiceApi();
		sApi.FeedbackList(token, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					FeedBackResult temp = (FeedBackResult) result;
					boolean isFind = false;
					for (int i = 0; i < temp.FbList.length; i++) {
						if (temp.FbList[i].HaveNewMsg == 1) {
							isFind = true;
							tipViewForFB.setVisibility(View.VISIBLE);
							break;
						}
					}
					if (!isFind) {
						tipViewForFB.setVisibility(View.GONE);
					}
				}
			}

			public void OnServiceFailed(int statusCode) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		RetrieveMessages();
		if (selectedViewIndex == 0 || selectedViewIndex == 8
				|| selectedViewIndex == 12) {
			TabMenu.setVisibility(View.VISIBLE);
			// 个人记录列表菜单
			if (selectedViewIndex == 0) {
				getWindow().setTitle("个人记录");
				getMenuInflater().inflate(R.menu.record_list, menu);
				// For demo tokens the record list menu is inflated and then every item is hidden,
				// leaving an empty overflow.
				if (getToken() != null && getToken().contains("androiddemo_")) {
					for (int i = 0; i < menu.size(); i++) {
						menu.getItem(i).setVisible(false);
					}
				}
				RadioButton rb = (RadioButton) TabMenu
						.findViewById(R.id.rbPersonRecord);
				rb.setChecked(true);
			}
			// 个人收藏列表菜单
			if (selectedViewIndex == 8) {
				getMenuInflater()
						.inflate(R.menu.personal_collection_list, menu);
				RadioButton rb = (RadioButton) TabMenu
						.findViewById(R.id.rbPersonCollection);			
				rb.setChecked(true);
			}
			// 解析结果菜单
			if (selectedViewIndex == 12) {
				getWindow().setTitle("解析结果");
				getMenuInflater().inflate(R.menu.parse_result_menu, menu);
				// Gives the parse result fragment the new menu so it can change the items itself;
				// the field holds the instance created by the last navigateToParseResultFragment.
				parseResultFragment.mMenu = menu;
				RadioButton rb = (RadioButton) TabMenu
						.findViewById(R.id.rbParseResult);
				rb.setChecked(true);
			}
		} else {
			TabMenu.setVisibility(View.GONE);
		}
		// 图片选择界面ActionBar
		if (selectedViewIndex == 13) {
			// The custom title view is turned off again in the else branch, so it appears only on
			// the card picture selection screen.
			actionBar.setDisplayShowCustomEnabled(true);
			View mTitleView = ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.action_bar_pic_selected, null);
			actionBar.setCustomView(mTitleView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.WRAP_CONTENT));
			RoundImageView RoundView = (RoundImageView) mTitleView
					.findViewById(R.id.userIconView);
			RoundView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Help type 1 is opened from this info icon; types 2 and 3 come from the
					// record and collection help menu items.
					UseHelp(1);
				}
			});
			RoundView.setImageResource(R.drawable.ic_info);
		} else {
			actionBar.setDisplayShowCustomEnabled(false);
		}
		if (selectedViewIndex == 2) {
			getMenuInflater().inflate(R.menu.modify_password_menu, menu);
		}
		if (selectedViewIndex == 3) {
			getMenuInflater().inflate(R.menu.class_list, menu);
		}
		if (selectedViewIndex == 4) {
			getMenuInflater().inflate(R.menu.message_list, menu);
		}
		if (selectedViewIndex == 7) {
			getMenuInflater().inflate(R.menu.feedback_menu, menu);
		}
		if (selectedViewIndex == 9) {
			getMenuInflater().inflate(R.menu.practise_book_list_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			mDrawerLayout.openDrawer(leftDrawerLayout);
			break;
		case R.id.searchClass:
			getClassFragment().searchClass();
			break;
		case R.id.addClass:
			getClassFragment().addClass();
			break;
		case R.id.feedback:
			getFeedbackFragment().submitFeedback();
			break;
		case R.id.refreshMessage:
			// Calls the fragment's onResume directly so it reloads its message list without a
			// lifecycle change.
			getMessageFragment().onResume();
			break;
		case R.id.modifyPassword:
			Intent MP_Intent = new Intent(MainContentActivity.this,
					ModifyPasswordActivity.class);
			startActivity(MP_Intent);
			break;
		case R.id.settingMenu:
			showSettingDialog();
			break;
		case R.id.addToPersonalCollection:
			getRecordListFragment().AddToQuestionPaperAll();
			writeUserOperationLog("Click Right Menu AddToQuestionPaperAll Of PersonRecord");
			break;
		case R.id.exportCollectionToDoc:
			getPersonalCollectionFragment().exportAllQuestionsToDocx();
			writeUserOperationLog("Click Right Menu ExportDocx Of PersonCollection");
			break;
		case R.id.continueParse:
			// Uses the field rather than a getter, because getParseResultFragment would build a
			// new fragment instead of returning the one on screen.
			parseResultFragment.continueAnalysisPic();
			break;
		case R.id.addParseResult:
			// cardPicVersion 1 runs the v102 method and 2 runs the v101 method; any other value
			// adds nothing.
			if (parseResultFragment.cardPicVersion == 1) {
				parseResultFragment.addRecordWithSelected_v102();
			}
			if (parseResultFragment.cardPicVersion == 2) {
				parseResultFragment.addRecordWithSelected_v101();
			}
			break;
		case R.id.submitted:
			parseResultFragment.AlphaInformationTip("该页已提交", 0, 1);
			// Started right after the tip is shown.
			parseResultFragment.time.start();
			break;
		case R.id.paperTemplate:
			Intent intent = new Intent(MainContentActivity.this,
					ChoosePaperPamphlet.class);
			startActivity(intent);
			writeUserOperationLog("Click Right Menu HistoryPaper Of PersonCollection");
			break;
		case R.id.clearCollectionRecord:
			getPersonalCollectionFragment().clearRecordDialog();
			writeUserOperationLog("Click Right Menu Clear Of PersonCollection");
			break;
		case R.id.PaperProperties:
			getPersonalCollectionFragment().setPaperProperties();
			writeUserOperationLog("Click Right Menu ShowQuesPaperAttr Of PersonCollection");
			break;
		case R.id.helpOfPersonCollection:
			UseHelp(3);
			writeUserOperationLog("Click Right Menu UseHelp Of PersonCollection");
			break;
		case R.id.BookFilter:
			getPractiseBookListFragment().showPractiseBookFilterDialog();
			break;
		case R.id.addRecord:
			getRecordListFragment().addRecord();
			writeUserOperationLog("Click Right Menu AddRecord Of PersonRecord");
			break;
		case R.id.card:
			getRecordListFragment().parseCardPic();
			break;
		case R.id.helpOfPersonRecords:
			UseHelp(2);
			writeUserOperationLog("Click Right Menu UseHelp Of PersonRecord");
			break;
		case R.id.exportDoc:
			getRecordListFragment().showExportQuestionsMethodDialog();
			break;
		case R.id.batchDeletedRecord:
			getRecordListFragment().batchDeleteRecord();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only forwards to the superclass; no request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens help in a separate WebBrowsingActivity, passing the type under the same extra key that
	 * getWebBrowsingFragment uses for its arguments.
	 */
	private void UseHelp(int Type) {
		Intent intent = new Intent(MainContentActivity.this,
				WebBrowsingActivity.class);
		intent.putExtra("WebBrowsingFragment.USETYPESS", Type);
		startActivity(intent);
	}
	
	/**
	 * All navigateTo methods follow this pattern: get the fragment, replace whatever is in
	 * content_frame, commit, and set selectedViewIndex. The commit runs asynchronously, but the
	 * index changes at once, so the caller's invalidateOptionsMenu already sees the new screen
	 * code.
	 */
	public void navigateToRecordListView() {
		Fragment fragment = getRecordListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 0;
	}

	private void navigateToPersonalPractiseView() {
		Fragment fragment = getPersonalPractiseFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 1;
	}

	private void navigateToPersonalInformationView() {
		Fragment fragment = getPersonalInformationFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 2;
	}

	private void navigateToClassView() {
		Fragment fragment = getClassFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 3;
	}

	public void navigateToMessageView() {
		Fragment fragment = getMessageFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 4;
	}

	public void navigateToOfficialPractiseBookView() {
		Fragment fragment = getOfficialPractiseBookFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 5;
	}

	public void navigateToHistoricCardPicsPragment() {
		Fragment fragment = getHistoricCardPicsPragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 6;
	}

	public void navigateToFeedbackFragment() {
		Fragment fragment = getFeedbackFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 7;
	}

	public void navigateToPersonalCollectionFragment() {
		Fragment fragment = getPersonalCollectionFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 8;
	}

	public void navigateToPractiseBookListFragment() {
		Fragment fragment = getPractiseBookListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 9;
	}

	/**
	 * Web page fragment of type 0, screen 10.
	 */
	public void navigateToIntroductionFragment() {
		Fragment fragment = getWebBrowsingFragment(0);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 10;
	}

	/**
	 * Web page fragment of type 1, screen 11; the feedback drawer button opens this rather than
	 * FeedbackFragment.
	 */
	public void navigateToCommonProblemFragment() {
		Fragment fragment = getWebBrowsingFragment(1);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 11;
	}

	/**
	 * Each call builds a new ParseResultFragment from the current parseResult, so a result fetched
	 * later appears on the next visit.
	 */
	public void navigateToParseResultFragment() {
		Fragment fragment = getParseResultFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 12;
	}

	private void navigateToCardPicSelectedFragment() {
		Fragment fragment = getCardPicSelectedFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 13;
	}

	private void navigateToMyDocumentFragment() {
		Fragment fragment = getMyDocumentFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		selectedViewIndex = 14;
	}

	/**
	 * Packs the current parseResult, which may be null, into the arguments of a new fragment and
	 * stores that fragment in the field so the menu code can reach it.
	 */
	private ParseResultFragment getParseResultFragment() {
		parseResultFragment = new ParseResultFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARSE_RESULT, parseResult);
		parseResultFragment.setArguments(args);
		return parseResultFragment;
	}

	/**
	 * The getters below create their fragment on first use and return the same instance
	 * afterwards, so every visit to a screen reuses it.
	 */
	private CardPicSelectedFragment getCardPicSelectedFragment() {
		if (PicSelectedFragment == null) {
			PicSelectedFragment = new CardPicSelectedFragment();
		}
		return PicSelectedFragment;
	}

	private RecordListFragment getRecordListFragment() {
		if (recordListFragment == null) {
			recordListFragment = new RecordListFragment();
		}
		return recordListFragment;
	}

	private PersonalPractiseListFragment getPersonalPractiseFragment() {
		if (personalPractiseFragment == null) {
			personalPractiseFragment = new PersonalPractiseListFragment();
		}
		return personalPractiseFragment;
	}

	private PersonalInformationFragment getPersonalInformationFragment() {
		if (personalInformationFragment == null) {
			personalInformationFragment = new PersonalInformationFragment();
		}
		return personalInformationFragment;
	}

	private ClassFragment getClassFragment() {
		if (classFragment == null) {
			classFragment = new ClassFragment();
		}
		return classFragment;
	}

	private MessageFragment getMessageFragment() {
		if (messageFragment == null) {
			messageFragment = new MessageFragment();
		}
		return messageFragment;
	}

	private OfficialPractiseBookListFragment getOfficialPractiseBookFragment() {
		if (officialPractiseBookListFragment == null) {
			officialPractiseBookListFragment = new OfficialPractiseBookListFragment();
		}
		return officialPractiseBookListFragment;
	}

	private HistoricCardPicsPragment getHistoricCardPicsPragment() {
		if (historicCardPicsPragment == null) {
			historicCardPicsPragment = new HistoricCardPicsPragment();
		}
		return historicCardPicsPragment;
	}

	private FeedbackFragment getFeedbackFragment() {
		if (feedbackFragment == null) {
			feedbackFragment = new FeedbackFragment();
		}
		return feedbackFragment;
	}

	private PersonalCollectionFragment getPersonalCollectionFragment() {
		if (personalCollectionFragment == null) {
			personalCollectionFragment = new PersonalCollectionFragment();
		}
		return personalCollectionFragment;
	}

	private PractiseBookListFragment getPractiseBookListFragment() {
		if (practiseBookListFragment == null) {
			practiseBookListFragment = new PractiseBookListFragment();
		}
		return practiseBookListFragment;
	}

	/**
	 * Always builds a new fragment because the type argument differs between screens 10 and 11;
	 * the field keeps only the latest one.
	 */
	private WebBrowsingFragment getWebBrowsingFragment(int type) {
		webBrowsingFragment = new WebBrowsingFragment();
		Bundle args = new Bundle();
		args.putInt("WebBrowsingFragment.USETYPESS", type);
		webBrowsingFragment.setArguments(args);
		return webBrowsingFragment;
	}

	private MyDocumentFragment getMyDocumentFragment() {
		if (myDocumentFragment == null) {
			myDocumentFragment = new MyDocumentFragment();
		}
		return myDocumentFragment;
	}

	/**
	 * 设置系统的服务器地址
	 */
	private void showSettingDialog() {
		String url = ServiceApi.GetServerBaseUrl();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("服务地址");
		View dialogView = this.getLayoutInflater().inflate(
				R.layout.setting_dialog, null);
		final EditText ipView = (EditText) dialogView.findViewById(R.id.ipView);
		ipView.setText(url);
		builder.setView(dialogView).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String newUrl = ipView.getText().toString();
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("ServerUrl", newUrl);
						// commit writes synchronously, so the saved value is on disk before the
						// new URL is applied.
						editor.commit();
						ServiceApi.SetServerBaseUrl(newUrl);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	/**
	 * 版本号获取与检查
	 */
	private void checkAndroidVersion() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ServiceApi sApi = new ServiceApi();
		sApi.CheckAndroidVersion(versionName, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					showUpdateDialog("当前已是最新版本(V\r"+versionName+")", 0);
				} else {
					showUpdateDialog("有新版本需要更新，是否需要更新？", 1);
				}
			}

			public void OnServiceFailed(int statusCode) {

			}
		});
	}

	/**
	 * The dialog cannot be dismissed without a button; only ResultCode 1 starts AppUpgradeService
	 * with the download URL, so the up to date dialog's OK just closes it.
	 */
	private void showUpdateDialog(String Description, final int ResultCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新");
		builder.setMessage(Description);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (ResultCode == 1) {
					Intent intent = new Intent(MainContentActivity.this,
							AppUpgradeService.class);
					intent.putExtra("mDownloadUrl", mDownloadUrl);
					startService(intent);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * 登出
	 */
	public void logout() {
		ServiceApi sApi = new ServiceApi();
		sApi.Logout(token, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					setAlias("");
					putUserId(0);
					putToken(null);
					putWeiXinCode(null);
					Intent intent = new Intent(MainContentActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Exits by bringing up the home screen and finishing this activity.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} else {
			// Keys other than a back key down go to the superclass, and its result is returned.
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
}
