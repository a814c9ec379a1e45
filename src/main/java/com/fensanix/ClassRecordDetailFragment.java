/*
 * Shows one class record passed in the fragment arguments: its three counts as text, and a
 * question preview image that comes from the server and opens full screen when tapped. Images
 * download on a four-thread pool. The decoded picture is handed back through a Handler created
 * with the fragment, so views are only changed on that thread. showQuestionDetail turns the
 * record's preview text into rows of text and inline pictures under rootLayout. The pool is shut
 * down in onDestroy.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.service.ServiceApi;
import com.fensanix.view.PredicateLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClassRecordDetailFragment extends Fragment {

	private TextView StudentCountView;
	private TextView QuesCountView;
	private TextView RepeatQuesCountView;
	
	private String token;
	private HyActivityBase mContext;
	private QaClassRecord currentRecord;

	private LinearLayout rootLayout;
	private ImageView quesImg;
	
	/**
	 * Shared by every loadImage call, including one call per inline picture, so at most four
	 * downloads run at once and the rest wait in the queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(4);	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
	 * normally the main thread, so posted runnables run where views may be updated.
	 */
	final Handler handler = new Handler();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_class_reord_detail, container, false);
		mContext = (HyActivityBase) getActivity();
		token = mContext.getToken();
		
		rootLayout = (LinearLayout)rootView.findViewById(R.id.rootLayout);
		StudentCountView = (TextView)rootView.findViewById(R.id.StudentCount);
		QuesCountView = (TextView)rootView.findViewById(R.id.QuesCount);
		RepeatQuesCountView = (TextView)rootView.findViewById(R.id.RepeatQuesCount);
		quesImg = (ImageView)rootView.findViewById(R.id.quesImg);
		
		// The arguments bundle must hold a serialized QaClassRecord under this key; if it is
		// missing, the null record makes the next line throw.
		currentRecord = (QaClassRecord)getArguments().getSerializable("COM.QASSIT.RECORD");
        StudentCountView.setText(String.valueOf(currentRecord.StudentCount));
        QuesCountView.setText(String.valueOf(currentRecord.QuesCount));
        RepeatQuesCountView.setText(String.valueOf(currentRecord.RepeatQuesCount));
		
        ServiceApi sApi = new ServiceApi();
        // Kept final so the click listener can capture it; the same address fills the thumbnail
        // and is passed to the full-screen viewer.
        final String url = sApi.RetrieveQuestionPreviewPic(token, currentRecord.questionId);
        loadImage(url,quesImg);
        quesImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showImageFullscreen(url);
			}        	
        });
        return rootView;
	}
	
	// Each line is split into text and pictures marked as {#id#} or {!id!}.
	private void showQuestionDetail()
	{
		ServiceApi sApi = new ServiceApi();
        // Lines are split on CRLF only, so text with bare LF breaks stays one row; each resulting
        // line gets its own PredicateLayout.
        String[] qDesPerLines = currentRecord.AllPreviewText.split("\r\n");
		for (String des : qDesPerLines){
			PredicateLayout itemLayout = new PredicateLayout(mContext);
			itemLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
			// si is the start of text not yet added; both marker searches restart from it after
			// each picture.
			int si = 0;
			int matchIndex_math = des.indexOf("{#",si);
			int matchIndex_ques = des.indexOf("{!",si);
			while (matchIndex_math != -1 || matchIndex_ques != -1) {
				boolean isMath = false;
				// Worked example for "a{#7#}b{!9!}": the math marker is at 1 and the question
				// marker at 7, so text "a" and picture 7 go first and si becomes 6. The next pass
				// finds only the question marker, adding "b" and picture 9, and si ends at 12, the
				// full length.
				if (matchIndex_math != -1 && matchIndex_ques != -1 && matchIndex_math < matchIndex_ques) isMath = true;
				if (matchIndex_math != -1 && matchIndex_ques == -1) isMath = true;
				if (isMath){
					// Text before a marker may be empty, which still adds an empty TextView.
					String tempText = des.substring(si, matchIndex_math);
					itemLayout.addView(createTextView(tempText));
					int mathEndIndex = des.indexOf("#}",matchIndex_math);
					// A marker without its closing pair makes the end index -1 and substring
					// throws; a non-numeric id makes Integer.valueOf throw NumberFormatException.
					int mathImgId = Integer.valueOf(des.substring(matchIndex_math + 2, mathEndIndex));
					String url = sApi.RetrieveMathEquationPic(token, mathImgId);
					itemLayout.addView(createImgView(url),new ViewGroup.LayoutParams(2,5));
					// Skips the two-character closing marker so the next search starts after it.
					si = mathEndIndex + 2;
				}
				else{
					String tempText = des.substring(si, matchIndex_ques);
					itemLayout.addView(createTextView(tempText));
					int mathEndIndex = des.indexOf("!}",matchIndex_ques);
					int mathImgId = Integer.valueOf(des.substring(matchIndex_ques + 2, mathEndIndex));
					// Question markers use the same equation picture call as math markers; only
					// the delimiters differ.
					String url = sApi.RetrieveMathEquationPic(token, mathImgId);
					itemLayout.addView(createImgView(url),new ViewGroup.LayoutParams(2,5));
					si = mathEndIndex + 2;
				}
				matchIndex_math = des.indexOf("{#",si);
				matchIndex_ques = des.indexOf("{!",si);
			}
			// Adds the text after the last marker, or the whole line if it has none, followed by a
			// newline TextView; a line that ends exactly on a marker adds neither.
			if (si < des.length())
			{
				String lastText = des.substring(si);
				itemLayout.addView(createTextView(lastText),new ViewGroup.LayoutParams(2,0));
				itemLayout.addView(createTextView("\n"));
			}
			rootLayout.addView(itemLayout);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown lets tasks already queued finish but rejects any later submit.
		executorService.shutdown();
	}
	
	/**
	 * The stream is opened and decoded on a pool thread, and only setImageDrawable is posted to
	 * the handler. An exception is wrapped in RuntimeException inside the task; because submit is
	 * used, it ends up in the returned Future, which is not kept, and the view keeps its current
	 * picture.
	 */
	private void loadImage(final String url, final ImageView img) {

			executorService.submit(new Runnable() {
				public void run() {
					try {
						InputStream stream = new URL(url).openStream();
						// The second argument is only a source name; BitmapFactory detects the
						// format from the stream contents.
						final Drawable drawable = Drawable.createFromStream(stream, "image.png");
						stream.close();
						handler.post(new Runnable() {
							public void run() {
								img.setImageDrawable(drawable);
							}
						});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
	}
	
	
	private TextView createTextView(String text)
	{
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT));
		tv.setText(text);
		// The float overload of setTextSize takes scaled pixels, so 16 follows the user's font
		// size setting.
		tv.setTextSize(16);
		return tv;
	}
	
	/**
	 * Returns the view at once, still empty, so the row can be laid out; the picture arrives later
	 * through loadImage.
	 */
	private ImageView createImgView(String url)
	{
		ImageView imageView = new ImageView(mContext);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT));
		loadImage(url,imageView);
		return imageView;
	}
	
	/**
	 * Wraps the single URL in an array because the viewer takes a list of pages and a start
	 * position; position 0 is that one picture.
	 */
	private void showImageFullscreen(final String url)
	{
        String[] imageUrls = {url};
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.IMAGES, imageUrls);
        intent.putExtra(ImagePagerActivity.IMAGE_POSITION, 0);
        mContext.startActivity(intent);
	}
}
