/*
 * Lists the user's paper volumes fetched through ServiceApi and lets the user create a new one or
 * open one's template list. onResume reloads the list whenever the screen comes to the front, and
 * a successful create reloads it too. Tapping a row passes that PaperVolume and its position to
 * PaperTemplateListActivity. The token used for both service calls is read once in onCreate.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ChoosePaperPamphletAdapter;
import com.fensanix.entity.PaperVolume;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.PaperVolumeListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class ChoosePaperPamphlet extends HyActivityBase {
	
	private ListView paperPamphlet_list;
	private TextView noPaperView;
	private String token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosepaper_pamphlet);
		
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		paperPamphlet_list = (ListView)findViewById(R.id.paperPamphlet_list);
		noPaperView = (TextView)findViewById(R.id.noPaperView);
		token = getToken();
		
		paperPamphlet_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The adapter is the one set by the latest retrieveRecordList, and the record is
				// stored as Serializable together with its row position.
				PaperVolume record = (PaperVolume)paperPamphlet_list.getAdapter().getItem(position);
				Intent intent = new Intent(ChoosePaperPamphlet.this,PaperTemplateListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("COM.PAPER.TEMPLATELIST", record);
				bundle.putInt("COM.PAPER.POSITIONS",position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on first display and on every return, such as after PaperTemplateListActivity
		// closes, so the list follows server changes.
		retrieveRecordList();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_paper_pamphlet, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
			case R.id.new_build:
				CreatePaperVolume();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The name is sent as typed, an empty string included. A ResultCode of 0 counts as success,
	 * and any other value shows the service's message.
	 */
	private void CreatePaperVolume(){
		final EditText InputPaperVolumeName = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入卷册名");
		builder.setView(InputPaperVolumeName);
		builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
					String paperVolumeName = InputPaperVolumeName.getText().toString();
					ServiceApi sApi = new ServiceApi();
					sApi.CreatePaperVolume(token, paperVolumeName, new IServiceCompletedListener(){
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode != 0) {
								showToastMessage(result.Message);
								return;
							}
							showToastMessage("创建成功");
							// Reloads the list, as onResume does, so the new volume appears.
							retrieveRecordList();
						}
						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常"+statusCode);
						}
					});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void retrieveRecordList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrievePaperVolumes(token, new IServiceCompletedListener() {

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					// The cast relies on a ResultCode of 0 arriving as a PaperVolumeListResult for
					// this call.
					PaperVolumeListResult temp = (PaperVolumeListResult)result;
					if (temp.PaperVolumeList.length > 0) {
						hideNoRecordView();
						for(int i = 0;i < temp.PaperVolumeList.length;i++){
							// Creation times that arrive as the text "null" are shown as a single
							// space instead.
							if(temp.PaperVolumeList[i].CreateTimeString.equals("null")){
								temp.PaperVolumeList[i].CreateTimeString = " ";
							}
						}
						
						// A new adapter replaces the old one on each load, so repeated reloads do
						// not append duplicate rows.
						ChoosePaperPamphletAdapter adapter = new ChoosePaperPamphletAdapter(
						ChoosePaperPamphlet.this,R.layout.personal_pamphlet_item);
						adapter.addAll(temp.PaperVolumeList);
						paperPamphlet_list.setAdapter(adapter);
					} else {
						// An empty array swaps the list for noPaperView. A non-zero ResultCode
						// leaves the current view unchanged and shows the message.
						showNoRecordView();
					}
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
	
	/**
	 * showNoRecordView and hideNoRecordView keep exactly one of the list and the empty message
	 * visible.
	 */
	private void showNoRecordView() {
		noPaperView.setVisibility(View.VISIBLE);
		paperPamphlet_list.setVisibility(View.GONE);
	}
	
	private void hideNoRecordView() {
		noPaperView.setVisibility(View.GONE);
		paperPamphlet_list.setVisibility(View.VISIBLE);
	}
	
}
