// Part of the stub server (see StubServer): the answer cards of papers and the students' answer
// papers. Recognition is not rebuilt: an uploaded page is cut into the cells of the paper's card
// layout (the paper comes from the book number the user types) and every answer is reported unread
// (0, nothing marked). A submitted card waits in its class until a member whose correcting rights
// hold the paper's subject corrects it.
package com.fensanix.stub;

import com.fensanix.entity.AnswerCardCorrecting;
import com.fensanix.entity.AnswerPaper;
import com.fensanix.entity.CellSrcPicExtractArg;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.PaperSliceArg;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.RowData;
import com.fensanix.entity.RowSliceArg;
import com.fensanix.service.AnswerPaperListResult;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnswerCardCalls {
	/**
	 * The card of a paper (seeded): its layout, whose blocks lie one below the other from (40, 110)
	 * of the 600 x 848 card, 520 wide; and for each block, row and cell the right value of an
	 * objective answer (-1: none) and the points the cell is worth.
	 */
	public static class Card {
		public long BookId;
		public PaperSliceArg Layout;
		public int[][][] Answers;
		public int[][][] Scores;
	}

	/** A student's answer paper of a class, with what was read and marked on each page. */
	public static class Paper extends AnswerPaper {
		private static final long serialVersionUID = 1L;
		/** the RelatedPaperCorrectingId of its pages */
		public long AutoId;
		public long ClassId;
		public long UserId;
		public long BookId;
		/** 1000..1003: 优, 良, 中, 差; 0: none */
		public int Grade;
		public transient CardPicParseResult[] Parsed;
		public transient boolean[] Corrected;
	}

	static final int LEFT = 40, TOP = 110, WIDTH = 520;

	static Card card(Store store, long bookId) {
		for (Card k : store.answerCards)
			if (k.BookId == bookId)
				return k;
		return null;
	}

	/**
	 * The box (x, y, w, h) on the 600 x 848 card of cell index (1-based) of the row picId of an
	 * answer-card page, or null.
	 */
	static int[] box(CardParseCalls.Page page, long picId, int index) {
		if (page.Card == null)
			return null;
		int row = 0;
		float top = TOP;
		for (int b = 0; b < page.Card.Layout.Blocks.length; b++) {
			float height = WIDTH * page.Card.Layout.BlocksStandardHeightWidthRations[b];
			for (RowSliceArg r : page.Card.Layout.Blocks[b].Rows) {
				if (page.RowIds[row++] == picId) {
					if (index < 1 || index > r.CellsCount)
						return null;
					float left = LEFT;
					for (int i = 0; i < index - 1; i++)
						left += WIDTH * r.CellWidthRations[i];
					return new int[] { Math.round(left), Math.round(top),
							Math.round(WIDTH * r.CellWidthRations[index - 1]), Math.round(height * r.HeightRation) };
				}
				top += height * r.HeightRation;
			}
		}
		return null;
	}

	/** The corners (x0, y0, x1, y1) of a box of the card on the page, as CardParseCalls cuts it. */
	private static int[] pixels(CardParseCalls.Page page, int x, int y, int w, int h) {
		int width = page.Image.getWidth(), height = page.Image.getHeight();
		return new int[] { x * width / 600, y * height / 848, (x + w) * width / 600, (y + h) * height / 848 };
	}

	/**
	 * An uploaded answer card (r: the page read with no book number, 7 with its one table of the
	 * numbers unread): 7 until bookNo names a paper with a card; then a table a block, a row of
	 * unread answers a layout row with the picture id of the row, and where each block and cell lie
	 * on the page, for cutting them on the phone.
	 */
	static Result parse(Store store, CardParseCalls.Page page, CardPicParseResult r, long bookNo) {
		ParseResultTable head = r.TableList[0];
		long n = bookNo;
		for (int i = head.BookNo.length - 1; bookNo >= 0 && i >= 0; i--, n /= 10)
			head.BookNo[i] = (int) (n % 10);
		Card card = null;
		for (OfficialPractiseBook b : store.books)
			if (b.BookType == 2 && b.BookNo == bookNo)
				card = card(store, b.bookId);
		if (card == null)
			return r;
		page.Card = card;
		r.ResultCode = 0;
		r.Message = null;
		Arrays.fill(head.BookNoConfs, 100);
		head.OPBookId = card.BookId;
		head.OPBookInfo = Store.copy(BookCalls.find(store, card.BookId), OfficialPractiseBook.class);
		int blocks = card.Layout.Blocks.length;
		r.paperSliceArg = card.Layout;
		r.BlockCount = blocks;
		r.sliceX = new int[blocks];
		r.sliceY = new int[blocks];
		r.sliceW = new int[blocks];
		r.sliceH = new int[blocks];
		r.TableList = new ParseResultTable[blocks];
		int row = 0;
		for (int b = 0; b < blocks; b++) {
			ParseResultTable t = r.TableList[b] = b == 0 ? head : Store.copy(head, ParseResultTable.class);
			RowSliceArg[] rows = card.Layout.Blocks[b].Rows;
			int[] first = box(page, page.RowIds[row], 1);
			int[] block = pixels(page, LEFT, first[1], WIDTH, Math.round(WIDTH * card.Layout.BlocksStandardHeightWidthRations[b]));
			r.sliceX[b] = block[0];
			r.sliceY[b] = block[1];
			r.sliceW[b] = block[2] - block[0];
			r.sliceH[b] = block[3] - block[1];
			t.RowDataList = new RowData[rows.length];
			for (int i = 0; i < rows.length; i++, row++) {
				RowData data = t.RowDataList[i] = new RowData();
				data.parsedRowId = data.rowNoPicId = page.RowIds[row];
				data.rowNo = i + 1;
				data.Values = new int[rows[i].CellsCount];
				data.CellSrcPicArgs = new CellSrcPicExtractArg[rows[i].CellsCount];
				for (int j = 0; j < rows[i].CellsCount; j++) {
					int[] cell = box(page, page.RowIds[row], j + 1);
					int[] p = pixels(page, cell[0], cell[1], cell[2], cell[3]);
					int x0 = p[0] - block[0], y0 = p[1] - block[1], x1 = p[2] - block[0], y1 = p[3] - block[1];
					CellSrcPicExtractArg arg = data.CellSrcPicArgs[j] = new CellSrcPicExtractArg();
					arg.sptaX = new int[] { x0, x1, x1, x0 };
					arg.sptaY = new int[] { y0, y0, y1, y1 };
					arg.dptaX = new int[] { 0, x1 - x0, x1 - x0, 0 };
					arg.dptaY = new int[] { 0, 0, y1 - y0, y1 - y0 };
				}
			}
		}
		return r;
	}

	/** The class of the call's classId, when the user is one of its members. */
	private static ClassCalls.SchoolClass memberOf(Call c, Account user) {
		ClassCalls.SchoolClass k = ClassCalls.find(c.store, c.lng("classId"));
		if (k.member(user.AutoId) == null)
			throw new Refused(1, "您不是该班级成员");
		return k;
	}

	/** Whether the user's correcting rights in class k (a subject a bit) hold the paper's subject. */
	static boolean mayCorrect(Store store, long classId, Account user, long bookId) {
		ClassCalls.Member m = ClassCalls.find(store, classId).member(user.AutoId);
		int subject = BookCalls.find(store, bookId).SubjectType;
		return m != null && subject > 0 && (m.CorrectAuthority & 1 << (subject - 1)) != 0;
	}

	/**
	 * BatchAddAllRecord of an answer card (type 1): the caller's answers on the uploaded card
	 * cardPicId become the page of his paper of the class, waiting to be corrected; the answers of
	 * a paper still waiting are replaced.
	 */
	static Result submit(Call c) {
		Account user = c.user();
		ClassCalls.SchoolClass k = memberOf(c, user);
		CardParseCalls.Page page = null;
		for (CardCalls.Pic p : c.store.cardPics)
			if (p.AutoId == c.lng("cardPicId") && p.UserId == user.AutoId && p instanceof CardParseCalls.Page
					&& ((CardParseCalls.Page) p).Card != null)
				page = (CardParseCalls.Page) p;
		if (page == null)
			throw new Refused(1, "答题卡不存在");
		if (!k.BookIds.contains(page.Card.BookId))
			throw new Refused(1, "该试卷不是本班级的试卷");
		Paper paper = null;
		for (Paper p : c.store.answerPapers)
			if (p.ClassId == k.AutoId && p.UserId == user.AutoId && p.BookId == page.Card.BookId)
				paper = p;
		if (paper != null && paper.CorrectingState == 1)
			throw new Refused(1, "试卷已批改");
		if (paper == null) {
			paper = new Paper();
			paper.AutoId = c.store.newId();
			paper.ClassId = k.AutoId;
			paper.UserId = user.AutoId;
			paper.BookId = page.Card.BookId;
			AnswerCardCorrecting first = new AnswerCardCorrecting();
			first.CorrectingAutoId = c.store.newId();
			first.RelatedPaperCorrectingId = paper.AutoId;
			first.ClassId = k.AutoId;
			first.UserId = user.AutoId;
			first.PageNum = 1;
			paper.AnswerCardCorrectingList = new AnswerCardCorrecting[] { first };
			paper.Parsed = new CardPicParseResult[1];
			paper.Corrected = new boolean[1];
			c.store.answerPapers.add(paper);
		}
		CardPicParseResult parsed = new CardPicParseResult();
		parsed.CardPicId = page.AutoId;
		parsed.Ver = c.integer("ver");
		parsed.paperSliceArg = page.Card.Layout;
		parsed.TableList = c.get("tableList", ParseResultTable[].class);
		// the cells are served from the kept page, so nothing is cut on the phone again
		for (ParseResultTable t : parsed.TableList)
			for (RowData row : t.RowDataList) {
				row.ScoreList = null;
				row.ImgByteCount = null;
				row.CellSrcPicArgs = new CellSrcPicExtractArg[0];
			}
		paper.AnswerCardCorrectingList[0].AnswerCardId = page.AutoId;
		paper.Parsed[0] = parsed;
		return new Result();
	}

	/** The class's papers in state, newest first: useType 1 those the user may correct, 0 his own. */
	public Result RetrieveAnswerPaperList(Call c) {
		Account user = c.user();
		ClassCalls.SchoolClass k = memberOf(c, user);
		List<AnswerPaper> found = new ArrayList<AnswerPaper>();
		for (Paper p : c.store.answerPapers)
			if (p.ClassId == k.AutoId && p.CorrectingState == c.integer("state") && (c.integer("useType") == 1
					? mayCorrect(c.store, k.AutoId, user, p.BookId) : p.UserId == user.AutoId)) {
				AnswerPaper a = Store.copy(p, AnswerPaper.class);
				a.NickName = c.store.account(p.UserId).NickName;
				a.BookName = BookCalls.find(c.store, p.BookId).BookName;
				found.add(0, a);
			}
		AnswerPaperListResult r = new AnswerPaperListResult();
		r.PaperList = found.toArray(new AnswerPaper[0]);
		return r;
	}

	/** The paper with id as its own id or as a page's correcting or answer-card id. */
	private static Paper paper(Store store, long id) {
		for (Paper p : store.answerPapers)
			if (p.AutoId == id || page(p, id) >= 0)
				return p;
		throw new Refused(1, "答题卡不存在");
	}

	private static int page(Paper p, long id) {
		for (int i = 0; i < p.AnswerCardCorrectingList.length; i++)
			if (p.AnswerCardCorrectingList[i].CorrectingAutoId == id || p.AnswerCardCorrectingList[i].AnswerCardId == id)
				return i;
		return -1;
	}

	/** The paper of id, when the user may correct it. */
	private static Paper correcting(Call c, Account user, long id) {
		Paper p = paper(c.store, id);
		if (!mayCorrect(c.store, p.ClassId, user, p.BookId))
			throw new Refused(1, "您无权批改该试卷");
		return p;
	}

	/** A page as it was submitted (and marked), for its student or a corrector. */
	public Result HistoricAnswerCardParseResult(Call c) {
		Account user = c.user();
		long id = c.lng("answerCardId");
		Paper p = paper(c.store, id);
		if (p.UserId != user.AutoId && !mayCorrect(c.store, p.ClassId, user, p.BookId))
			throw new Refused(1, "答题卡不存在");
		return p.Parsed[page(p, id)];
	}

	/** The page to correct; a row not marked yet has its objective answers marked right or wrong. */
	public Result BeginCorrectingPaper(Call c) {
		long id = c.lng("correctingAutoId");
		Paper p = correcting(c, c.user(), id);
		CardPicParseResult parsed = p.Parsed[page(p, id)];
		Card card = card(c.store, p.BookId);
		for (int b = 0; b < parsed.TableList.length; b++)
			for (int r = 0; r < parsed.TableList[b].RowDataList.length; r++) {
				RowData row = parsed.TableList[b].RowDataList[r];
				if (row.ScoreList != null)
					continue;
				row.ScoreList = new int[row.Values.length];
				for (int i = 0; i < row.Values.length; i++)
					row.ScoreList[i] = card.Answers[b][r][i] >= 0 && row.Values[i] == card.Answers[b][r][i] ? 1 : 0;
			}
		return parsed;
	}

	/**
	 * Keeps the page's scores (ScoreList of each row); a score of 1000..1003 is the paper's grade.
	 * Once every page is corrected the paper is, with the points of its cells: a cell marked right
	 * its points, a subjective cell (format 2, type 3) its score up to them.
	 */
	public Result submitAnswerCardCorrectingResult(Call c) {
		long id = c.lng("answerCardId");
		Paper p = correcting(c, c.user(), id);
		int n = page(p, id);
		ParseResultTable[] tables = c.get("tableList", ParseResultTable[].class);
		for (int b = 0; b < tables.length; b++)
			for (int r = 0; r < tables[b].RowDataList.length; r++)
				p.Parsed[n].TableList[b].RowDataList[r].ScoreList = tables[b].RowDataList[r].ScoreList;
		int score = c.integer("score");
		if (score >= 1000 && score <= 1003)
			p.Grade = score;
		p.Corrected[n] = true;
		for (boolean done : p.Corrected)
			if (!done)
				return new Result();
		Card card = card(c.store, p.BookId);
		p.Score = 0;
		for (CardPicParseResult parsed : p.Parsed)
			for (int b = 0; b < parsed.TableList.length; b++)
				for (int r = 0; r < parsed.TableList[b].RowDataList.length; r++) {
					int[] marks = parsed.TableList[b].RowDataList[r].ScoreList;
					RowSliceArg arg = card.Layout.Blocks[b].Rows[r];
					for (int i = 0; marks != null && i < marks.length; i++) {
						int full = card.Scores[b][r][i];
						p.Score += arg.CellContentFormat[i] == 2 && arg.CellContentType[i] == 3
								? Math.max(0, Math.min(marks[i], full)) : marks[i] > 0 ? full : 0;
					}
				}
		p.CorrectingState = 1;
		return new Result();
	}

	/** Returns a corrected paper to the papers waiting; its marks stay as the start of the next correcting. */
	public Result RetreatCorrectingPaper(Call c) {
		Paper p = correcting(c, c.user(), c.lng("paperCorrectingId"));
		if (p.CorrectingState != 1)
			throw new Refused(1, "试卷尚未批改");
		p.CorrectingState = 0;
		p.Score = 0;
		p.Grade = 0;
		Arrays.fill(p.Corrected, false);
		return new Result();
	}
}
