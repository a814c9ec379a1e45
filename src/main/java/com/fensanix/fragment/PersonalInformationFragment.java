/*
 * Shows the signed-in user's profile and saves edits to the nickname, formal name and birthday.
 * onCreateView binds the views and points the shared ImageLoader at the head-portrait address that
 * ServiceApi builds. It wires four buttons: two open the e-mail and phone activities, one opens a
 * date picker and one saves. onResume asks the server for the details and the reply fills the
 * fields, so values changed in those activities appear on return. The birthday field is the state
 * shared by the picker, the server reply and the save request.
 */
package com.fensanix.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fensanix.MainContentActivity;
import com.fensanix.ModifyUserEmailActivity;
import com.fensanix.ModifyUserTelphoneActivity;
import com.fensanix.R;
import com.fensanix.entity.UserDetail;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.UserDetailResult;
import com.fensanix.tool.CommonUtil;
import com.fensanix.view.RoundImageView;

import java.util.Calendar;

// 个人信息fragment: the user's own profile; the names and the birthday can be edited and saved.
public class PersonalInformationFragment extends Fragment {
	/** Static, so that ModifyUserEmailActivity can show a new address here. */
	public static TextView EmailView;

	/**
	 * Set in onCreateView by casting the host, so the fragment can only live in
	 * MainContentActivity; any other host fails there with a ClassCastException.
	 */
	private MainContentActivity mContext;
	private String token;
	private TextView PersonNoView, UserRoleView, TelePhoneNumView, BirthdayView;
	private EditText NickNameView, FormalNameView;
	/**
	 * The value sent on save; only the picker or a non-empty server birthday changes it, and each
	 * time the birthday text view is given the same string.
	 */
	private String birthday = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personal_information,
				container, false);
		getActivity().getWindow().setTitle("个人信息");
		mContext = (MainContentActivity) getActivity();
		token = mContext.getToken();
		PersonNoView = (TextView) rootView.findViewById(R.id.PersonNoView);
		UserRoleView = (TextView) rootView.findViewById(R.id.UserRoleView);
		TelePhoneNumView = (TextView) rootView.findViewById(R.id.TelePhoneNumView);
		EmailView = (TextView) rootView.findViewById(R.id.EmailView);
		NickNameView = (EditText) rootView.findViewById(R.id.NickNameView);
		FormalNameView = (EditText) rootView.findViewById(R.id.FormalNameView);
		BirthdayView = (TextView) rootView.findViewById(R.id.BirthdayView);

		RoundImageView userIconView = (RoundImageView) rootView.findViewById(R.id.userIconView);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is one object for the whole process and needs a configuration before
		// displayImage is called, so it is set up here each time the view is built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		imageLoader.displayImage(new ServiceApi().RetrieveUserHeadPortrait(token,
				mContext.getUserId_2()), userIconView);

		rootView.findViewById(R.id.UpdateEmailView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ModifyUserEmailActivity.class));
			}
		});
		rootView.findViewById(R.id.UpdateTelePhoneView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ModifyUserTelphoneActivity.class));
			}
		});
		rootView.findViewById(R.id.pickdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date, not on the birthday already shown.
				final Calendar c = Calendar.getInstance();
				new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months count from 0, hence the +1: 5 March 2010 arrives as
						// (2010, 2, 5) and becomes "2010-3-5", without zero padding, the form
						// ModifyUserInfo takes.
						birthday = year + "-" + (month + 1) + "-" + day;
						BirthdayView.setText(birthday);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
			}
		});
		rootView.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});
		return rootView;
	}

	/** Each time the page comes into view, so that a changed phone or e-mail shows. */
	@Override
	public void onResume() {
		super.onResume();
		retrieveUserDetail();
	}

	private void retrieveUserDetail() {
		// Listener methods run on the main thread, so the reply can write to the views directly.
		new ServiceApi().RetrieveUserDetail(token, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// A refused request shows the server's message and leaves every field as it was.
				if (result.ResultCode != 0) {
					mContext.showToastMessage(result.Message);
					return;
				}
				UserDetail user = ((UserDetailResult) result).userInfo;
				PersonNoView.setText(String.valueOf(user.PersonNo));
				// A role other than 0, 1 or 2 leaves the role text unchanged.
				switch (user.Role) {
				case 0:
					UserRoleView.setText("学生");
					break;
				case 1:
					UserRoleView.setText("教师");
					break;
				case 2:
					UserRoleView.setText("编者");
					break;
				}
				// Null or empty values are skipped, so the text already in a field stays when the
				// server has nothing for it.
				if (!CommonUtil.isNullOrEmpty(user.TelePhoneNum))
					TelePhoneNumView.setText(user.TelePhoneNum);
				if (!CommonUtil.isNullOrEmpty(user.Email))
					EmailView.setText(user.Email);
				if (!CommonUtil.isNullOrEmpty(user.NickName))
					NickNameView.setText(user.NickName);
				if (!CommonUtil.isNullOrEmpty(user.FormalName))
					FormalNameView.setText(user.FormalName);
				if (!CommonUtil.isNullOrEmpty(user.BirthdayString)) {
					birthday = user.BirthdayString;
					BirthdayView.setText(birthday);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}

	private void updateUserInfo() {
		// Read when save is pressed and held final, so the callback can hand the same strings to
		// the activity after the server accepts them.
		final String nickName = NickNameView.getText().toString();
		final String formalName = FormalNameView.getText().toString();
		new ServiceApi().ModifyUserInfo(token, nickName, formalName, birthday,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						// Only a ResultCode of 0 counts as saved, and only then is the activity's
						// copy of the names updated.
						if (result.ResultCode == 0) {
							mContext.showToastMessage("保存成功");
							// 修改数据保证界面一致
							mContext.updateUserInfo(nickName, formalName, null);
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
}
