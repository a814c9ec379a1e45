// Part of the stub server (see StubServer): the card pictures the users upload and their parse
// results.
package com.fensanix.stub;

import com.fensanix.entity.CardPic;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.HistoricCardPicsResult;
import com.fensanix.service.Result;

import java.util.ArrayList;
import java.util.List;

public class CardCalls {
	/** An uploaded card picture with whose it is and what was read from it. */
	public static class Pic extends CardPic {
		private static final long serialVersionUID = 1L;
		public transient long UserId;
		public transient CardPicParseResult Parsed;
	}

	/** The user's pictures (of record cards), newest first. */
	public Result HistoricCardPics(Call c) {
		Account user = c.user();
		List<CardPic> mine = new ArrayList<CardPic>();
		for (Pic p : c.store.cardPics)
			if (p.UserId == user.AutoId && !(p instanceof CardParseCalls.Page && ((CardParseCalls.Page) p).Card != null))
				mine.add(0, p);
		HistoricCardPicsResult r = new HistoricCardPicsResult();
		r.PicList = mine.toArray(new CardPic[0]);
		return r;
	}

	/** The picture's latest parse result; no tables while its book number was never known. */
	public Result HistoricParseResult(Call c) {
		Account user = c.user();
		for (Pic p : c.store.cardPics)
			if (p.AutoId == c.lng("cardPicId") && p.UserId == user.AutoId) {
				if (p.Parsed != null)
					return p.Parsed;
				CardPicParseResult none = new CardPicParseResult();
				none.CardPicId = p.AutoId;
				none.TableList = new ParseResultTable[0];
				return none;
			}
		throw new Refused(1, "记录卡不存在");
	}
}
