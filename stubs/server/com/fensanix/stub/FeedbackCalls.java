// Part of the stub server (see StubServer): the users' feedback and its replies.
package com.fensanix.stub;

import com.fensanix.entity.FeedBack;
import com.fensanix.entity.ReplyFeedBack;
import com.fensanix.service.FeedBackResult;
import com.fensanix.service.ReplyFeedBackResult;
import com.fensanix.service.Result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackCalls {
	/** A feedback as the server keeps it: the app's feedback, whose it is and its replies. */
	public static class Feedback extends FeedBack {
		private static final long serialVersionUID = 1L;
		public long UserId;
		public String Contact;
		/** oldest first; not part of the list the app gets */
		public transient List<ReplyFeedBack> replies = new ArrayList<ReplyFeedBack>();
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

	public Result SubmitFeedBack(Call c) {
		Account user = c.user();
		Feedback f = new Feedback();
		f.AutoId = c.store.newId();
		f.UserId = user.AutoId;
		f.Contact = c.str("contact");
		f.Content = content(c);
		f.CreateTimeString = now();
		c.store.feedbacks.add(f);
		return new Result();
	}

	public Result RetrieveReplyFeedbackList(Call c) {
		Feedback f = feedback(c, c.user());
		ReplyFeedBackResult r = new ReplyFeedBackResult();
		r.ReplyFbList = f.replies.toArray(new ReplyFeedBack[0]);
		return r;
	}

	public Result MarkReplyFeedbackListRead(Call c) {
		Account user = c.user();
		Feedback f = feedback(c, user);
		// Only the owner reads the replies as news; the staff looking on leaves the mark.
		if (f.UserId == user.AutoId)
			f.HaveNewMsg = 0;
		return new Result();
	}

	/** replyType 1 is the staff's (role 99), which the owner then sees as a new reply. */
	public Result SubmitReplyFeedback(Call c) {
		Account user = c.user();
		Feedback f = feedback(c, user);
		ReplyFeedBack reply = new ReplyFeedBack();
		reply.ReplyType = c.integer("replyType");
		if (reply.ReplyType == 1 && user.Role != 99)
			throw new Refused(1, "只有客服可以回复");
		reply.Content = content(c);
		reply.CreateTimeString = now();
		f.replies.add(reply);
		if (reply.ReplyType == 1)
			f.HaveNewMsg = 1;
		return new Result();
	}

	/** The feedback "feedbackId": the user's own, or anyone's for the staff, who reply by its id. */
	private static Feedback feedback(Call c, Account user) {
		for (Feedback f : c.store.feedbacks)
			if (f.AutoId == c.lng("feedbackId") && (f.UserId == user.AutoId || user.Role == 99))
				return f;
		throw new Refused(1, "该反馈不存在");
	}

	private static String content(Call c) {
		String content = c.str("content");
		if (content == null || content.trim().isEmpty())
			throw new Refused(1, "内容不能为空");
		return content;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
