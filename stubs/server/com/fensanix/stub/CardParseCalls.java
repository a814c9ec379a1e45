// Part of the stub server (see StubServer): record cards, their rows' states and the questions a
// row may mean. Recognition is not rebuilt: this stand-in cuts the uploaded black-and-white page
// into the cells of the card layout and reports every digit unread (value -1, confidence 0); the
// book comes from the book number the user types.
package com.fensanix.stub;

import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.QaQuestion;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.RowData;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class CardParseCalls {
	/**
	 * The card layout, in the units of a 600 x 848 card (as the books' card picture draws it): six
	 * book-number boxes at (40 + 40i, 40), 32 x 40; eight person-number boxes at (300 + 32i, 40),
	 * 28 x 40; 25 rows from y 110, 28 high, cut across x 40..560 into equal cells: the row number,
	 * a cell per row value (RowData.QNo) and the remark.
	 */
	static final int BOOK_DIGITS = 6, PERSON_DIGITS = 8, ROWS = 25;

	/** An uploaded page, with the ids of its parts: the header (both numbers) and each row. */
	public static class Page extends CardCalls.Pic {
		private static final long serialVersionUID = 1L;
		public transient byte[] Bits;
		public transient BufferedImage Image;
		public transient long HeaderId;
		public transient long[] RowIds;
		/** cut pictures a row: the row number, the values and the remark */
		public transient int Cells;
		/** an answer card's card (AnswerCardCalls), once its paper is known */
		public transient AnswerCardCalls.Card Card;
	}

	/** The values of a row: the lead cell (1005 only), the page, the number cells, column and reason. */
	static int values(int rowVer) {
		return (rowVer == 1005 ? 1 : 0) + 1 + RecordCalls.CELLS.get(rowVer).length + 2;
	}

	/**
	 * Keeps the page as a card picture of the user (the same page sent again is the same picture;
	 * a page without a black pixel holds no card) and answers 7 until bookNo names a record-card
	 * book; then one table of 25 rows in that book's row layout (version 1, the single table of the
	 * books' card). An answer card (cardType 1) is read by AnswerCardCalls.parse.
	 */
	public Result UploadCardPix(Call c) {
		Account user = c.store.account(c.lng("userId"));
		if (user == null)
			throw new Refused(2, "用户不存在");
		JsonObject bin = c.get("binResult", JsonObject.class);
		byte[] bits = Base64.getDecoder().decode(bin.get("Pixels").getAsString());
		boolean ink = false;
		for (byte b : bits)
			ink |= b != 0;
		if (!ink)
			throw new Refused(1, "未找到记录卡");
		Page page = null;
		for (CardCalls.Pic p : c.store.cardPics)
			if (p instanceof Page && p.UserId == user.AutoId && Arrays.equals(((Page) p).Bits, bits))
				page = (Page) p;
		if (page == null) {
			page = new Page();
			page.AutoId = c.store.newId();
			page.UserId = user.AutoId;
			page.Bits = bits;
			page.Image = new BufferedImage(bin.get("Width").getAsInt(), bin.get("Height").getAsInt(),
					BufferedImage.TYPE_BYTE_BINARY);
			byte[] data = ((DataBufferByte) page.Image.getRaster().getDataBuffer()).getData();
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) ~bits[i];
			page.HeaderId = c.store.newId();
			page.RowIds = new long[ROWS];
			for (int i = 0; i < ROWS; i++)
				page.RowIds[i] = c.store.newId();
			c.store.cardPics.add(page);
		}
		long bookNo = c.lng("bookNo");
		if (c.integer("cardType") == 1)
			return AnswerCardCalls.parse(c.store, page, parse(c.store, page, -1), bookNo);
		return parse(c.store, page, bookNo);
	}

	/** What the page reads as a card of book number bookNo (-1: not given); kept as its parse result. */
	static CardPicParseResult parse(Store store, Page page, long bookNo) {
		OfficialPractiseBook book = recordBook(store, bookNo);

		CardPicParseResult r = new CardPicParseResult();
		r.CardPicId = page.AutoId;
		r.Ver = 1;
		ParseResultTable t = new ParseResultTable();
		t.BookNo = new int[BOOK_DIGITS];
		t.BookNoConfs = new int[BOOK_DIGITS];
		t.BookNoModify = new boolean[BOOK_DIGITS];
		t.BookNoPicIds = new long[BOOK_DIGITS];
		long n = bookNo;
		for (int i = BOOK_DIGITS - 1; i >= 0; i--, n /= 10) {
			t.BookNo[i] = bookNo < 0 ? -1 : (int) (n % 10);
			t.BookNoConfs[i] = book == null ? 0 : 100;
			t.BookNoPicIds[i] = page.HeaderId;
		}
		t.PersonNo = new int[PERSON_DIGITS];
		Arrays.fill(t.PersonNo, -1);
		t.PersonNoConfs = new int[PERSON_DIGITS];
		t.PersonNoModify = new boolean[PERSON_DIGITS];
		t.PersonNoPicIds = new long[PERSON_DIGITS];
		Arrays.fill(t.PersonNoPicIds, page.HeaderId);
		t.UserId = page.UserId;
		t.RowDataList = new RowData[0];
		r.TableList = new ParseResultTable[] { t };
		if (book == null) {
			r.ResultCode = 7;
			r.Message = "请确认书籍编号";
			return r;
		}
		r.RowVer = book.CardRowVersion;
		t.OPBookId = book.bookId;
		t.OPBookInfo = Store.copy(book, OfficialPractiseBook.class);
		int values = values(r.RowVer);
		page.Cells = values + 2;
		t.RowDataList = new RowData[ROWS];
		for (int i = 0; i < ROWS; i++) {
			RowData row = t.RowDataList[i] = new RowData();
			row.parsedRowId = row.rowNoPicId = row.remarkPicId = page.RowIds[i];
			row.rowNo = i + 1;
			row.rowState = 3;
			row.QNo = new int[values];
			Arrays.fill(row.QNo, -1);
			row.QNoModify = new boolean[values];
			row.QNoConf = new ArrayList<Integer>();
			row.QNoPicId = new ArrayList<Long>();
			for (int j = 0; j < values; j++) {
				row.QNoConf.add(0);
				row.QNoPicId.add(page.RowIds[i]);
			}
		}
		page.Parsed = r;
		return r;
	}

	/**
	 * Parses a kept page again with the tables as the user corrected them: the corrected book number
	 * gives the book and its row layout (7 while it names no record-card book); the corrected person
	 * number stays, and so do the corrected rows where they have that layout already.
	 */
	public Result ContinueAnalysisPic(Call c) {
		Account user = c.user();
		ParseResultTable sent = c.<ParseResultTable[]>get("tableList", ParseResultTable[].class)[0];
		for (CardCalls.Pic p : c.store.cardPics)
			if (p instanceof Page && p.AutoId == c.lng("cardPicId") && p.UserId == user.AutoId) {
				long bookNo = 0;
				for (int digit : sent.BookNo)
					bookNo = bookNo * 10 + Math.max(digit, 0);
				CardPicParseResult r = parse(c.store, (Page) p, bookNo);
				ParseResultTable t = r.TableList[0];
				t.BookNoModify = sent.BookNoModify;
				t.PersonNo = sent.PersonNo;
				t.PersonNoModify = sent.PersonNoModify;
				t.ModifyCells = sent.ModifyCells;
				if (t.RowDataList.length > 0 && sent.RowDataList.length == t.RowDataList.length
						&& sent.RowDataList[0].QNo.length == t.RowDataList[0].QNo.length)
					t.RowDataList = sent.RowDataList;
				return r;
			}
		throw new Refused(1, "记录卡不存在");
	}

	/** The record-card book (BookType 1) of a book number, or null. */
	static OfficialPractiseBook recordBook(Store store, long bookNo) {
		for (OfficialPractiseBook b : store.books)
			if (b.BookType == 1 && b.BookNo == bookNo)
				return b;
		return null;
	}

	/**
	 * Each table's book (of its book-number digits), person (of its person-number digits) and row
	 * states, as RecordCalls.match finds the rows among the book's questions and the caller's
	 * records (3 for every row when the book is not known); Random echoes the request's random.
	 */
	public Result AnalyzeRowState(Call c) {
		Account user = c.user();
		CardPicParseResult r = new CardPicParseResult();
		r.TableList = c.get("tableList", ParseResultTable[].class);
		for (ParseResultTable t : r.TableList) {
			long bookNo = 0, personNo = 0;
			for (int digit : t.BookNo)
				bookNo = bookNo * 10 + Math.max(digit, 0);
			for (int digit : t.PersonNo)
				personNo = personNo * 10 + Math.max(digit, 0);
			OfficialPractiseBook book = recordBook(c.store, bookNo);
			t.OPBookId = book == null ? 0 : book.bookId;
			t.OPBookInfo = book == null ? null : Store.copy(book, OfficialPractiseBook.class);
			t.UserId = 0;
			for (Account a : c.store.users)
				if (a.PersonNo == personNo)
					t.UserId = a.AutoId;
			for (RowData row : t.RowDataList)
				row.rowState = book == null ? 3 : RecordCalls.match(c.store, book, row, user.AutoId).state;
		}
		r.Random = c.str("random");
		return r;
	}

	/** The questions of the book (by its number) that the row's numbers fit. */
	public Result RetrieveCandidateQuestionList(Call c) {
		Account user = c.user();
		OfficialPractiseBook book = recordBook(c.store, c.lng("bookNo"));
		if (book == null)
			throw new Refused(1, "该书籍编号不存在");
		List<RecordCalls.Question> found = RecordCalls.match(c.store, book, c.<RowData>get("rowData", RowData.class),
				user.AutoId).candidates;
		QuestionPaperResult r = new QuestionPaperResult();
		r.QuestionList = new QaQuestion[found.size()];
		for (int i = 0; i < found.size(); i++)
			r.QuestionList[i] = Store.copy(found.get(i), QaQuestion.class);
		return r;
	}

	/**
	 * A cut of a page as a PNG: of the page itself, index 0 the whole page; of the header, index
	 * 1..6 the book-number digits and 7..14 the person-number digits; of a row, index 1 the row
	 * number, 2.. the values, the last the remark.
	 */
	public byte[] RetrieveBinaryPic(Call c) {
		c.user();
		long picId = c.lng("picId");
		int index = c.integer("index");
		for (CardCalls.Pic p : c.store.cardPics) {
			if (!(p instanceof Page))
				continue;
			Page page = (Page) p;
			if (page.AutoId == picId && index == 0)
				return Store.png(page.Image);
			if (page.HeaderId == picId && index >= 1 && index <= BOOK_DIGITS + PERSON_DIGITS)
				return index <= BOOK_DIGITS ? cut(page, 40 + (index - 1) * 40, 40, 32, 40)
						: cut(page, 300 + (index - 1 - BOOK_DIGITS) * 32, 40, 28, 40);
			int[] box = AnswerCardCalls.box(page, picId, index);
			if (box != null)
				return cut(page, box[0], box[1], box[2], box[3]);
			for (int row = 0; row < page.RowIds.length; row++)
				if (page.RowIds[row] == picId && index >= 1 && index <= page.Cells)
					return cut(page, 40 + (index - 1) * 520 / page.Cells, 110 + row * 28, 520 / page.Cells, 28);
		}
		throw new Refused(1, "图片不存在");
	}

	/** The box (x, y, w, h) of the 600 x 848 card, cut from the page as it was uploaded. */
	private static byte[] cut(Page page, int x, int y, int w, int h) {
		int width = page.Image.getWidth(), height = page.Image.getHeight();
		int x0 = x * width / 600, y0 = y * height / 848;
		int x1 = (x + w) * width / 600, y1 = (y + h) * height / 848;
		BufferedImage cut = new BufferedImage(x1 - x0, y1 - y0, BufferedImage.TYPE_BYTE_GRAY);
		cut.getGraphics().drawImage(page.Image, 0, 0, x1 - x0, y1 - y0, x0, y0, x1, y1, null);
		return Store.png(cut);
	}
}
