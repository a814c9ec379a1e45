/*
 * Lets a signed-in user submit a new email address. The button handler sends it with the cached
 * token to the service. On success it copies the address into the static email view of
 * PersonalInformationFragment, shows a toast and closes the screen with a slide-right animation.
 * On a rejected request or a failed call it only shows a toast.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.fensanix.fragment.PersonalInformationFragment;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.view.EmailAutoCompleteTextView;

public class ModifyUserEmailActivity extends HyActivityBase {

    private String token;

    private EmailAutoCompleteTextView email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_email);

        // Read once here and reused by every send request made from this screen.
        token = getToken();

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);

        email = (EmailAutoCompleteTextView) findViewById(R.id.email);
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

    public void sendActiveEmailBtnClick(View v) {
        // Final so the anonymous listener can write the same text into the fragment's view after
        // the call returns.
        final String EmailAddress = email.getText().toString();
        ServiceApi sApi = new ServiceApi();
        sApi.SendValidEmailActive(token, EmailAddress, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {
                // ResultCode 0 is treated as success; any other code shows the server's Message
                // and keeps the screen open so the user can edit and retry.
                if (result.ResultCode == 0) {
                    // Writes through a static field, so the personal information screen shows the
                    // new address when this activity finishes.
                    PersonalInformationFragment.EmailView.setText(EmailAddress);
                    showToastMessage("已发送到您的邮箱，请注意查收！");
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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
