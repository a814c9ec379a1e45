/*
 * Lists the papers of all the user's volumes as one flat list and opens a tapped paper in
 * PaperTemplateActivity. The volumes are requested once, when the view is created. The reply
 * builds a new adapter, so the list only changes when the view is built again. The adapter's count
 * decides whether the list or the empty-state text shows.
 */
package com.fensanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.PaperTemplateActivity;
import com.fensanix.R;
import com.fensanix.adapter.PersonalPractiseAdapter;
import com.fensanix.entity.PaperTemplate;
import com.fensanix.entity.PaperVolume;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.PaperVolumeListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

/** The papers of all the user's volumes; a tap opens one as PaperTemplateListActivity does. */
public class PersonalPractiseListFragment extends Fragment {
	private HyActivityBase mContext;
	private ListView recordListView;
	private TextView noRecordView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personal_practise_list, container, false);
		mContext = (HyActivityBase) getActivity();
		noRecordView = (TextView) rootView.findViewById(R.id.noReocrdView);
		recordListView = (ListView) rootView.findViewById(R.id.record_list);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item comes from the adapter, so the position matches the flattened order of
				// papers.
				PaperTemplate record = (PaperTemplate) recordListView.getAdapter().getItem(position);
				Intent intent = new Intent(mContext, PaperTemplateActivity.class);
				// The three extras carry the paper's CorrectingAutoId, its name and its export
				// option under PaperTemplateActivity's keys.
				intent.putExtra(PaperTemplateActivity.PAPER_TEMPLATE, record.CorrectingAutoId);
				intent.putExtra(PaperTemplateActivity.PAPER_TEMPLATE_NAME, record.PaperTemplateName);
				intent.putExtra(PaperTemplateActivity.PAPER_TEMPLATE_OPTION, record.ExportOption);
				startActivity(intent);
			}
		});
		new ServiceApi().RetrievePaperVolumes(mContext.getToken(), new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					PersonalPractiseAdapter adapter = new PersonalPractiseAdapter(mContext,
							R.layout.personal_practise_list_item);
					// Each volume's papers are appended in server order; a paper that is in two
					// volumes appears twice.
					for (PaperVolume volume : ((PaperVolumeListResult) result).PaperVolumeList)
						adapter.addAll(volume.PaperList);
					// With no papers at all, only the empty-state text is visible.
					noRecordView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
					recordListView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
					recordListView.setAdapter(adapter);
				} else {
					mContext.showToastMessage(result.Message);
				}
			}

			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
		return rootView;
	}
}
