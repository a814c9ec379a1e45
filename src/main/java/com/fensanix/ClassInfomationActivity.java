/*
 * Displays the details of one class, passed as a serialized QaClass under CURRENT_CLASSINFO,
 * turning numeric codes into labels and empty fields into a placeholder. Tapping the creator row
 * opens MemberDetailActivity for that user. The action bar item sends a join request for the
 * class's ClassId through ServiceApi.
 */
package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.entity.QaClass;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

public class ClassInfomationActivity extends HyActivityBase {
	private TextView schoolName;
	private TextView Grade;
	private TextView EduStartStr;
	private TextView LengthOfSchool;
	private TextView ClassNo;
	private TextView className;
	private TextView brief;
	private TextView CreateUser;

	private String LengthOfSchoolInfo;
	private String GradeInfo;
	private QaClass classinformation;

	
	public final static String CURRENT_CLASSINFO = "COM.QASSIT.CLASSINFO";
	
	private LinearLayout createUserView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_infomation);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.ic_chevron_left);

		// onCreate dereferences this object throughout, so the launching intent must carry it.
		classinformation = (QaClass) this.getIntent().getSerializableExtra(
				CURRENT_CLASSINFO);

		schoolName = (TextView) findViewById(R.id.schoolName);
		Grade = (TextView) findViewById(R.id.Grade);
		EduStartStr = (TextView) findViewById(R.id.EduStartStr);
		LengthOfSchool = (TextView) findViewById(R.id.LengthOfSchool);
		ClassNo = (TextView) findViewById(R.id.ClassNo);
		className = (TextView) findViewById(R.id.className);
		brief = (TextView) findViewById(R.id.brief);
		CreateUser = (TextView) findViewById(R.id.CreateUser);

		createUserView = (LinearLayout) findViewById(R.id.createUserView);
		createUserView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The creator row only navigates when a creator is set; otherwise a tap does
				// nothing.
				if(classinformation.CreateUser!= null)
				{
					Intent intent = new Intent(ClassInfomationActivity.this,MemberDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("COM.QASSIT.MEMBER",classinformation.CreateUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		
		// Preset to the raw number, so codes outside 0 to 13 still show; 14 is shown as "14".
		GradeInfo = String.valueOf(classinformation.Grade);
		switch( classinformation.Grade)
		{
		case 0:GradeInfo = "未指定";
		break;
		case 1:GradeInfo = "一年级";
		break;
		case 2:GradeInfo = "二年级";
		break;
		case 3:GradeInfo = "三年级";
		break;
		case 4:GradeInfo = "四年级";
		break;
		case 5:GradeInfo = "五年级";
		break;
		case 6:GradeInfo = "六年级";
		break;
		case 7:GradeInfo = "初一";
		break;
		case 8:GradeInfo = "初二";
		break;
		case 9:GradeInfo = "初三";
		break;
		case 10:GradeInfo = "高一";
		break;
		case 11:GradeInfo = "高二";
		break;
		case 12:GradeInfo = "高三";
		break;
		case 13:GradeInfo = "高复";
		break;
		}
		Grade.setText(GradeInfo);
		
		// Only 0, 3, 5 and 6 have labels; any other length, such as 4, is shown as its digits.
		LengthOfSchoolInfo = String.valueOf(classinformation.LengthOfSchool);
		switch( classinformation.LengthOfSchool)
		{
		case 0:LengthOfSchoolInfo = "未指定";
			break;
		case 3:LengthOfSchoolInfo = "三年制";
			break;
		case 5:LengthOfSchoolInfo = "五年制";
			break;
		case 6:LengthOfSchoolInfo = "六年制";
			break;
			
		}
		LengthOfSchool.setText(LengthOfSchoolInfo);
		
		ClassNo.setText(String.valueOf(classinformation.ClassNo));
		
		// Each later check overwrites the earlier one, so the name prefers FormalName, then
		// NickName, Email and TelePhoneNum. Fields holding the text "null" are skipped: NickName
		// "x" with FormalName "null" shows "x", and if all four hold it the text is empty.
		if(classinformation.CreateUser!= null)
		{
			String src_name = "";
			if(!classinformation.CreateUser.TelePhoneNum.equals("null"))
				src_name = classinformation.CreateUser.TelePhoneNum;
			if(!classinformation.CreateUser.Email.equals("null"))
				src_name = classinformation.CreateUser.Email;
			if(!classinformation.CreateUser.NickName.equals("null"))
				src_name = classinformation.CreateUser.NickName;
			if(!classinformation.CreateUser.FormalName.equals("null"))
				src_name = classinformation.CreateUser.FormalName;
			CreateUser.setText(src_name);
		}
		else
		{
			CreateUser.setText("未指定");
		}


		
		if(!CommonUtil.isNullOrEmpty(classinformation.schoolName))
		{
			schoolName.setText(classinformation.schoolName);
		}
		else
		{
			schoolName.setText("未指定");
		}
		if(!CommonUtil.isNullOrEmpty(classinformation.EduStartStr))
		{
			EduStartStr.setText(classinformation.EduStartStr);
		}
		else
		{
			EduStartStr.setText("未指定");
		}
		// Unlike school name and start, an empty class name or brief gets no placeholder and keeps
		// the layout's own text.
		if(!CommonUtil.isNullOrEmpty(classinformation.className))
			className.setText(classinformation.className);
		if(!CommonUtil.isNullOrEmpty(classinformation.brief))
			brief.setText(classinformation.brief);

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// add button to the action bar
		getMenuInflater().inflate(R.menu.class_infomation_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.addInClass:
			// The request uses the ClassId field, while the list screens key classes by AutoId.
			RequestToClass(classinformation.ClassId);
			break;

		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void RequestToClass(long classId) {
		ServiceApi sApi = new ServiceApi();
		// The token is fetched from the base activity at call time rather than kept in a field.
		sApi.RequestToClass(getToken(), classId,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {

						// A zero result code gets a fixed short toast; any other code shows the
						// server's message.
						if (result.ResultCode == 0) {
							showToastMessage("请等待管理员处理", Toast.LENGTH_SHORT);
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常"+statusCode);
					}

				});
	}
}
