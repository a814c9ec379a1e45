/*
 * Lists the user's messages and fetches them again on each resume, so the list is reloaded from
 * the server whenever the fragment comes back. A successful non-empty fetch replaces the adapter
 * and then sends a second request that marks qualifying unhandled messages. Tapping a message of
 * type 1 to 8 opens its sender's detail screen. The host activity must be an HyActivityBase, which
 * supplies the token and the toast helper.
 */
package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.MessageListAdapter;
import com.fensanix.entity.QaMessage;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.util.ArrayList;

public class MessageFragment extends Fragment {
	private ListView messageListView;
	private String token;
	/**
	 * The host activity is cast once in onCreateView and later serves as Context and toast source
	 * in the callbacks.
	 */
	private HyActivityBase mContext;
	private TextView noMessageView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_list,
				container, false);
		getActivity().getWindow().setTitle("消息通知");
		mContext=(HyActivityBase)getActivity();
		token=mContext.getToken();
		noMessageView=(TextView)rootView.findViewById(R.id.noMessageView);
		messageListView=(ListView)rootView.findViewById(R.id.message_list);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            public void onItemClick(AdapterView parent, View v, int position, long id) {
           	 QaMessage msg=(QaMessage)messageListView.getAdapter().getItem(position);
           	 // Taps on types outside 1 to 8 are ignored; otherwise SrcUser is sent under the same
           	 // extra key MemberListActivity uses.
           	 if (msg.MsgType>=1&&msg.MsgType<=8) {
           		 Intent intent=new Intent(mContext,MemberDetailActivity.class);
           		 Bundle bundle=new Bundle();
           		 bundle.putSerializable("COM.QASSIT.MEMBER", msg.SrcUser);
           		 intent.putExtras(bundle);
           		 startActivity(intent);
			}
            }
		});
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();	
		// Runs on each resume, so coming back from the detail screen refreshes the list and shows
		// the refreshing toast again.
		RetrieveMessages();
	}
	
	private void RetrieveMessages(){
		mContext.showToastMessage("正在刷新");
		ServiceApi sApi=new ServiceApi();
		sApi.RetrieveMessages(token, new IServiceCompletedListener() {		
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode==0) {
					mContext.showToastMessage("刷新完成");
					MessageListResult temp=(MessageListResult)result;
					if (temp.MessageList.length>0) {
						hideNoRecordView();
						MessageListAdapter adapter=new MessageListAdapter(mContext,R.layout.class_list_item);
						adapter.addAll(temp.MessageList);
						messageListView.setAdapter(adapter);
						// Marking runs only after a non-empty list has been displayed.
						MarkMsgListRead(temp.MessageList);
					}else {
						showNoRecordView();
					}
				}else {
					mContext.showToastMessage(result.Message);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常"+statusCode);	
			}
			
		});
	}
	
	/**
	 * Collects ids of messages with type 3 to 8 and IsHandled 0, so types 1 and 2 are not marked
	 * here. Example: unhandled types 1, 3 and 9 yield only the type-3 id. The request is sent even
	 * when the list is empty, and only failures are reported.
	 */
	private void MarkMsgListRead(QaMessage[] msgList){
		ArrayList<Long> msgIds=new ArrayList<Long>();
		for (int i = 0; i < msgList.length; i++) {
			if (msgList[i].MsgType>=3&&msgList[i].MsgType<=8&&msgList[i].IsHandled==0) {
				msgIds.add(msgList[i].AutoId);
			}
		}
		ServiceApi sApi=new ServiceApi();
		sApi.MarkMsgListRead(token, msgIds, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode!=0) {
					mContext.showToastMessage(result.Message);
				}		
			}
			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常"+statusCode);
			}
			
		});
	}
	
	private void showNoRecordView(){
		noMessageView.setVisibility(View.VISIBLE);
		messageListView.setVisibility(View.GONE);
	}  
	
	private void hideNoRecordView(){
		noMessageView.setVisibility(View.GONE);
		messageListView.setVisibility(View.VISIBLE);
	}
}
