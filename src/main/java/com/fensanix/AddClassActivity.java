/*
 * Creates a new class or edits an existing one, choosing the mode by whether the launching intent
 * carries a QaClass under CURRENT_CLASSINFO. Three spinners (grade, length of schooling, class
 * number) write their selected positions into fields, and the grade listener also derives a
 * default education start date and schooling length. In create mode the school box gets
 * suggestions fetched from ServiceApi; in edit mode the form is prefilled and the school name is
 * locked. Submitting validates the fields, maps positions to values and calls AddClass or
 * ModifyClass, re-enabling the button when the callback returns.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.entity.CandidateSchool;
import com.fensanix.entity.QaClass;
import com.fensanix.service.CandidateSchoolListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.util.Calendar;

public class AddClassActivity extends HyActivityBase {

	private Spinner grideSpinner;
	private TextView eduStartStr;
	private Spinner year_school;
	private Spinner classNameSpinner;
	private EditText className;
	private EditText ClassIntroduceView;
	private Button submitBtn;
	private AutoCompleteTextView SchoolNameView;
	/**
	 * Intent extra key under which the caller passes the serialized QaClass to edit.
	 */
	public static final String CURRENT_CLASSINFO = "COM.QASSIT.CLASSINFO";
	/**
	 * Null until the server returns a non-empty list; kept in the same order as the suggestion
	 * names given to the adapter.
	 */
	private CandidateSchool[] SchoolList;
	private String token;
	/**
	 * Sent only when creating; stays 0 when no listed school matches the typed name.
	 */
	private long schoolId;
	/**
	 * Index into GradeName, sent to the server as the grade value itself.
	 */
	private int GradePosition;
	/**
	 * Index into lengthOfSchool; AddClass maps positions 0 to 3 onto 0, 3, 5 and 6 years.
	 */
	private int lengthOfSchoolPosition;
	private int classNoPosition;
	/**
	 * Holds 32 labels: position 0 unspecified, 1 to 30 numbered classes, 31 other.
	 */
	private String[] classNo;
	/**
	 * Positions 1 to 6 are primary grades, 7 to 9 junior middle, 10 to 12 senior; 0, 13 and 14 get
	 * no derived start date.
	 */
	private String[] GradeName = { "未指定", "一年级", "二年级", "三年级", "四年级",
			"五年级", "六年级", "初一", "初二", "初三", "高一", "高二", "高三", "高复", "其他" };
	private String[] lengthOfSchool = { "未指定", "三年制", "五年制", "六年制" };
	// 当前查看的班级信息
	private QaClass currentClass;
	// Set while an edited class fills the form, so the grade's first callback keeps its stored date
	// and length.
	private boolean fillingForm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_class);

		token = getToken();
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		currentClass = (QaClass) getIntent().getSerializableExtra(
				AddClassActivity.CURRENT_CLASSINFO);
		SchoolNameView = (AutoCompleteTextView) findViewById(R.id.SchoolNameView);
		grideSpinner = (Spinner) findViewById(R.id.grideSpinner);
		eduStartStr = (TextView) findViewById(R.id.eduStartStr);
		year_school = (Spinner) findViewById(R.id.year_school);
		classNameSpinner = (Spinner) findViewById(R.id.classNameSpinner);
		className = (EditText) findViewById(R.id.className);
		ClassIntroduceView = (EditText) findViewById(R.id.ClassIntroduceView);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddClass();
			}
		});

		eduStartStr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date.
				final Calendar c = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(
						AddClassActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker arg0, int year,
									int mounth, int day) {
								// The picker's month is zero-based, hence +1; the text is not
								// zero-padded, so March is written as 3.
								eduStartStr.setText(year + "-" + (mounth + 1)
										+ "-" + day);
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DATE));

				dpd.show();
			}
		});
		SchoolNameView.setOnClickListener( new View.OnClickListener(){
		     @Override
		      public void onClick(View v) {
				SchoolNameView.showDropDown();
		      }
		});
		SchoolNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the tapped suggestion's position to its school AutoId.
				schoolId = SchoolList[position].AutoId;
			}

		});
		// 年级选择
		ArrayAdapter<String> grideDataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, GradeName);
		grideDataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		grideSpinner.setAdapter(grideDataAdapter);
		grideSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						GradePosition = pos;
						// Consumed once, so the first callback after edit mode prefills the grade
						// leaves the stored start date and length alone.
						if (fillingForm) {
							fillingForm = false;
							return;
						}
						// A school year starts in September, so in January to June the current
						// school year began the previous calendar year.
						final Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int mounth = c.get(Calendar.MONTH) + 1;
						if (mounth <= 6) {
							year--;
						}
						// 小学
						if (GradePosition >= 1 && GradePosition <= 6) {
							// Counts back to the first grade: with base year Y, grade position 3
							// gives Y - 3 + 1 = Y - 2.
							year = year - GradePosition + 1;
							// Position 3 is the six-year length.
							lengthOfSchoolPosition = 3;
						}
						// 初中
						if (GradePosition >= 7 && GradePosition <= 9) {
							year = year - GradePosition + 7;
							// Junior middle counts back from position 7 and uses position 1, the
							// three-year length.
							lengthOfSchoolPosition = 1;
						}
						// 高中
						if (GradePosition >= 10 && GradePosition <= 12) {
							year = year - GradePosition + 10;
							lengthOfSchoolPosition = 1;
						}
						// Unspecified, 13 and 14 keep whatever date and length are shown.
						if (GradePosition > 0) {
							eduStartStr.setText(year + "-9-1");
							// This selection fires the length listener, which writes the same
							// position back.
							year_school.setSelection(lengthOfSchoolPosition,
									true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// 学制选择
		ArrayAdapter<String> lengthOfSchoolDataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, lengthOfSchool);
		lengthOfSchoolDataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year_school.setAdapter(lengthOfSchoolDataAdapter);
		year_school
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						lengthOfSchoolPosition = pos;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// 班级选择
		classNo = new String[32];
		classNo[0] = "未指定";
		for (int i = 1; i < 31; i++) {
			classNo[i] = i + "班";
		}
		classNo[31] = "其他";
		ArrayAdapter<String> classNoDataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, classNo);
		classNoDataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classNameSpinner.setAdapter(classNoDataAdapter);
		classNameSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						classNoPosition = pos;
						// 其他
						if (classNoPosition == 31) {
							className.setVisibility(View.VISIBLE);
							if (currentClass != null) {
								className
										.setText(currentClass.className);
							} else {
								className.setText("");
							}
						} else {
							// Other positions hide the box but copy the label into it, so AddClass
							// reads the class name the same way in every case.
							className.setVisibility(View.GONE);
							if (classNoPosition > 0) {
								className.setText(classNo[pos]);
							} else {
								className.setText("");
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		if (currentClass != null) {
			setTitle("修改班级");
			SchoolNameView.setText(currentClass.schoolName);
			SchoolNameView.setEnabled(false);
			SchoolNameView.setBackground(null);

			// Any grade outside 0 to 13 is shown as position 14, "other".
			if (currentClass.Grade >= 0 && currentClass.Grade <= 13) {
				GradePosition = currentClass.Grade;
			} else {
				GradePosition = 14;
			}
			// Must be set before the selection so the grade listener skips its date and length
			// defaults.
			fillingForm = true;
			grideSpinner.setSelection(GradePosition, true);
			
			// The literal text "null" marks a missing date; the field then keeps its layout text.
			if (!currentClass.EduStartStr.equals("null")) {
				eduStartStr.setText(currentClass.EduStartStr);
			}

			// Stored years 3, 5 and 6 map back to positions 1, 2 and 3; any other value leaves the
			// position unchanged.
			switch (currentClass.LengthOfSchool) {
			case 3:
				lengthOfSchoolPosition = 1;
				break;
			case 5:
				lengthOfSchoolPosition = 2;
				break;
			case 6:
				lengthOfSchoolPosition = 3;
				break;
			}
			year_school.setSelection(lengthOfSchoolPosition, true);
			// Edit mode always selects "other" so the stored class name appears in the editable
			// box.
			classNoPosition = 31;
			classNameSpinner.setSelection(classNoPosition, true);
			ClassIntroduceView.setText(currentClass.brief);			
		} else {
			// 获得校名列表
			RetrieveCandidateSchoolList();
		}
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Slide-out animation for the back navigation.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// 获取候选学校列表
	private void RetrieveCandidateSchoolList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCandidateSchoolList(token,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						// ResultCode 0 is treated as success and the result cast to the list type;
						// an empty list or a failure leaves the suggestions unset.
						if (result.ResultCode == 0) {
							CandidateSchoolListResult temp = (CandidateSchoolListResult) result;
							if (temp.CandidateSchoolList.length > 0) {
								SchoolList = temp.CandidateSchoolList;
								String[] schoolNameArray = new String[SchoolList.length];
								for (int i = 0; i < SchoolList.length; i++) {
									schoolNameArray[i] = SchoolList[i].SchoolName;
								}
								ArrayAdapter<String> schoolAdapter = new ArrayAdapter<String>(
										AddClassActivity.this,
										android.R.layout.simple_list_item_1,
										schoolNameArray);
								SchoolNameView.setAdapter(schoolAdapter);
							}
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
					}
				});
	}

	// 新建或修改班级
	private void AddClass() {
		// Disabled against repeat submission; every path below turns it back on.
		submitBtn.setEnabled(false);
		String SchoolName = SchoolNameView.getText().toString();
		String ClassName = className.getText().toString();
		String ClassIntroduce = ClassIntroduceView.getText().toString();
		// Rejects an empty school or class name, or one containing a line break.
		if (CommonUtil.isNullOrEmptyOrContainEnter(SchoolName)
				|| CommonUtil.isNullOrEmptyOrContainEnter(ClassName)) {
			showToastMessage("学校名称和班级名称不能为空");
			submitBtn.setEnabled(true);
			return;
		}
		int length = 0;
		// Converts the spinner position to years, e.g. position 2 sends 5.
		switch (lengthOfSchoolPosition) {
		case 0:
			length = 0;
			break;
		case 1:
			length = 3;
			break;
		case 2:
			length = 5;
			break;
		case 3:
			length = 6;
			break;
		}
		String eduStart = eduStartStr.getText().toString();

		// Without a fetched list (edit mode or failed fetch) schoolId keeps its earlier value.
		if (SchoolList != null) {
			for (int i = 0; i < SchoolList.length; i++) {
				if (SchoolList[i].SchoolName.equals(SchoolName)) {
					schoolId = SchoolList[i].AutoId;
					break;
				}
				// Reset on each non-matching entry and the loop breaks on an exact match, so a
				// typed name not in the list leaves schoolId at 0.
				schoolId = 0;
			}
		}
		if (currentClass != null) {
			ServiceApi sApi = new ServiceApi();

			// Editing identifies the class by ClassId and sends no school fields.
			sApi.ModifyClass(token, ClassName, ClassIntroduce,
					currentClass.ClassId, GradePosition, eduStart, length,
					new IServiceCompletedListener() {

						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								showToastMessage("修改成功", Toast.LENGTH_SHORT);
								// The activity finishes, then the button is re-enabled anyway.
								finish();
							} else {
								showToastMessage(result.Message);
							}
							submitBtn.setEnabled(true);
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							// The HTTP-level status code is appended to the message.
							showToastMessage("服务异常" + statusCode);
							submitBtn.setEnabled(true);
						}
					});
		} else {

			ServiceApi sApi = new ServiceApi();
			// Creating sends both the matched schoolId and the typed name, so an unmatched name
			// goes with id 0.
			sApi.AddClass(token, ClassName, ClassIntroduce, schoolId,
					SchoolName, GradePosition, eduStart, length,
					new IServiceCompletedListener() {

						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								showToastMessage("新建成功", Toast.LENGTH_SHORT);
								finish();
							} else {
								showToastMessage(result.Message);
							}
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
