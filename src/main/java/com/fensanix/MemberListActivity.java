/*
 * Shows the members of one class, whose id arrives as a long extra under CURRENT_CLASS, and lets
 * the user invite, promote, demote or remove members and set their per-subject correction rights.
 * Each change is a ServiceApi call, and a successful result reruns retrieveClassDetail, so the
 * list is rebuilt from the server rather than edited in place. A long press stores that row's
 * classPrivilege in CurrentMemberPrivilege before the context menu is built, and that value
 * decides which privilege item is shown. Privilege is recomputed on each successful fetch and is
 * checked only by the correction-rights dialog. A rightward fling over the layout closes the
 * screen.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.adapter.ClassDetailAdapter;
import com.fensanix.entity.ClassDetail;
import com.fensanix.service.ClassDetailResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.util.ArrayList;

/**
 * The activity is its own touch and gesture listener: touches on allMember go to mGestureDetector,
 * which calls back into onFling here.
 */
public class MemberListActivity extends HyActivityBase implements View.OnTouchListener,GestureDetector.OnGestureListener {
	private EditText desUserView;
	private ListView membersListView;
	private LinearLayout allMember;
	private GestureDetector mGestureDetector;
	/**
	 * Sent with every service call in this screen; it is 0 when the launching intent lacks the
	 * extra.
	 */
	private long class_AutoId;
	/**
	 * Thresholds for onFling: horizontal travel must exceed 150 pixels and horizontal speed must
	 * exceed 10 pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE = 150;
	private static final int FLING_MIN_VELOCITY = 10;
	/**
	 * Extra key used both to read the class id in onCreate and to pass it on to
	 * SearchUserActivity.
	 */
	public final static String CURRENT_CLASS = "COM.QASSIT.CLASS";
	/**
	 * True when the signed-in user's row has classPrivilege 1 in the latest successful fetch.
	 */
	private boolean Privilege;
	/**
	 * classPrivilege of the row most recently long-pressed, kept so onCreateContextMenu can choose
	 * between the set and cancel items.
	 */
	private boolean CurrentMemberPrivilege;
	private ClassDetailAdapter adapter;
	private TextView noMemberView;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_memberlist);
    	ActionBar actionBar=getActionBar();
    	actionBar.setHomeButtonEnabled(true);
    	actionBar.setIcon(R.drawable.ic_chevron_left);
		Intent classIntent=getIntent();
		class_AutoId=classIntent.getLongExtra(CURRENT_CLASS, 0);
		token=getToken();
		mGestureDetector=new GestureDetector(this,this);
		noMemberView=(TextView)findViewById(R.id.noMemberView);
		membersListView=(ListView)findViewById(R.id.members_list);
		allMember=(LinearLayout)findViewById(R.id.allMember);
		// onTouch can return false, so making the view long-clickable lets its own touch handling
		// claim the down event; later move and up events then still reach the detector and onFling
		// can fire.
		allMember.setOnTouchListener(this);  
		allMember.setLongClickable(true);
		membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
             public void onItemClick(AdapterView parent, View v, int position, long id) {
            	 ClassDetail member=(ClassDetail)membersListView.getAdapter().getItem(position);
            	 // Tapping your own row does nothing; any other row opens MemberDetailActivity
            	 // with that member serialized under the member extra key.
            	 if (member.member.AutoId!=getUserId_2()) {
            		 Intent intent=new Intent(MemberListActivity.this,MemberDetailActivity.class);
                	 Bundle bundle=new Bundle();
                	 bundle.putSerializable("COM.QASSIT.MEMBER", member.member);
                	 intent.putExtras(bundle);
                	 startActivity(intent);
				}
             }
		});
		membersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassDetail member=(ClassDetail)membersListView.getAdapter().getItem(position);
				// This runs before the context menu is created; returning false lets the long
				// click go on to open the context menu registered below.
				CurrentMemberPrivilege=(member.classPrivilege==1)?true:false;
				return false;
			}
		});
		registerForContextMenu(membersListView);
		// Members load here and after successful actions on this screen; returning from
		// SearchUserActivity does not reload them.
		retrieveClassDetail();
	}
	
	/**
	 * Builds a new adapter on each call, with rows of classPrivilege 1 ahead of the rest and
	 * server order kept within each group. Example: server order A(0), B(1), C(0), D(1) is shown
	 * as B, D, A, C. A nonzero ResultCode shows the server message and keeps the current list,
	 * while an empty array swaps in the no-member view.
	 */
	private void retrieveClassDetail(){	
		ServiceApi sApi=new ServiceApi();
		sApi.RetrieveClassDetail(token, class_AutoId, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode==0) {
					ClassDetailResult temp=(ClassDetailResult)result;
					if (temp.CurrentClassDetail.length>0) {
						hideNoRecordView();
						ArrayList<ClassDetail> admin=new ArrayList<ClassDetail>();
						ArrayList<ClassDetail> member=new ArrayList<ClassDetail>();
						// If the fetch fails or returns no rows, this reset does not run and the
						// earlier value stays.
						Privilege=false;
						for(ClassDetail item:temp.CurrentClassDetail){
							if (item.classPrivilege==1) {
								admin.add(item);
								// Privilege is set only here, anew from each fetched list.
								if (item.member.AutoId== getUserId_2()) {
									Privilege=true;
								}
							}else{
								member.add(item);
							}
						}
						adapter=new ClassDetailAdapter(MemberListActivity.this,R.layout.class_detail_list_item);
						adapter.addAll(admin);
						adapter.addAll(member);
						membersListView.setAdapter(adapter);
					}else {
						showNoRecordView();
					}
				}else {
					showToastMessage(result.Message);
				}		
			}

			// Transport failures show the status code after a fixed message and leave the list as
			// it was.
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常"+statusCode);
			}
			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.member_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon finishes with the same slide-out animation that the rightward fling uses.
		case android.R.id.home:
			this.finish();
	    	overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.addMember:
			Intent intent=new Intent(MemberListActivity.this,SearchUserActivity.class);
			// The class id is forwarded so the search screen works on this class.
			intent.putExtra(CURRENT_CLASS, class_AutoId);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reuses the export-questions layout and relabels its two buttons as the two ways to invite;
	 * each button opens its input dialog and then cancels this chooser.
	 */
	public void showInvitationMethodDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		final View dialogView = getLayoutInflater().inflate(R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();	
		Button exportAllBtn=(Button)dialogView.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn=(Button)dialogView.findViewById(R.id.exportSelectedbtn);
		exportAllBtn.setText("通过邮箱/手机号邀请");
		exportSelectedbtn.setText("通过个人编号邀请");

		exportAllBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SendInvitationByEmailOrTel();
				dialog.cancel();
			}			
		});
		
		exportSelectedbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				SendInvitationByPersonNo();
				dialog.cancel();
			}				
		});
		
		dialog.show();
	}

	private void SendInvitationByEmailOrTel(){
		// Each invitation dialog replaces desUserView, so the Invite method run by this dialog's
		// OK button reads the field created here.
		desUserView=new EditText(this);  
		desUserView.setHint("邮箱/手机号");
		new AlertDialog.Builder(this)  
	    .setTitle("邀请成员")  
	    .setView(desUserView)  
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  		    
	        public void onClick(DialogInterface dialog, int which) {  
	        	InviteUserToClassNowByEmailOrTel();
	        }  
	    })  
	    .setNegativeButton("取消", null)  
	    .show();   
	}
	
	/**
	 * Refuses input for which CommonUtil.isNullOrEmptyOrContainEnter is true. The typed text goes
	 * in the first target argument with the second left empty, and the person-number path does the
	 * reverse, so the two paths differ only in which argument carries the text.
	 */
	private void InviteUserToClassNowByEmailOrTel() {
		String desUser=desUserView.getText().toString();
		if (CommonUtil.isNullOrEmptyOrContainEnter(desUser)) {
			showToastMessage("不能为空");
		}else{
			ServiceApi sApi=new ServiceApi();
			sApi.InviteUserToClass(token, desUser, "", class_AutoId, new IServiceCompletedListener(){

				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode==0) {
						showToastMessage("邀请成功，等待对方处理", Toast.LENGTH_SHORT);
						retrieveClassDetail();
					}else {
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
	
	/**
	 * Same dialog as the email/phone path, except that its OK button calls the person-number
	 * invite.
	 */
	private void SendInvitationByPersonNo(){
		desUserView=new EditText(this);  
		desUserView.setHint("个人编号");
		new AlertDialog.Builder(this)  
	    .setTitle("邀请成员")  
	    .setView(desUserView)  
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  		    
	        public void onClick(DialogInterface dialog, int which) {  
	        	InviteUserToClassNowByPersonNo();
	        }  
	    })  
	    .setNegativeButton("取消", null)  
	    .show();   
	}
	
	/**
	 * The typed text goes in the second target argument this time; a success toast is followed by
	 * a reload.
	 */
	private void InviteUserToClassNowByPersonNo() {
		String desUser=desUserView.getText().toString();
		if (CommonUtil.isNullOrEmptyOrContainEnter(desUser)) {
			showToastMessage("不能为空");
		}else{
			ServiceApi sApi=new ServiceApi();
			sApi.InviteUserToClass(token, "", desUser, class_AutoId, new IServiceCompletedListener(){

				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode==0) {
						showToastMessage("邀请成功，等待对方处理", Toast.LENGTH_SHORT);
						retrieveClassDetail();
					}else {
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.member_list_context_menu, menu);
		// Exactly one of the two privilege items is visible, chosen from the row that was
		// long-pressed just before.
		menu.findItem(R.id.setPrivilege).setVisible(!CurrentMemberPrivilege);
		menu.findItem(R.id.cancelPrivilege).setVisible(CurrentMemberPrivilege);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position comes from the long-pressed list row, so the member is looked up in the
		// adapter that is current now.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int position=info.position;
	    ClassDetail member=(ClassDetail)membersListView.getAdapter().getItem(position);
		boolean result=false;
		switch (item.getItemId()) {
			case R.id.setPrivilege:
				setPrivilegeFromClass(member.member.AutoId);
				result=true;
				break;
			case R.id.cancelPrivilege:	
				cancelPrivilegeFromClass(member.member.AutoId);
				result=true;
				break;
			case R.id.setCorrectPrivilege:
				// The member's current correction mask is passed in so the dialog opens with its
				// checkboxes already set.
				setCorrectPrivilege(member.member.AutoId,class_AutoId,member.CorrectAuthority);
				result=true;
				break;
			case R.id.deleteMember:	
				RemoveUserFromClass(member.member.AutoId);
				result=true;
				break;
			default:
				result=super.onContextItemSelected(item);
		}	
		return result;
	}
	
	/**
	 * Decodes the mask into six checkboxes and, on OK, encodes the checked boxes into a new mask.
	 * Example: mask 13 is 1+4+8, so the boxes for bits 1, 4 and 8 start checked, and unchecking
	 * the bit-4 box saves 9. Bits above 32 are not shown and are dropped on save.
	 */
	private void setCorrectPrivilege(long userId,final long class_AutoId,int CorrectAuthority){
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	    builder.setTitle("批改权限");  
	    LayoutInflater inflater = getLayoutInflater();  
	    View dialogView = inflater.inflate(R.layout.setcorrect_privilege, null);  
	    final CheckBox chinese=(CheckBox)dialogView.findViewById(R.id.chinese);
	    final CheckBox English=(CheckBox)dialogView.findViewById(R.id.English);
	    final CheckBox Math=(CheckBox)dialogView.findViewById(R.id.Math);
	    final CheckBox Science=(CheckBox)dialogView.findViewById(R.id.Science);
	    final CheckBox History=(CheckBox)dialogView.findViewById(R.id.History);
	    final CheckBox politics=(CheckBox)dialogView.findViewById(R.id.politics);
	    // Each subject is one bit of the correct authority mask
	    if ((CorrectAuthority&1)==1) {
			chinese.setChecked(true);
		}
	    if ((CorrectAuthority&2)==2) {
			English.setChecked(true);
		}
	    if ((CorrectAuthority&4)==4) {
			Math.setChecked(true);
		}
	    if ((CorrectAuthority&8)==8) {
			Science.setChecked(true);
		}
	    if ((CorrectAuthority&16)==16) {
			History.setChecked(true);
		}
	    if ((CorrectAuthority&32)==32) {
			politics.setChecked(true);
		}
	    builder.setView(dialogView);  
	    builder.setPositiveButton("确定",  
	        new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface arg0, int arg1) {  
	            	// Adding distinct powers of two is the same as OR-ing the bits, so the result
	            	// stays between 0 and 63.
	            	int Authority=0;
	            	if (chinese.isChecked()) {
						Authority=Authority+1;
					}
	            	if (English.isChecked()) {
						Authority=Authority+2;
					}
	            	if (Math.isChecked()) {
						Authority=Authority+4;
					}
	            	if (Science.isChecked()) {
						Authority=Authority+8;
					}
	            	if (History.isChecked()) {
						Authority=Authority+16;
					}
	            	if (politics.isChecked()) {
						Authority=Authority+32;
					}
	            	// Privilege is read when OK is pressed, using the latest fetch; if it is
	            	// false, only a refusal toast appears and no request is sent.
	            	if (Privilege) {
	            		SetCorrectAuthorityFromClass(Authority,userId,class_AutoId);
	    			}else{
	    				showToastMessage("您无权执行此操作");
	    			}
	            }  
	        }  
	    );  
	    builder.setNegativeButton("取消",  
	        new DialogInterface.OnClickListener() {  
	
	            public void onClick(DialogInterface dialog, int id) {  
	  
	            }  
	        }  
	    );  
	    AlertDialog dialog = builder.create();  
	    dialog.show();  	    
	}
	
	/**
	 * User ids of zero or less send nothing; a successful reply reloads the whole list.
	 */
	private void SetCorrectAuthorityFromClass(int Authority,long userId,long class_AutoId){
		if (userId>0) {
			ServiceApi sApi=new ServiceApi();
			sApi.SetCorrectAuthorityFromClass(token, class_AutoId, userId, Authority, new IServiceCompletedListener(){
				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode==0){
						showToastMessage("设置成功");
						retrieveClassDetail();
					}else{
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
	
	/**
	 * User ids of zero or less send nothing; on success the reload regroups the row using the
	 * classPrivilege the server now returns.
	 */
	private void setPrivilegeFromClass(long userId){
		if (userId>0) {
			ServiceApi sApi=new ServiceApi();
			sApi.setPrivilegeFromClass(token, class_AutoId, userId, new IServiceCompletedListener(){
				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode==0){
						showToastMessage("设置成功");
						retrieveClassDetail();
					}else{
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
	
	/**
	 * Same request pattern as setPrivilegeFromClass, with the same positive-id guard and reload on
	 * success.
	 */
	private void cancelPrivilegeFromClass(long userId){
		if (userId>0) {
			ServiceApi sApi=new ServiceApi();
			sApi.cancelPrivilegeFromClass(token, class_AutoId, userId, new IServiceCompletedListener(){
				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode==0){
						showToastMessage("设置成功");
						retrieveClassDetail();
					}else{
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
	
	/**
	 * The reload after a successful removal shows the no-member view if no rows remain.
	 */
	private void RemoveUserFromClass(long userId){
		if (userId>0) {
			ServiceApi sApi=new ServiceApi();
			sApi.RemoveUserFromClass(token, class_AutoId, userId, new IServiceCompletedListener(){
				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode==0){
						showToastMessage("已删除该成员");
						retrieveClassDetail();
					}else{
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
	
	/**
	 * The empty-state text and the list are never visible together; retrieveClassDetail picks one
	 * on each non-empty or empty fetch.
	 */
	private void showNoRecordView(){
		noMemberView.setVisibility(View.VISIBLE);
		membersListView.setVisibility(View.GONE);
	}  
	private void hideNoRecordView(){
		noMemberView.setVisibility(View.GONE);
		membersListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the detector's result; because onDown returns false, the view's own long-click
	 * handling keeps the gesture going.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A left-to-right swipe closes the screen with the home-button animation. Example:
		// starting at x 40 and ending at x 260 gives 220, which exceeds 150, so with horizontal
		// speed above 10 it finishes. The method returns false in every case.
		if ((e1.getX()-e2.getX()>FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY)) {
			
		}else if (e2.getX()-e1.getX()>FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY){
			this.finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
		return false;
	}

	/**
	 * The remaining gesture callbacks are required by OnGestureListener and take no action.
	 */
	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
