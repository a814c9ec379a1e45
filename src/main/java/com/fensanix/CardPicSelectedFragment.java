/*
 * Runs inside MainContentActivity, starting the camera or gallery picker for an answer card image
 * and sending the chosen file path to AlbumItemAty. Both buttons need the token read from the host
 * in onCreateView; without it a login toast appears. The camera's output Uri is kept in a field
 * that is saved and restored across recreation, and onActivityResult reads it once the photo
 * returns. The public static parseResult is cleared when the view is built, and if it is non-null
 * at onResume it goes to the host, which switches to its parse result fragment.
 */
package com.fensanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.hellojni.ImgProcessor;
import com.fensanix.album.AlbumItemAty;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.view.CircleButton;

import java.io.File;

// 选择题卡图片fragment
public class CardPicSelectedFragment extends Fragment {
	/**
	 * While localParse is true the buttons use 102 and 103, the codes onActivityResult handles;
	 * 100 and 101 apply only when it is false.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE  = 100;
	public static final int CAPTURE_IMAGE_FROM_GALLERY            = 101;
	public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
	public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;

	private MainContentActivity mContext;
	private String token;
	private CircleButton takePhotoBtn,galleryBtn;
	private ImageView GuideView;
	private Uri requireUploadCardPicUri;
	private boolean localParse = true;
	private long exitTime = 0;
	
	public static ImgProcessor processor;  // 本地识别处理对象引用
	public static CardPicParseResult parseResult;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_card_pic_selected,
				container, false);
		if (savedInstanceState != null)
			requireUploadCardPicUri = savedInstanceState.getParcelable("requireUploadCardPicUri");
		getActivity().getWindow().setTitle("题精灵");
		
		// The cast requires the host to be MainContentActivity. The token is read once, so a later
		// login is seen only when the view is rebuilt.
		mContext = (MainContentActivity)getActivity();
		token = mContext.getToken();
		
		takePhotoBtn = (CircleButton)rootView.findViewById(R.id.takePhotoBtn);
		galleryBtn = (CircleButton)rootView.findViewById(R.id.galleryBtn);
		GuideView = (ImageView)rootView.findViewById(R.id.GuideView);
		GuideView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,GuideActivity.class);
				intent.putExtra("COM.QASSIT.USETYPE", 1);
				startActivity(intent);
			}
		});
		
		takePhotoBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A null token shows a toast and starts no camera.
						if(token != null){
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							int requestCode = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
		
							if(localParse){
								requestCode = LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE;
							}
							// The Uri is created before the launch so onActivityResult and
							// onSaveInstanceState both see the same target.
							requireUploadCardPicUri = PictureEntityBase.CreatePicUri();
							intent.putExtra(MediaStore.EXTRA_OUTPUT, requireUploadCardPicUri);
							// Calling the fragment's own startActivityForResult routes the result
							// to this fragment's onActivityResult.
							startActivityForResult(intent, requestCode);
							mContext.writeUserOperationLog("Click takePhotoBtn of CardPicSelectedView");
						}else{
							mContext.showToastMessage("请先登录");
						}
					}
				}
		);
		
		galleryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (token != null) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					int requestCode = CAPTURE_IMAGE_FROM_GALLERY;
					if (localParse) {
						requestCode = LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY;
					}
					startActivityForResult(photoPickerIntent, requestCode);
					mContext.writeUserOperationLog("Click galleryBtn of CardPicSelectedView");
				} else {
					mContext.showToastMessage("请先登录");
				}
			}
		});
		// Any leftover result is cleared on each view build, and since onCreateView runs before
		// onResume, a stale value cannot trigger navigation for a new view.
		parseResult = null;
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A non-null result is copied into the host, which switches to the parse result fragment
		// and rebuilds its menu.
		if(parseResult != null){
			mContext.parseResult = parseResult;
			mContext.navigateToParseResultFragment();
			mContext.invalidateOptionsMenu();
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this Uri; the screen may be recreated before the photo comes back.
		outState.putParcelable("requireUploadCardPicUri", requireUploadCardPicUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Unlike the activity's version, these launches pass only the photo path, with no card
		// type or class id.
		if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(mContext, AlbumItemAty.class);
			intent.putExtra("com.fensanix.PhotoUri", requireUploadCardPicUri.getPath());
			startActivity(intent);
		}

		if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			// A null file falls back to the content Uri's own path.
			File picFile = convertGalleryPicUriToFile(selectedImage);
			if (picFile != null) {
				Uri tempUri = Uri.parse(picFile.getAbsolutePath());
				Intent intent = new Intent(mContext, AlbumItemAty.class);
				intent.putExtra("com.fensanix.PhotoUri", tempUri.getPath());
				startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, AlbumItemAty.class);
				intent.putExtra("com.fensanix.PhotoUri", selectedImage.getPath());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Camera 0 is probed by opening it: any exception yields false, and on success the camera is
	 * released at once so it can be opened again. Being static, this needs no fragment instance.
	 */
	public	static boolean isCameraCanUse() 
	{ 
		boolean canUse = true; 
		Camera mCamera = null; 
		try { 
			mCamera = Camera.open(0); 
			mCamera.setDisplayOrientation(90); 
		} catch (Exception e) { 
			canUse = false; 
		} 
		if(canUse) { 
			mCamera.release(); 
		} 
		return canUse; 
	} 
	
	/**
	 * Same lookup as in AnswerCardManagementActivity: null without a path, first row only.
	 */
	private File convertGalleryPicUriToFile(Uri imgUri) {
		File file = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(imgUri, projection, null, null, null);
		if(cursor != null){
			// A column index of -1 or an empty cursor leaves picturePath null, so null is
			// returned.
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA); 
			String picturePath = null;
			if (column_index >= 0 && cursor.moveToFirst())
				picturePath = cursor.getString(column_index);
			cursor.close();
			if (picturePath != null)
				file = new File(picturePath);
		}
		return file;
	}
	
	/**
	 * The dialog is built but not shown. The positive button sends a HOME intent so the home
	 * screen comes up, and the negative button only dismisses.
	 */
	private Dialog ExitDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						android.os.Process.myPid();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}
	
}
