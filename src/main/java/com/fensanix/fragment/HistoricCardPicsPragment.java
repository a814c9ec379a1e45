/*
 * Loads the user's uploaded card pictures and shows each row as an image fetched through the
 * shared ImageLoader. The token is read once in onCreateView and reused by both service calls. A
 * tap requests that picture's parse result; a successful result with tables switches
 * CardPicParseUnionActivity into result mode through its static flag and opens it with the result,
 * while an empty one only shows a toast.
 */
package com.fensanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.CardPicParseUnionActivity;
import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.entity.CardPic;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.HistoricCardPicsResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The card pictures the user uploaded, newest first. A tap opens the picture's parse result on
 * the card screen, where it can be corrected and submitted.
 */
public class HistoricCardPicsPragment extends Fragment {
	/**
	 * The host activity, cast to HyActivityBase for the token and toasts.
	 */
	private HyActivityBase mContext;
	/**
	 * Cached once in onCreateView; both requests and every row's image address use this value.
	 */
	private String token;
	private ListView cardPicListView;
	private TextView noCardPicView;
	/**
	 * ImageLoader.getInstance returns one loader shared by the whole process.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_historic_card_pics, container, false);
		getActivity().getWindow().setTitle("历史记录卡");
		mContext = (HyActivityBase) getActivity();
		token = mContext.getToken();
		// The loader must be initialised before the adapter's displayImage calls; this runs on
		// every view creation.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		noCardPicView = (TextView) rootView.findViewById(R.id.noCardPicView);
		cardPicListView = (ListView) rootView.findViewById(R.id.card_pic_list);
		cardPicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the picture's AutoId is sent; the parse result is fetched fresh on every
				// tap.
				HistoricParseResult(((CardPic) parent.getItemAtPosition(position)).AutoId);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		HistoricCardPics();
	}

	private void HistoricCardPics() {
		new ServiceApi().HistoricCardPics(token, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// An error shows the message and returns early, leaving the previous list and
				// placeholder as they were.
				if (result.ResultCode != 0) {
					mContext.showToastMessage(result.Message);
					return;
				}
				CardPic[] pics = ((HistoricCardPicsResult) result).PicList;
				// Only the placeholder is toggled; the list stays visible and is simply empty when
				// there are no pictures.
				noCardPicView.setVisibility(pics.length > 0 ? View.GONE : View.VISIBLE);
				ArrayAdapter<CardPic> adapter = new ArrayAdapter<CardPic>(mContext, R.layout.card_pic_list_item) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// The root of card_pic_list_item is cast straight to ImageView below, so
						// that layout's root must be an ImageView.
						if (convertView == null)
							convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_pic_list_item, parent, false);
						// The value from RetrieveBinaryPic serves as the image URI for the row's
						// AutoId; displayImage loads it asynchronously into the recycled view.
						imageLoader.displayImage(new ServiceApi().RetrieveBinaryPic(token, getItem(position).AutoId, 0),
								(ImageView) convertView);
						return convertView;
					}
				};
				// The adapter is filled before it is attached to the list.
				adapter.addAll(pics);
				cardPicListView.setAdapter(adapter);
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				// Transport failure: the raw status code follows the 服务异常 prefix.
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}

	/** Opens the card screen with the picture's parse result. */
	private void HistoricParseResult(long cardPicId) {
		new ServiceApi().HistoricParseResult(token, cardPicId, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// Because && short-circuits, the cast and length check run only when ResultCode is
				// 0, so error results are never cast.
				if (result.ResultCode == 0 && ((CardPicParseResult) result).TableList.length == 0) {
					// an upload whose book number was never confirmed has nothing to show
					mContext.showToastMessage("该记录卡尚未解析");
				} else if (result.ResultCode == 0) {
					// The static flag is set before the activity starts and stays set for later
					// starts until something clears it.
					CardPicParseUnionActivity.PicResultMode = true;
					Intent intent = new Intent(mContext, CardPicParseUnionActivity.class);
					// The whole parse result travels in the intent as a Serializable extra.
					intent.putExtra(CardPicParseUnionActivity.PARSE_RESULT, (CardPicParseResult) result);
					startActivity(intent);
				} else {
					mContext.showToastMessage(result.Message);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				// Transport failure: the raw status code follows the 服务异常 prefix.
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}
}
