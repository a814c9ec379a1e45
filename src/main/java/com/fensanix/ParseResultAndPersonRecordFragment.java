/*
 * Hosts two screens in content_frame, a parse result view and a record list, and switches between
 * them from a segment control in a custom action bar. On creation it reads the token and an
 * initial parse result from the host activity and its intent, then shows the record list. It also
 * asks the server for historic card pictures, and when at least one exists, the parse result of
 * the first replaces the field. Both child fragments are created once and reused, and transactions
 * run on the activity's support fragment manager.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensanix.fragment.ParseResultFragment;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.HistoricCardPicsResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.view.SegmentControl;

public class ParseResultAndPersonRecordFragment extends Fragment {
	
	public static final String PARSE_RESULT = "COM.PARSE.RESULT";
	private FrameLayout rootLayout;
	private HyActivityBase mContext;
	private ParseResultFragment parseResultFragment;
	private RecordListFragment recordListFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_parse_result_person_record, container, false);
		// The host must be a HyActivityBase, because the token, toasts and fragment manager all
		// come from it.
		mContext = (HyActivityBase) getActivity();
		token = mContext.getToken();
		
		parseResult = (CardPicParseResult)mContext.getIntent().getSerializableExtra(PARSE_RESULT);
		
		rootLayout = (FrameLayout) rootView.findViewById(R.id.content_frame);
		initActionbar();
		// Starts the asynchronous history fetch without waiting, so the record list appears before
		// any reply.
		HistoricCardPics();
		navigateToRecordListView();
		return rootView;
	}
	
	private void initActionbar(){
		
		ActionBar actionBar = mContext.getActionBar();
		// Hides the home icon and puts the custom title bar in its place, stretched to full width.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mTitleView = inflator.inflate(R.layout.actionbar_parse_result_person_record, null);
		actionBar.setCustomView(mTitleView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		
		ImageButton button = (ImageButton)mTitleView.findViewById(R.id.backView);
		final ImageButton uploadPicBtn = (ImageButton)mTitleView.findViewById(R.id.uploadPicBtn);
		final TextView addRecordBtn = (TextView)mTitleView.findViewById(R.id.addRecordBtn);
		final TextView submitedBtn = (TextView)mTitleView.findViewById(R.id.submitedBtn);
		final SegmentControl segment_control = (SegmentControl)mTitleView.findViewById(R.id.segment_control);
			segment_control.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
				
				@Override
				public void onSegmentControlClick(int index) {
					// Index 0 shows the parse result with the upload and add buttons; index 1
					// shows the records with only the submitted button.
					if (index ==0){
						 navigateToParseResultFragment();
						 uploadPicBtn.setVisibility(View.VISIBLE);
						 addRecordBtn.setVisibility(View.VISIBLE);
						 submitedBtn.setVisibility(View.GONE);
					}
		    		if (index ==1){
		    			navigateToRecordListView();
		    			uploadPicBtn.setVisibility(View.GONE);
						addRecordBtn.setVisibility(View.GONE);
						submitedBtn.setVisibility(View.VISIBLE);
		    		}
				}
			});	
		
	}

	private String token;
	private CardPicParseResult parseResult;
    
    private void HistoricCardPics(){
    	ServiceApi sApi = new ServiceApi();
    	sApi.HistoricCardPics(token, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0){
	    			HistoricCardPicsResult temp = (HistoricCardPicsResult)result;
	    			// Only the first picture's id is used; an empty list leaves parseResult as the
	    			// intent's value.
	    			if(temp.PicList.length>0){
	    				HistoricParseResult(temp.PicList[0].AutoId);
	    			}	    			
	    			
	    		} else {
	    			mContext.showToastMessage(result.Message);
	    		}
				
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
    		
    	});
    }
    
    private void HistoricParseResult(long cardPicId){
    	ServiceApi sApi = new ServiceApi();
    	sApi.HistoricParseResult(token, cardPicId, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0){
					// Only the field is replaced; a ParseResultFragment that already exists keeps
					// the result in its arguments.
					parseResult = (CardPicParseResult)result;
	    			} else {
	    				mContext.showToastMessage(result.Message);
	    		}
				
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
    		
    	});
    }
    
    private void navigateToParseResultFragment(){
    	Fragment fragment = getParseResultFragment();    
    	FragmentManager fragmentManager = mContext.getSupportFragmentManager();
    	fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment)
			.commit();
    }
    
    /**
     * Arguments are bound on first creation, so the fragment carries whichever parseResult was
     * current then, e.g. the intent's result if the user switches before the history reply
     * arrives.
     */
    private ParseResultFragment getParseResultFragment(){
    	if(parseResultFragment == null){
    		parseResultFragment = new ParseResultFragment();
    		Bundle args = new Bundle();
    		args.putSerializable(PARSE_RESULT, parseResult);
    		parseResultFragment.setArguments(args);
    	}
    	return parseResultFragment;
    }
    
    private void navigateToRecordListView(){
    	Fragment fragment = getRecordListFragment();    
    	FragmentManager fragmentManager = mContext.getSupportFragmentManager();
    	// replace removes whatever is in content_frame, so only one of the two fragments is
    	// attached at a time.
    	fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment)
			.commit();
    }
    
    private RecordListFragment getRecordListFragment(){
    	if(recordListFragment == null){
    		recordListFragment = new RecordListFragment();
    	}
    	return recordListFragment;
    }

}
