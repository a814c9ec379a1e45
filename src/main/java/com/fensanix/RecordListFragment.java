// Placeholder: completed by the [mine] issue.
package com.fensanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.fensanix.entity.PictureEntityBase;

import java.io.File;

public class RecordListFragment extends Fragment {
	public static boolean getOrUpdateRecord;

	public void AddToQuestionPaperAll() {
	}

	public void addRecord() {
	}

	private Uri requireUploadCardPicUri;

	/**
	 * The menu's "card": a photo from the camera or the gallery goes to CardPicParseUnionActivity,
	 * which uploads it for parsing (onActivityResult).
	 */
	public void parseCardPic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.view_select_pic_source, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Button takePhotoBtn = (Button) dialogView.findViewById(R.id.takePhotoBtn);
		Button galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);
		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				requireUploadCardPicUri = PictureEntityBase.CreatePicUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, requireUploadCardPicUri);
				startActivityForResult(intent, CardPicParseUnionActivity.LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE);
				dialog.cancel();
			}
		});
		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, CardPicParseUnionActivity.LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/** A gallery Uri becomes its file (MediaStore DATA) where the gallery names one. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri photoUri = null;
		if (requestCode == CardPicParseUnionActivity.LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK)
			photoUri = requireUploadCardPicUri;
		if (requestCode == CardPicParseUnionActivity.LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
			photoUri = data.getData();
			Cursor cursor = getActivity().getContentResolver().query(photoUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null)
					photoUri = Uri.fromFile(new File(cursor.getString(0)));
				cursor.close();
			}
		}
		if (photoUri != null) {
			CardPicParseUnionActivity.UploadPicMode = true;
			Intent intent = new Intent(getActivity(), CardPicParseUnionActivity.class);
			intent.putExtra(CardPicParseUnionActivity.PHOTO_URI, photoUri);
			startActivity(intent);
		}
	}

	public void showExportQuestionsMethodDialog() {
	}

	public void batchDeleteRecord() {
	}
}
