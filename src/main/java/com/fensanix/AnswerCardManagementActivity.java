/*
 * Shows a class's answer cards in a list split into not-yet-corrected and corrected states, and
 * lets the user photograph or pick an answer card to pass on to AlbumItemAty. onCreate reads the
 * class id and use type from the Intent, wires the radio group so each check rebuilds the list
 * fragment through getPaperList, and then loads state 0. The photo menu item shows only when
 * useType is not 1. picorgel starts the camera or the gallery picker, and onActivityResult turns
 * the returned image into a file path and opens AlbumItemAty with the same class id.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.fensanix.album.AlbumItemAty;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.fragment.AnswerCardCorrectListFragment;

import java.io.File;

public class AnswerCardManagementActivity extends HyActivityBase{
	public static final String AUTO_CLASS_ID_PAPER = "com.fensanix.activity.AnswerCardManagementActivity";
	public static final String PAPER_STATE = "com.fensanix.activity.PAPERSTATE";
	public static final String USETYPENUM = "com.fensanix.activity.USETYPENUM";
	/**
	 * onActivityResult acts only on 102 and 103: picorgel starts the camera with 102 and the
	 * gallery picker with 103.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_IMAGE_FROM_GALLERY = 101;
	public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
	public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;
	private RadioGroup correct_paper_menu;
	private long class_AutoId;
	private AnswerCardCorrectListFragment havenotCorrect;
	private int useType;
	/**
	 * Set just before the camera starts; onActivityResult reads it back, because with EXTRA_OUTPUT
	 * the photo is written to this Uri. The saved state keeps it if the screen is recreated.
	 */
	private Uri requireUploadCardPicUri;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			requireUploadCardPicUri = savedInstanceState.getParcelable("requireUploadCardPicUri");
		setContentView(R.layout.correct_paper_activity);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		correct_paper_menu = (RadioGroup)findViewById(R.id.correct_paper_menu);
		// A missing extra yields 0 for both, so useType 0 keeps the default title and shows the
		// photo menu item.
		class_AutoId = getIntent().getLongExtra(AUTO_CLASS_ID_PAPER, 0);
		useType = getIntent().getIntExtra(USETYPENUM, 0);
		// Only useType 1 gets this title, and onPrepareOptionsMenu hides the photo item for the
		// same value.
		if(useType==1){
			actionBar.setTitle("试卷批改");
		}
		// waitcorrect maps to state 0 and alreadycorrect to state 1, and other ids are ignored.
		correct_paper_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.waitcorrect:
						getPaperList(0);
						break;
					case R.id.alreadycorrect:
						getPaperList(1);
						break;
				}
			}
		});
		// State 0 is loaded directly because the listener fires only when the checked button
		// changes.
		getPaperList(0);
	}
	
	/**
	 * The key strings equal AUTO_CLASS_ID_PAPER, PAPER_STATE and USETYPENUM, so the arguments can
	 * be read back with those constants. A fresh list fragment is then swapped in, and the menu is
	 * prepared again.
	 */
	public void getPaperList(int state){
		Bundle args = new Bundle();
		args.putLong("com.fensanix.activity.AnswerCardManagementActivity", class_AutoId);
		args.putInt("com.fensanix.activity.PAPERSTATE", state);
		args.putInt("com.fensanix.activity.USETYPENUM", useType);
		navigateToRecordListView(args,state);
		invalidateOptionsMenu();
	}
	
	public void navigateToRecordListView(Bundle args,int state){
		Fragment fragment = getHaveNotCorrect(args);
		
		// replace drops whatever fragment sits in correct_paper_frame, so each radio change shows
		// a newly built list.
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.correct_paper_frame, fragment).commit();
		
	}
	
	/**
	 * Each call creates a new fragment and keeps only the latest one in havenotCorrect, so earlier
	 * instances are not reused.
	 */
	public AnswerCardCorrectListFragment getHaveNotCorrect(Bundle args){
		havenotCorrect = new AnswerCardCorrectListFragment();
		havenotCorrect.setArguments(args);
		return havenotCorrect;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_answer_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This also runs after invalidateOptionsMenu: useType 1 hides answer_questions and any
		// other value shows it.
		if (useType == 1) {
			(menu.findItem(R.id.answer_questions)).setVisible(false);
		}else{
			(menu.findItem(R.id.answer_questions)).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home closes the screen, and overridePendingTransition right after finish sets the
		// slide-out animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.answer_questions:
			picorgel();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The chooser has two items: index 0 opens the camera and index 1 the gallery picker, while
	 * dismissing it starts nothing.
	 */
	public void picorgel() {
		String[] choose = { "拍照", "从图库中选择" };
		new AlertDialog.Builder(this).setItems(choose,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							int requestCode = LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE;
							// A new Uri is created for every shot, so the next result never points
							// at an earlier photo's file.
							requireUploadCardPicUri = PictureEntityBase.CreatePicUri();
							intent.putExtra(MediaStore.EXTRA_OUTPUT, requireUploadCardPicUri);
							startActivityForResult(intent, requestCode);
						}
						if (which == 1) {
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							int requestCode = LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY;
							startActivityForResult(photoPickerIntent, requestCode);
						}
					}
				}).show();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this Uri; the screen may be recreated before the photo comes back.
		outState.putParcelable("requireUploadCardPicUri", requireUploadCardPicUri);
	}

	/**
	 * Other request codes, or any result other than RESULT_OK such as a cancel, start nothing.
	 * Both branches pass AnswercardType 1 and the class id along with a plain file path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, AlbumItemAty.class);
			// getPath drops the scheme, so a file Uri for /sdcard/a.jpg passes just /sdcard/a.jpg.
			intent.putExtra("com.fensanix.PhotoUri", requireUploadCardPicUri.getPath());
			intent.putExtra("com.fensanix.AnswercardType", 1);
			intent.putExtra("com.fensanix.ClassAutoId", class_AutoId);
			startActivity(intent);
		}

		if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY
				&& resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// A null file (no path found) falls back to the raw Uri path.
			File picFile = convertGalleryPicUriToFile(selectedImage);
			if (picFile != null) {
				// Parsing a bare absolute path gives a Uri whose getPath is that same path:
				// /storage/emulated/0/DCIM/x.jpg is passed unchanged.
				Uri tempUri = Uri.parse(picFile.getAbsolutePath());
				Intent intent = new Intent(this, AlbumItemAty.class);
				intent.putExtra("com.fensanix.PhotoUri", tempUri.getPath());
				intent.putExtra("com.fensanix.AnswercardType", 1);
				intent.putExtra("com.fensanix.ClassAutoId", class_AutoId);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, AlbumItemAty.class);
				intent.putExtra("com.fensanix.PhotoUri", selectedImage.getPath());
				intent.putExtra("com.fensanix.AnswercardType", 1);
				intent.putExtra("com.fensanix.ClassAutoId", class_AutoId);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Maps a gallery content Uri to a file through the DATA column; returns null when the query
	 * gives no cursor, no such column, no row or no path.
	 */
	private File convertGalleryPicUriToFile(Uri imgUri) {
		File file = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(imgUri, projection, null, null, null);
		if(cursor != null){
			// getColumnIndex gives -1 when the provider lacks the column, and moveToFirst is false
			// on an empty cursor, so either case leaves picturePath null.
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA); 
			String picturePath = null;
			if (column_index >= 0 && cursor.moveToFirst())
				picturePath = cursor.getString(column_index);
			// The cursor is closed before the File is built, on every path that opened one.
			cursor.close();
			if (picturePath != null)
				file = new File(picturePath);
		}
		return file;
	}

}
