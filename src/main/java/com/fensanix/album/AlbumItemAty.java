/*
 * Lets the user confirm one photo of a card, then binarises it on a worker thread and uploads the
 * result. The flow runs from onCreate to binarise on 确定, then back to upload on the main thread
 * through the handler. Upload ends in a hand-off or a retry. A record card's result and processor
 * go into static fields of CardPicSelectedFragment. An answer card's processor goes to
 * AnswerCardAty and its result to PaperPageListActivity. Result code 7 opens a dialog whose number
 * triggers a second upload. The confirm button stays disabled while work runs and comes back on
 * any failure or when the dialog is cancelled.
 */
package com.fensanix.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hellojni.ImgProcessor;
import com.example.hellojni.PageBinResult;
import com.fensanix.AnswerCardAty;
import com.fensanix.CardPicSelectedFragment;
import com.fensanix.HyActivityBase;
import com.fensanix.PaperPageListActivity;
import com.fensanix.R;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.view.QuesCardBookNoWidget;

/**
 * Confirms a card photo (the file path "com.fensanix.PhotoUri"): 确定 turns it black and white and
 * uploads it as a card of type "com.fensanix.AnswercardType" (0, the default: a record card; 1: an
 * answer card of class "com.fensanix.ClassAutoId"), asking for the book number when the server
 * answers 7; 取消 closes it without uploading.
 */
public class AlbumItemAty extends HyActivityBase {
	private String photoPath;
	private int cardType;
	/** the class of an answer card (type 1) */
	private long classId;
	private TextView waitView;
	private Button confirmBtn;
	/**
	 * Kept after the upload because this same processor is handed on with the result.
	 */
	private ImgProcessor processor;
	/**
	 * Written by the worker thread, then read by upload on the main thread once the handler runs
	 * it; it is reused as is when the book number is sent again.
	 */
	private PageBinResult binResult;
	/**
	 * Created on the main thread during field initialisation, so runnables posted to it run there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_item);
		photoPath = getIntent().getStringExtra("com.fensanix.PhotoUri");
		cardType = getIntent().getIntExtra("com.fensanix.AnswercardType", 0);
		// 0 when the extra is absent; only answer cards read it.
		classId = getIntent().getLongExtra("com.fensanix.ClassAutoId", 0);
		((ImageView) findViewById(R.id.photoView)).setImageBitmap(BitmapFactory.decodeFile(photoPath));
		waitView = (TextView) findViewById(R.id.waitView);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				binarise();
			}
		});
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showWait(String text) {
		waitView.setText(text);
		waitView.setVisibility(View.VISIBLE);
	}

	/** Turns the photo black and white on a worker thread, then uploads it. */
	private void binarise() {
		// Disabled first so a second tap cannot start another binarisation while this one runs.
		confirmBtn.setEnabled(false);
		showWait("正在预处理...");
		new Thread(new Runnable() {
			public void run() {
				processor = new ImgProcessor();
				binResult = processor.BinWholePage(BitmapFactory.decodeFile(photoPath), 0, true);
				// Control returns to the main thread here, since upload changes views.
				handler.post(new Runnable() {
					public void run() {
						// -1 sends no book number, so the first attempt goes without one.
						upload(-1);
					}
				});
			}
		}).start();
	}

	/** bookNo -1: not given. */
	private void upload(long bookNo) {
		showWait("上传题卡中...");
		new ServiceApi().UploadCardPix(getPrehandleServiceUrls(), getUserId_2(), binResult, -1, bookNo, cardType,
				new IServiceCompletedListener() {
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							// Only type 0 hands the result back to the calling screen; every other
							// value takes the answer-card path.
							if (cardType == 0) {
								// the take-photo page shows it in the main screen as it resumes
								CardPicSelectedFragment.parseResult = (CardPicParseResult) result;
								CardPicSelectedFragment.processor = processor;
								finish();
							} else {
								// a class's answer card: its answers to fill in for the class, the
								// cells cut from the page this processor holds
								AnswerCardAty.processor = processor;
								Intent intent = new Intent(AlbumItemAty.this, PaperPageListActivity.class);
								intent.putExtra(PaperPageListActivity.ANALIZE_ANSWER_CARD, (CardPicParseResult) result);
								intent.putExtra(PaperPageListActivity.CLASS_ID, classId);
								startActivity(intent);
								// Finished after starting the next screen, so going back does not
								// return to this photo.
								finish();
							}
						} else if (result.ResultCode == 7) {
							// Code 7 keeps the button disabled; the dialog either uploads again or
							// re-enables the button on 取消.
							showWait("请确认书籍编号");
							showBookNoDialog();
						} else {
							showWait(result.Message);
							// Other codes show the server's message and re-enable the button, so
							// confirming again binarises the photo afresh.
							confirmBtn.setEnabled(true);
						}
					}

					public void OnServiceFailed(int statusCode) {
						showWait("服务异常，请检查网络是否连接");
						confirmBtn.setEnabled(true);
					}
				});
	}

	/** The card screen's book-number dialog: OK uploads the photo again with the number typed. */
	private void showBookNoDialog() {
		// The version layout is reused with its version part hidden, leaving only the book-number
		// widget.
		View dialogView = getLayoutInflater().inflate(R.layout.view_modify_version, null);
		dialogView.findViewById(R.id.ModifyVersionView).setVisibility(View.GONE);
		final QuesCardBookNoWidget bookNo = (QuesCardBookNoWidget) dialogView.findViewById(R.id.Modify_BookNo);
		new AlertDialog.Builder(this).setTitle("确认书籍编号").setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The same binResult is uploaded again with the typed number; the photo is
						// not binarised again.
						upload(bookNo.getBookNo());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						confirmBtn.setEnabled(true);
					}
				}).show();
	}
}
