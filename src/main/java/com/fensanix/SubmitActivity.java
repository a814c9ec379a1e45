/*
 * Registration screen that collects an email and/or phone number, a password typed twice, a role
 * and, for one role, a publisher kind, then sends them through ServiceApi.Submit. The radio-group
 * listeners write the shared role and PublisherType fields, and submitBtnOnClick later reads them,
 * so the last selection is what gets sent. A separate button asks the service for a phone
 * verification code and, on success, starts the TimeCount countdown that locks that button until
 * it ends. The submit button is usable only while the terms checkbox is checked, and
 * submitBtnOnClick disables it for the length of each request.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;
import com.fensanix.view.EmailAutoCompleteTextView;

public class SubmitActivity extends HyActivityBase {

	private EmailAutoCompleteTextView emailView;
	private EditText telNumView;
	private EditText passwordView;
	private EditText confirmPassView;
	private EditText identityCodeTxt;
	private TextView invalidView;
	private ButtonFlat submitBtn;
	private Button identityCodeBtn;
	private RelativeLayout identityCodeView;
	private LinearLayout PublisherSelectedView;
	private View dividerView;
	private TextView userKnowText;
	private CheckBox userMustCheck;
	private RadioGroup radioGroup;
	private RadioGroup radioGroupOfPublisher;
	/**
	 * Role code sent with registration (0, 1 or 2) as set by the role radio listener.
	 */
	private int role;
	/**
	 * Sent with every registration; keeps its default of 1 unless the publisher group picks its
	 * second label, even for roles that never see that group.
	 */
	private int PublisherType = 1;
	/**
	 * A single 60-second countdown ticking once a second, shared by every code request; onDestroy
	 * cancels it.
	 */
	private TimeCount time = new TimeCount(60000, 1000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		emailView = (EmailAutoCompleteTextView) findViewById(R.id.account);
		telNumView = (EditText) findViewById(R.id.telNum);
		passwordView = (EditText) findViewById(R.id.password);
		confirmPassView = (EditText) findViewById(R.id.confirmPassword);
		identityCodeTxt = (EditText) findViewById(R.id.identityCodeTxt);
		invalidView = (TextView) findViewById(R.id.invalidPassView);
		submitBtn = (ButtonFlat) findViewById(R.id.submitBtn);
		identityCodeBtn = (Button) findViewById(R.id.identityCodeBtn);
		identityCodeView = (RelativeLayout) findViewById(R.id.identityCodeView);
		PublisherSelectedView = (LinearLayout) findViewById(R.id.PublisherSelectedView);
		dividerView = findViewById(R.id.dividerView);
		userKnowText = (TextView) findViewById(R.id.UserKnowText);
		userMustCheck = (CheckBox) findViewById(R.id.UserMustCheck);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroupOfPublisher = (RadioGroup) findViewById(R.id.radioGroupOfPublisher);

		// The role is picked by the button's visible label text, so renaming a label in the layout
		// leaves role at its previous value (0 until changed). Only an editor sees the publisher
		// choice.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if (rb.getText().toString().equals("学生")) {
					role = 0;
					PublisherSelectedView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				}
				if (rb.getText().toString().equals("教师")) {
					role = 1;
					PublisherSelectedView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				}
				if (rb.getText().toString().equals("编者")) {
					role = 2;
					PublisherSelectedView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
				}
			}
		});

		// A label other than the two matched leaves PublisherType unchanged.
		radioGroupOfPublisher
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						if (rb.getText().toString().equals("教辅商"))
							PublisherType = 1;
						if (rb.getText().toString().equals("自由编者"))
							PublisherType = 2;
					}
				});

		// 控制确认密码
		confirmPassView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The comparison runs only when the confirm field changes, so editing the password
				// afterwards leaves the warning as it was until the confirm field is edited again.
				String password = passwordView.getText().toString();

				if (!password.equals(s.toString())) {
					invalidView.setVisibility(View.VISIBLE);
				} else
					invalidView.setVisibility(View.INVISIBLE);
			}
		});

		// 获取验证码
		identityCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailAddress = emailView.getText().toString();
				String telNum = telNumView.getText().toString();
				if (CommonUtil.isNullOrEmptyOrContainEnter(emailAddress)
						&& CommonUtil.isNullOrEmptyOrContainEnter(telNum)) {
					showToastMessage("注册账号不能为空");
				} else {
					// Either account field passes the check above, but a code is requested only
					// for an 11-character phone number; an email with an empty phone number falls
					// through to the phone-number toast.
					if (telNum.length() == 11) {
						ServiceApi sApi = new ServiceApi();
						sApi.SendTelValidCode(telNum, 1,
								new IServiceCompletedListener() {
									@Override
									public void OnServiceSuccessCompleted(
											Result result) {
										// Only ResultCode 0 starts the countdown; any other code
										// shows the server's message and leaves the button usable.
										if (result.ResultCode == 0) {
											// 验证码已经发送
											time.start();
										} else {
											showToastMessage(result.Message);
										}
									}

									@Override
									public void OnServiceFailed(int statusCode) {
										showToastMessage("服务异常" + statusCode);
									}
								});
					} else {
						showToastMessage("请正确输入手机号");
					}
				}
			}
		});

		// 显示用户必读
		userKnowText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// No USETYPESS extra is added, so WebBrowsingActivity falls back to type 0.
				Intent intent = new Intent(SubmitActivity.this,
						WebBrowsingActivity.class);
				SubmitActivity.this.startActivity(intent);
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitBtnOnClick();
			}
		});
		// 控制用户必读按钮
		userMustCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// Submitting is allowed only while this box is checked; the two fixed ARGB
						// colours mark the enabled and disabled states.
						if (userMustCheck.isChecked()) {
							submitBtn.setEnabled(true);
							submitBtn.setBackgroundColor(0xffee7942);
						} else {
							submitBtn.setEnabled(false);
							submitBtn.setBackgroundColor(0xffcccccc);
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// overridePendingTransition comes right after finish() so that the slide animation
			// applies to this closing activity.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates in a fixed order (account, empty password, mismatch) and stops at the first
	 * failure with a toast. Every failing branch and both service callbacks re-enable the button
	 * disabled on entry, so further taps do nothing while a request is pending.
	 */
	private void submitBtnOnClick() {
		submitBtn.setEnabled(false); // 使按钮不能点击
		String emailAddress = emailView.getText().toString();
		String telNum = telNumView.getText().toString();
		// 判断注册
		if (CommonUtil.isNullOrEmptyOrContainEnter(emailAddress)
				&& CommonUtil.isNullOrEmptyOrContainEnter(telNum)) {
			showToastMessage("注册账号不能为空");
			submitBtn.setEnabled(true);
		} else {
			String pass = passwordView.getText().toString();
			String confirmPass = confirmPassView.getText().toString();
			String nickName = null;
			if (CommonUtil.isNullOrEmptyOrContainEnter(pass)) {
				showToastMessage("密码不能为空");
				submitBtn.setEnabled(true);
			} else {
				if (!pass.equals(confirmPass)) {
					showToastMessage("密码不一致");
					submitBtn.setEnabled(true);
				} else {
					String identityCode = identityCodeTxt.getText().toString();
					// The password plus a fixed suffix goes through StringEncrypt.Encrypt, and
					// only that result is passed to Submit.
					pass = StringEncrypt.Encrypt(pass + "PASSWORD_SALT_PLACEHOLDER", null);
					// The currently stored demo token goes with the request; a successful
					// registration replaces it below.
					String demoToken = getDemoToken();

					ServiceApi sApi = new ServiceApi();
					sApi.Submit(emailAddress, telNum, pass, nickName, role,
							PublisherType, identityCode, demoToken,
							new IServiceCompletedListener() {
								@Override
								public void OnServiceSuccessCompleted(
										Result result) {
									if (result.ResultCode == 0) {
										
										// Fixed prefix plus a UUID, so each successful
										// registration stores a new value.
										String demoToken = "androiddemo_" + CommonUtil.GetUUIDString();
										// 保存后续操作需要使用的TOKEN
										putDemoToken(demoToken);
										showToastMessage("注册成功", Toast.LENGTH_SHORT);
										finish();
									} else
										showToastMessage(result.Message);
									// Runs on success as well, after finish(), so the button is
									// re-enabled whatever the ResultCode.
									submitBtn.setEnabled(true);
								}

								@Override
								public void OnServiceFailed(int statusCode) {
									showToastMessage("服务异常" + statusCode);
									submitBtn.setEnabled(true);
								}
							});
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they no longer touch identityCodeBtn after the activity is gone.
		time.cancel();
	}

	// 计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			identityCodeBtn.setText("重新获取");
			identityCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Clickable is cleared on every tick, so the button stays locked for the whole count.
			// Integer division shows whole seconds: 59400 ms left displays 59.
			identityCodeBtn.setClickable(false);
			identityCodeBtn
					.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
