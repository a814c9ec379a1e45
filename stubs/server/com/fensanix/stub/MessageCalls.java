// Part of the stub server (see StubServer): the users' messages.
package com.fensanix.stub;

import com.fensanix.entity.QaMessage;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.Result;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageCalls {
	/** A message as the server keeps it: the app's message, whom it is for and the class it names. */
	public static class Msg extends QaMessage {
		private static final long serialVersionUID = 1L;
		public long ToUserId;
		public long ClassId;
	}

	/**
	 * Types: 1 a join request (to the class's admins), 2 an invitation; both wait to be handled.
	 * 3/4 a join request agreed/refused, 5/6 an invitation accepted/refused.
	 */
	static void send(Store store, int type, Account from, long to, ClassCalls.SchoolClass k, String text) {
		Msg m = new Msg();
		m.AutoId = store.newId();
		m.MsgType = type;
		m.SrcUser = from.toUser();
		m.ToUserId = to;
		m.ClassId = k.AutoId;
		m.Content = text + "：" + k.schoolName + k.className;
		m.CreateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		store.messages.add(m);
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

	public Result MarkMsgListRead(Call c) {
		Account user = c.user();
		List<Long> ids = c.get("msgIds", new TypeToken<List<Long>>() {}.getType());
		for (Msg m : c.store.messages)
			if (m.ToUserId == user.AutoId && ids.contains(m.AutoId))
				m.IsHandled = 1;
		return new Result();
	}

	/** Agrees to or refuses a join request or an invitation; agreeing makes the user a member. */
	public Result HandleClassMsg(Call c) {
		Account user = c.user();
		Msg msg = null;
		for (Msg m : c.store.messages)
			if (m.AutoId == c.lng("msgId") && m.ToUserId == user.AutoId && m.MsgType <= 2)
				msg = m;
		if (msg == null)
			throw new Refused(1, "消息不存在");
		if (msg.IsHandled != 0)
			throw new Refused(1, "该消息已处理");
		ClassCalls.SchoolClass k = ClassCalls.find(c.store, msg.ClassId);
		long joiner = msg.MsgType == 1 ? msg.SrcUser.AutoId : user.AutoId;
		boolean agree = c.get("agree", boolean.class);
		if (agree && k.member(joiner) == null)
			k.Members.add(new ClassCalls.Member(joiner, 0));
		// every admin's copy of the same request counts as handled
		for (Msg m : c.store.messages)
			if (m.MsgType == msg.MsgType && m.ClassId == msg.ClassId && m.SrcUser.AutoId == msg.SrcUser.AutoId
					&& (msg.MsgType == 1 || m.ToUserId == user.AutoId))
				m.IsHandled = 1;
		if (msg.MsgType == 1)
			send(c.store, agree ? 3 : 4, user, joiner, k, agree ? "同意了您的入班申请" : "拒绝了您的入班申请");
		else
			send(c.store, agree ? 5 : 6, user, msg.SrcUser.AutoId, k, agree ? "接受了您的入班邀请" : "拒绝了您的入班邀请");
		return new Result();
	}
}
