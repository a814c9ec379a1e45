// Part of the stub server (see StubServer): the users' feedback and its replies.
package com.fensanix.stub;

import com.fensanix.entity.FeedBack;
import com.fensanix.service.FeedBackResult;
import com.fensanix.service.Result;

import java.util.ArrayList;
import java.util.List;

public class FeedbackCalls {
	/** A feedback as the server keeps it: the app's feedback and whose it is. */
	public static class Feedback extends FeedBack {
		private static final long serialVersionUID = 1L;
		public long UserId;
	}

	public Result FeedbackList(Call c) {
		Account user = c.user();
		List<FeedBack> mine = new ArrayList<FeedBack>();
		for (Feedback f : c.store.feedbacks)
			if (f.UserId == user.AutoId)
				mine.add(f);
		FeedBackResult r = new FeedBackResult();
		r.FbList = mine.toArray(new FeedBack[0]);
		return r;
	}
}
