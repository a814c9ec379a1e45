/*
 * Checks the three password fields, then sends the token and the old and new passwords to
 * ServiceApi.ModifyPassword. Each password is passed through StringEncrypt.Encrypt with the fixed
 * suffix first. The screen closes only on result code 0; any other outcome shows a toast and
 * stays.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;

/** Changes the password: the old one and the new one twice, hashed as the login sends them. */
public class ModifyPasswordActivity extends HyActivityBase {
	private EditText oldPasswordView;
	private EditText passwordView;
	private EditText confirmPassView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		setTitle("修改密码");
		ActionBar actionBar = getActionBar();
		// Makes the action bar icon a back button, handled in onOptionsItemSelected.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		oldPasswordView = (EditText) findViewById(R.id.oldPassword);
		passwordView = (EditText) findViewById(R.id.password);
		confirmPassView = (EditText) findViewById(R.id.confirmPassword);
		findViewById(R.id.modifyBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Must follow finish to replace the default closing animation with a slide to the
			// right.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void modifyPassword() {
		String oldPass = oldPasswordView.getText().toString();
		String pass = passwordView.getText().toString();
		if (CommonUtil.isNullOrEmptyOrContainEnter(oldPass)
				|| CommonUtil.isNullOrEmptyOrContainEnter(pass)) {
			showToastMessage("密码不能为空");
			return;
		}
		// The raw texts are compared before any encryption. The confirm field needs no empty check
		// of its own, since it must equal the new password, which is already non-empty.
		if (!pass.equals(confirmPassView.getText().toString())) {
			showToastMessage("密码不一致");
			return;
		}
		// The same hash as the login sends.
		new ServiceApi().ModifyPassword(getToken(),
				StringEncrypt.Encrypt(oldPass + "PASSWORD_SALT_PLACEHOLDER", null),
				StringEncrypt.Encrypt(pass + "PASSWORD_SALT_PLACEHOLDER", null),
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							showToastMessage("修改成功");
							// Closing only on success lets the user correct the fields and try
							// again.
							finish();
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
}
