/*
 * Checks the account and password fields, sends the password through StringEncrypt.Encrypt with a
 * fixed suffix to ServiceApi.Login, and on result code 0 saves the user info and opens
 * MainContentActivity. The guest button skips the server: it reuses or creates a stored guest
 * token, makes it the current token and opens the same screen. Registration opens SubmitActivity
 * and leaves this screen on the stack.
 */
package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;

/** Login by e-mail or phone number and password, the way to registration, and guest entry. */
public class LoginActivity extends HyActivityBase {
	private EditText accountView;
	private EditText passwordView;
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle("登录");
		accountView = (EditText) findViewById(R.id.account);
		passwordView = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SubmitActivity.class));
			}
		});
		findViewById(R.id.demoBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A guest keeps one "androiddemo_" token across visits.
				String demoToken = getDemoToken();
				// Only the first guest entry creates a token; later ones find the stored one.
				if (demoToken == null) {
					demoToken = "androiddemo_" + CommonUtil.GetUUIDString();
					putDemoToken(demoToken);
				}
				// The guest token becomes the current token, so screens that read getToken() get
				// it.
				putToken(demoToken);
				startActivity(new Intent(LoginActivity.this, MainContentActivity.class));
				// finish removes the login screen, so going back from the main screen does not
				// return here.
				finish();
			}
		});
	}

	private void login() {
		String account = accountView.getText().toString();
		String pass = passwordView.getText().toString();
		if (CommonUtil.isNullOrEmptyOrContainEnter(account)) {
			showToastMessage("账号不能为空");
			return;
		}
		if (CommonUtil.isNullOrEmptyOrContainEnter(pass)) {
			showToastMessage("密码不能为空");
			return;
		}
		// Disabled while the request runs so a second tap can't send another login; both callbacks
		// enable it again.
		loginBtn.setEnabled(false);
		// The same hash as registration sends.
		pass = StringEncrypt.Encrypt(pass + "PASSWORD_SALT_PLACEHOLDER", null);
		new ServiceApi().Login(account, pass, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				loginBtn.setEnabled(true);
				if (result.ResultCode == 0) {
					LoginResult login = (LoginResult) result;
					SaveUserInfo(login);
					Intent intent = new Intent(LoginActivity.this, MainContentActivity.class);
					// Tells MainContentActivity whether the account has no records yet.
					intent.putExtra(MainContentActivity.RECORDCOUNT_ISNULL, login.RecordCount == 0);
					startActivity(intent);
					finish();
				} else {
					// Any nonzero code shows the server's message and keeps the user on this
					// screen.
					showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				loginBtn.setEnabled(true);
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
}
