// Part of the stub server (see StubServer): the users' messages.
package com.fensanix.stub;

import com.fensanix.entity.QaMessage;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.Result;

import java.util.ArrayList;
import java.util.List;

public class MessageCalls {
	/** A message as the server keeps it: the app's message and whom it is for. */
	public static class Msg extends QaMessage {
		private static final long serialVersionUID = 1L;
		public long ToUserId;
	}

	public Result RetrieveMessages(Call c) {
		Account user = c.user();
		List<QaMessage> mine = new ArrayList<QaMessage>();
		for (Msg m : c.store.messages)
			if (m.ToUserId == user.AutoId)
				mine.add(m);
		MessageListResult r = new MessageListResult();
		r.MessageList = mine.toArray(new QaMessage[0]);
		return r;
	}
}
