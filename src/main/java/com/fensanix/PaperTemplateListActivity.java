/*
 * Lists the paper templates of one volume handed over in the intent, and lets the user open one,
 * rename it, delete it or add it to another volume from a long-press menu, or take or pick an
 * answer-card photo for AlbumItemAty. The first list comes straight from the intent with no server
 * call. After any change on the server, getCorrentPaperList fetches every volume again and redraws
 * the one at index positions. All server calls go through ServiceApi with the token read in
 * onCreate, and each reply arrives in an IServiceCompletedListener callback.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensanix.adapter.PersonalPractiseAdapter;
import com.fensanix.album.AlbumItemAty;
import com.fensanix.entity.PaperTemplate;
import com.fensanix.entity.PaperVolume;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.PaperVolumeListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.io.File;

/**
 * Shows the paper templates of one volume passed in the intent. POSITIONS is that volume's index
 * in the server's volume list, used to reload it after a template is changed.
 */
public class PaperTemplateListActivity extends HyActivityBase {

	private ListView recordListView;
	
	private PaperVolume paperVolume;
	
	private TextView noRecordView;
	
	public static final String PAPER_TEMPLATELIST = "COM.PAPER.TEMPLATELIST";
	
	public static final String POSITIONS = "COM.PAPER.POSITIONS";
	
	private String token;
	
	private Spinner paperTemplateSpinner;
	private String[] paperVolumeName;
	/**
	 * paperVolumeName and paperVolumeId are parallel arrays filled by getVolumeList, so spinner
	 * position i maps to paperVolumeId[i].
	 */
	private long[] paperVolumeId;
	private TextView ptNameView;
	private int positions;
	
	/**
	 * Starts at 0 and, being a field, keeps the last picked volume between dialogs.
	 */
	private long volumeId;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Must be restored here because onActivityResult reads this field, not the returned data,
		// to find the photo.
		if (savedInstanceState != null)
			requireUploadCardPicUri = savedInstanceState.getParcelable("requireUploadCardPicUri");
		setContentView(R.layout.fragment_personal_practise_list);
		
		token = getToken();
		// The volume must be present in the intent, since its Name and PaperList are read without
		// a null check.
		paperVolume = (PaperVolume)getIntent().getSerializableExtra(PAPER_TEMPLATELIST);
		// Defaults to 0, the first volume, when the caller passed no index.
		positions = getIntent().getIntExtra(POSITIONS, 0);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		actionBar.setTitle(paperVolume.Name);
		
		noRecordView = (TextView)findViewById(R.id.noReocrdView);
		recordListView = (ListView)findViewById(R.id.record_list); 
		
		// Fills the list from the intent's volume alone; the network is only asked again after a
		// rename, delete or add.
		retrieveRecordList();
		
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				PaperTemplate record = (PaperTemplate)recordListView.getAdapter().getItem(position);
				
				// The detail screen gets CorrectingAutoId, not AutoId, as its document id, along
				// with the name and export option.
				long docId = record.CorrectingAutoId;
				String ptName = record.PaperTemplateName;
				int option = record.ExportOption;
				Intent intent = new Intent(PaperTemplateListActivity.this, PaperTemplateActivity.class);
				intent.putExtra("COM.PAPER.TEMPLATE", docId);
				intent.putExtra("COM.PAPER.TEMPLATE.NAME", ptName);
				intent.putExtra("COM.PAPER.TEMPLATE.OPTION", option);
				startActivity(intent);
			}
		});
		
		// A long press opens paper_template_context_menu, and the chosen entry is handled in
		// onContextItemSelected.
		registerForContextMenu(recordListView);
	}
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
       switch (item.getItemId()) {
       case android.R.id.home:
    	   // The action-bar home button closes the screen with a slide-to-the-right animation, and
    	   // the item still goes on to the superclass.
    	   finish();
    	   this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    	   break;
       }

       return super.onOptionsItemSelected(item);
    }  
    private boolean localParse = true;
    // 选择上传错题照片方式
	public void picorgel() {
		String[] choose = { "拍照", "从图库中选择" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(choose, new DialogInterface.OnClickListener() {
			// 0代表拍照，1代表从图库中选择
			@Override
			public void onClick(DialogInterface arg0, int which) {
				if (which == 0) {
					// 启动相机
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					int requestCode = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;

					// With localParse true, the camera request goes out as 102 and the gallery
					// pick below as 103, which are the two codes onActivityResult acts on.
					if (localParse)
						requestCode = LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE;

					// A fresh Uri is made for each shot and kept in the field, because the camera
					// writes the full image to it.
					requireUploadCardPicUri = PictureEntityBase
							.CreatePicUri();

					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							requireUploadCardPicUri);

					startActivityForResult(intent, requestCode);
				}
				if (which == 1) {
					// 从图库中选择
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");

					int requestCode = CAPTURE_IMAGE_FROM_GALLERY;
					if (localParse)
						requestCode = LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY;
					startActivityForResult(photoPickerIntent, requestCode);
				}
			}

		});
		dialog.show();
	}

	public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;
	public static final int CAPTURE_IMAGE_FROM_GALLERY = 101;

	// 用来标识请求照相功能的activity
	public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;

	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	private Uri requireUploadCardPicUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this Uri; the screen may be recreated before the photo comes back.
		outState.putParcelable("requireUploadCardPicUri", requireUploadCardPicUri);
	}

	/**
	 * Only RESULT_OK replies to request codes 102 or 103 open AlbumItemAty, and both branches pass
	 * AnswercardType 1; any other result does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			
			Intent intent = new Intent(this, AlbumItemAty.class);
			// The path comes from the Uri stored before the camera started, since the captured
			// image was written there.
			intent.putExtra("com.fensanix.PhotoUri", requireUploadCardPicUri.getPath());
			intent.putExtra("com.fensanix.AnswercardType", 1);
			startActivity(intent);

		}

		if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			// 原图片的Uri电子地址
			Uri uri_photoPath = data.getData();
			File file = convertGalleryPicUriToFile(uri_photoPath);
			
			
			if (null != file) {
				// For a plain file path, parsing it as a Uri and taking getPath returns the same
				// path.
				Uri tempUri = Uri.parse(file.getAbsolutePath());
				
				Intent intent = new Intent(this, AlbumItemAty.class);
				intent.putExtra("com.fensanix.PhotoUri", tempUri.getPath());
				intent.putExtra("com.fensanix.AnswercardType", 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, AlbumItemAty.class);
				intent.putExtra("com.fensanix.PhotoUri", uri_photoPath.getPath());
				intent.putExtra("com.fensanix.AnswercardType", 1);
				startActivity(intent);
			}
		}
	}

	/**
	 * Returns null when the resolver gives no cursor, the provider has no DATA column, or the
	 * first row is missing or has no path. Otherwise it builds the File from that path.
	 */
	private File convertGalleryPicUriToFile(Uri imgUri) {
		File result = null;

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = this.getContentResolver().query(imgUri, proj,
				null, null, null);
		if (actualimagecursor != null) {
			int actual_image_column_index = actualimagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String img_path = null;
			if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst())
				img_path = actualimagecursor
						.getString(actual_image_column_index);
			// The path string has already been read out, so the cursor can be closed before the
			// File is built.
			actualimagecursor.close();
			if (img_path != null)
				result = new File(img_path);
		}

		return result;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.paper_template_context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		
		// position is the row that was long-pressed, and it indexes the same adapter the click
		// listener reads.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
		int position = menuInfo.position; 
		
		PaperTemplate record = (PaperTemplate)recordListView.getAdapter().getItem(position);
		
		switch (item.getItemId()) {
		// Rename and delete work on AutoId, while adding to a volume, like opening the detail
		// screen, uses CorrectingAutoId.
		case R.id.modifyPaperTemplateName:
			modifyPaperTemplateName(record.AutoId, record.PaperTemplateName);
			break;
		case R.id.addToVolume:
			showAddToPaperValumeDialog(record.CorrectingAutoId);
			break;
		case R.id.deletePaperTemplate:
			deletePaperTemplate(record.AutoId);
			break;
		default:
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
    private void retrieveRecordList(){
		// A new adapter is built on each call, so no rows from an earlier load remain.
		PersonalPractiseAdapter corAdapter = new  PersonalPractiseAdapter(this, R.layout.personal_practise_list_item);
		corAdapter.addAll(paperVolume.PaperList);

		recordListView.setAdapter(corAdapter);
    }
    
    /**
     * Fetches all volumes again and shows the templates of the one at position, which must be a
     * valid index into the returned list.
     */
    private void getCorrentPaperList(final int position){
    	ServiceApi sApi = new ServiceApi();
		sApi.RetrievePaperVolumes(token, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// A non-zero ResultCode only shows the server message and leaves the list as it
				// was.
				if (result.ResultCode == 0){
	    			PaperVolumeListResult temp = (PaperVolumeListResult)result;
	    			if(temp.PaperVolumeList.length > 0){
	    				hideNoRecordView();
	    			for(int i=0; i<temp.PaperVolumeList.length; i++){
	    				// A creation time holding the literal text "null" is replaced with a
	    				// single space before display.
	    				if(temp.PaperVolumeList[i].CreateTimeString.equals("null")){
	    					temp.PaperVolumeList[i].CreateTimeString = " ";
	    				}
	    			}
	    			
	    			PersonalPractiseAdapter corAdapter = new  PersonalPractiseAdapter(PaperTemplateListActivity.this, R.layout.personal_practise_list_item);
	    			
	    			// Only the volume at position is shown; e.g. position 2 out of five volumes
	    			// shows PaperVolumeList[2].PaperList.
	    			corAdapter.addAll(temp.PaperVolumeList[position].PaperList);
	    	
	    			recordListView.setAdapter(corAdapter);
	    			
	    			
	    			} else
	    			{

	    				// With no volumes at all, the list view is hidden and the no-record view
	    				// shown instead.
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
     * The spinner is filled when the volume request returns. Picking an item sets volumeId, and OK
     * posts only when volumeId is non-zero.
     */
    private void showAddToPaperValumeDialog(final long paperAutoId){
		AlertDialog.Builder paperTemplateDialog = new AlertDialog.Builder(this);
		paperTemplateDialog.setTitle("加入卷册");
		View v = this.getLayoutInflater().inflate(R.layout.view_add_paper_template, null);
		ptNameView = (TextView) v.findViewById(R.id.paperTemplateName);
		paperTemplateSpinner = (Spinner) v.findViewById(R.id.paper_template_spinner);
		// The request is asynchronous, so the dialog opens with an empty spinner that is filled
		// when the reply arrives.
		getVolumeList();

		ptNameView.setText("卷册名称: ");
		paperTemplateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Setting the adapter makes the spinner select item 0, so volumeId takes the first
				// volume's id even if the user never touches the spinner.
				volumeId = paperVolumeId[pos];
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		
		});
		
		paperTemplateDialog.setView(v);
		
		paperTemplateDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(volumeId != 0){
				
				ServiceApi sApi = new ServiceApi();
				// Sends a one-element id array, and on success reloads the current volume so the
				// list matches the server.
				sApi.AddPapersToVolume(token, volumeId, new long[]{paperAutoId}, new IServiceCompletedListener(){

					@Override
					public void OnServiceSuccessCompleted(Result result) {
		    	    	if (result.ResultCode == 0) {
		    	    		showToastMessage("添加成功");
		    	    		getCorrentPaperList(positions);
		    	    	} else {
		    	    		showToastMessage("添加失败");
		    	    	}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
					
				});
				
				}
			}
	    });
		
		paperTemplateDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
	           }
	    });
		
		AlertDialog dialog = paperTemplateDialog.create();
		dialog.show();
    }
    
    private void getVolumeList(){
    	ServiceApi sApi = new ServiceApi();
		sApi.RetrievePaperVolumes(token, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0){
	    			PaperVolumeListResult temp = (PaperVolumeListResult)result;
	    			if(temp.PaperVolumeList.length > 0){
	    				hideNoRecordView();
	    			// Both arrays get the same length, e.g. three volumes give indexes 0 to 2 in
	    			// each, keeping spinner positions aligned with ids.
	    			paperVolumeName = new String[temp.PaperVolumeList.length];
	    			paperVolumeId = new long[temp.PaperVolumeList.length];
	    			for(int i=0; i<paperVolumeId.length; i++){
	    				paperVolumeName[i] = temp.PaperVolumeList[i].Name;
	    				paperVolumeId[i] = temp.PaperVolumeList[i].AutoId;
	    			}
	    			
	    			for(int i=0; i<temp.PaperVolumeList.length; i++){
	    				if(temp.PaperVolumeList[i].CreateTimeString.equals("null")){
	    					temp.PaperVolumeList[i].CreateTimeString = " ";
	    				}
	    			}
	    			
	    			ArrayAdapter<String> dbPaperTempAdapter = new ArrayAdapter<String>(PaperTemplateListActivity.this, android.R.layout.simple_spinner_item, paperVolumeName);
	    			dbPaperTempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    			paperTemplateSpinner.setAdapter(dbPaperTempAdapter);
	    			
	    			} else
	    			{

	    				// With no volumes the spinner gets no adapter, and the main screen also
	    				// switches to the no-record view.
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
    
    private void deletePaperTemplate(long AutoId){
		ServiceApi sApi = new ServiceApi();
		sApi.DeletePaperTemplate(token, AutoId, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// The list is reloaded whether or not the delete succeeded; a failure only adds a
				// toast first.
				if (result.ResultCode != 0)
					showToastMessage(result.Message);
				getCorrentPaperList(positions);
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
			
		});
    }
    
    private void modifyPaperTemplateName(final long AutoId, String ptName){
    	// The edit box starts with the current name, and whatever text it holds when OK is pressed
    	// is sent as typed.
    	final EditText name = new EditText(this);
    	name.setText(ptName);
    	new AlertDialog.Builder(this).setTitle("修改试卷名称").setView(name)
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					String newName = name.getText().toString();
    					ServiceApi sApi = new ServiceApi();
    					sApi.ModifyPaperTemplateName(token, AutoId, newName, new IServiceCompletedListener(){

    						@Override
    						public void OnServiceSuccessCompleted(Result result) {
    							if (result.ResultCode != 0)
    								showToastMessage(result.Message);
    							getCorrentPaperList(positions);
    						}

    						@Override
    						public void OnServiceFailed(int statusCode) {
    							showToastMessage("服务异常" + statusCode);
    						}
    						
    					});
    				}
    			}).setNegativeButton("取消", null).show();
    }
    
    /**
     * showNoRecordView and hideNoRecordView always set the two views to opposite states, so
     * exactly one of them is visible.
     */
    private void showNoRecordView(){
    	noRecordView.setVisibility(View.VISIBLE);
    	recordListView.setVisibility(View.GONE);
    }
    
    private void hideNoRecordView(){
    	noRecordView.setVisibility(View.GONE);
    	recordListView.setVisibility(View.VISIBLE);
    }
    

}
