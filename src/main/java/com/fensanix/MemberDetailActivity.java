/*
 * Shows another user's profile read-only and, when allowed, lets the viewer invite that user into
 * a class. onCreate reads the QaUser, the invite flag and the class id from the intent extras,
 * reuses the personal-information layout with its edit controls disabled or hidden, fills the
 * fields, and loads the avatar through ImageLoader with the options from initOptions.
 * onCreateOptionsMenu decides whether the invite item is shown. Selecting that item sends the
 * invitation through ServiceApi and reports the outcome with a toast.
 */
package com.fensanix;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.entity.QaUser;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.view.RoundImageView;

public class MemberDetailActivity extends HyActivityBase {

	/**
	 * Intent extra keys read in onCreate, so callers must use these exact strings.
	 */
	public static final String CURRENT_MEMBER = "COM.QASSIT.MEMBER";
	public static final String CURRENT_CLASS = "COM.QASSIT.CLASS";
	/**
	 * A non-zero value enables the invite menu item; a missing extra reads as 0, which hides it.
	 */
	public static final String FLAG = "COM.QASSIT.FLAG";
	// 成员
	private QaUser member;
	// ImageLoad的实例对象
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 用户头像,及所在的layout
	private RoundImageView userIconView;
	private RelativeLayout switch_userIcon;
	//个人信息
	private TextView PersonNoView,UserRoleView,TelePhoneNumView,EmailView;
	private TextView BirthdayView;
	private EditText NickNameView,FormalNameView;
	//个人信息修改
	private LinearLayout UpdateEmailView,UpdateTelePhoneView;

	/**
	 * Built once by initOptions and passed to the avatar displayImage call, so it must exist
	 * before the end of onCreate.
	 */
	private DisplayImageOptions options;
	// Token
	private String token;
	// 邀请标志
	private int flags;
	/**
	 * Target class for the invitation; it is 0 when the extra is absent.
	 */
	private long classId;
	private Button updateBtn;
	private ButtonFlat pickdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personal_information);

		// Fetched first because both the avatar URL and the invite request need it.
		token = getToken();

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		// Assumed non-null, since its fields are read below and in onCreateOptionsMenu without a
		// check.
		member = (QaUser) getIntent().getSerializableExtra(CURRENT_MEMBER);
		flags = getIntent().getIntExtra(FLAG, 0);
		classId = getIntent().getLongExtra(CURRENT_CLASS, 0);
		// 初始化ImageLoader配置
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Must run before displayImage below, which reads options.
		initOptions();
		switch_userIcon = (RelativeLayout) findViewById(R.id.switch_userIcon);
		// Clicks and editing are switched off, and the date picker and update button are hidden,
		// so the shared profile layout stays display-only for another user's data.
		switch_userIcon.setClickable(false);
		userIconView = (RoundImageView) findViewById(R.id.userIconView);
		PersonNoView=(TextView) findViewById(R.id.PersonNoView);
		UserRoleView=(TextView) findViewById(R.id.UserRoleView);
		TelePhoneNumView=(TextView) findViewById(R.id.TelePhoneNumView);
		UpdateTelePhoneView=(LinearLayout) findViewById(R.id.UpdateTelePhoneView);
		UpdateTelePhoneView.setClickable(false);
		UpdateEmailView=(LinearLayout) findViewById(R.id.UpdateEmailView);
		UpdateEmailView.setClickable(false);
		EmailView=(TextView) findViewById(R.id.EmailView);
		NickNameView=(EditText) findViewById(R.id.NickNameView);
		NickNameView.setEnabled(false);
		FormalNameView=(EditText) findViewById(R.id.FormalNameView);
		FormalNameView.setEnabled(false);
		BirthdayView=(TextView) findViewById(R.id.BirthdayView);
		pickdate=(ButtonFlat) findViewById(R.id.pickdate);
		pickdate.setVisibility(View.GONE);
		updateBtn=(Button)findViewById(R.id.updateBtn);
		updateBtn.setVisibility(View.GONE);
		// Maps the numeric role to a label: 0 is student, 1 is teacher and 2 is editor. Any other
		// value leaves the layout's default text. Case 2 falls through to default, which only
		// breaks.
		switch (member.Role) {
		case 0:
			UserRoleView.setText("学生");
			break;
		case 1:
			UserRoleView.setText("教师");
			break;
		case 2:
			UserRoleView.setText("编者");
		default:
			break;
		}
		PersonNoView.setText(String.valueOf(member.PersonNo));
		// Phone, email and birthday keep the layout's default text when empty, while the two name
		// fields below get a not-filled-in placeholder.
		if (!CommonUtil.isNullOrEmpty(member.TelePhoneNum)) {
			TelePhoneNumView.setText(member.TelePhoneNum);
		}
		if (!CommonUtil.isNullOrEmpty(member.Email)) {
			EmailView.setText(member.Email);
		}
		if (!CommonUtil.isNullOrEmpty(member.NickName)) {
			NickNameView.setText(member.NickName);
		}else {
			NickNameView.setText("未填写");
		}
		if (!CommonUtil.isNullOrEmpty(member.FormalName)) {
			FormalNameView.setText(member.FormalName);
		}else {
			FormalNameView.setText("未填写");
		}
		if (!CommonUtil.isNullOrEmpty(member.BirthdayString)) {
			BirthdayView.setText(member.BirthdayString);	
		}
		
		ServiceApi sApi = new ServiceApi();
		// The avatar URL is built from the token and the user id. ImageLoader then fetches it
		// asynchronously and falls back to ic_spirit on an empty URI or a failed load.
		String url = sApi.RetrieveUserHeadPortrait(token,
				member.UserId);
		imageLoader.displayImage(url,
				userIconView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.member_detail_invate, menu);
		// Item 0 is hidden and disabled when the screen was opened without the invite flag or when
		// the member is already in the class. For example, flags 1 with userInClass 0 leaves it
		// visible.
		if (flags == 0 || member.userInClass==1) {
			menu.getItem(0).setVisible(false);
			menu.getItem(0).setEnabled(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Called right after finish so the closing screen slides out to the right.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.addinvate:
			InviteUserToClassByPersonNo();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	// 根据学号邀请用户
		private void InviteUserToClassByPersonNo() {
			ServiceApi sApi = new ServiceApi();
			// The first argument is sent as an empty string. The member is identified by PersonNo
			// converted to text, together with the class id.
			sApi.InviteUserToClass(token, "", String.valueOf(member.PersonNo), classId,
					new IServiceCompletedListener() {

						@Override
						public void OnServiceSuccessCompleted(Result result) {
							// A ResultCode of 0 means the server accepted the invitation; any
							// other code shows the server's own message.
							if (result.ResultCode == 0) {
								showToastMessage("邀请成功，等待对方处理", Toast.LENGTH_SHORT);
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							// Called when the request itself fails; the status code is appended to
							// the message.
							showToastMessage("服务异常" + statusCode);
						}
					});
		}

	private void initOptions() {

		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving the avatar's
		// memory at the cost of transparency. Memory and disk caching let repeat visits skip the
		// download.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.showImageForEmptyUri(
						R.drawable.ic_spirit)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_spirit)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build();// 构建完成
	}
}
