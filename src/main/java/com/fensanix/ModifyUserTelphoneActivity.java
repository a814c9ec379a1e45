/*
 * Changes the user's phone number in two steps. The code button first requests a verification code
 * for an 11-character number, passing the fixed value 3. Only after the server accepts does it
 * start a 60-second countdown that relabels and disables that button. The next button then sends
 * the token, the number and the typed code. The activity finishes on success. onDestroy cancels
 * the countdown so it stops updating the button.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gc.materialdesign.views.ButtonFlat;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class ModifyUserTelphoneActivity extends HyActivityBase {

    private String telephone;
    private String token;

    private Button identityCodeBtn;
    private EditText identityCodeTxt;
    private EditText telNum;
    private ButtonFlat nextBtn;

    /**
     * 60000 ms total with a 1000 ms interval gives roughly one tick per second for a minute. One
     * instance serves the whole activity, so calling start() again restarts the same countdown.
     */
    private TimeCount time = new TimeCount(60000, 1000);//构造CountDownTimer对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the reset-password layout; the next button's label is overwritten below to fit
        // this screen.
        setContentView(R.layout.activity_reset_password);

        token = getToken();

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);

        telNum = (EditText) findViewById(R.id.telNum);
        identityCodeTxt = (EditText) findViewById(R.id.identityCodeTxt);

        identityCodeBtn = (Button) findViewById(R.id.identityCodeBtn);
        nextBtn = (ButtonFlat) findViewById(R.id.nextBtn);
        nextBtn.setText("修改");

        identityCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telNum.getText().toString();
                // Only the length is checked. "13800000000" passes, while "1380000" or an empty
                // field shows a toast and sends nothing.
                if (tel.length() == 11) {
                    ServiceApi sApi = new ServiceApi();
                    sApi.SendTelValidCode(tel, 3, new IServiceCompletedListener() {
                        @Override
                        public void OnServiceSuccessCompleted(Result result) {
                            if (result.ResultCode == 0) {
                                // The countdown begins only once the server reports the code was
                                // sent. A rejected request leaves the button clickable with its
                                // current label.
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
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void nextBtnClick(View v) {
        // Kept in a field, unlike the code, though only this method reads it.
        telephone = telNum.getText().toString();
        String validCode = identityCodeTxt.getText().toString();

        // Any length other than 11 returns without a request and without a message.
        if (telephone.length() == 11) {
            ServiceApi sApi = new ServiceApi();
            sApi.ModifyUserTelphone(token, telephone, validCode, new IServiceCompletedListener() {
                @Override
                public void OnServiceSuccessCompleted(Result result) {
                    if (result.ResultCode == 0) {
                        showToastMessage("修改成功");
                        // Closes without the slide animation used by the home button.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so onTick and onFinish do not touch the button after the activity is
        // destroyed.
        time.cancel();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the button after the full minute so a new code can be requested.
            identityCodeBtn.setText("重新获取");
            identityCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            identityCodeBtn.setClickable(false);
            // Integer division truncates. 59400 ms left shows "59秒", and 999 ms shows "0秒".
            identityCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
