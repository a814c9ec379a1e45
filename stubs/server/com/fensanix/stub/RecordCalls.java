// Part of the stub server (see StubServer): the books' questions (seeded), the users' question
// records and the matching of a card row to its question that the card screens share, the record
// lists of a class, of the user and of a book with their saved filters, the question pictures,
// the personal collection and the practise-book documents (PDF).
package com.fensanix.stub;

import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.QaQuestion;
import com.fensanix.entity.RowData;
import com.fensanix.entity.ScreenCondition;
import com.fensanix.entity.UserDetail;
import com.fensanix.service.ClassRecordListResult;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.Result;
import com.fensanix.service.ScreenConditionsResult;
import com.fensanix.service.SortManner;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordCalls {
	/** A question of a book, with what a document shows of it. */
	public static class Question extends QaQuestion {
		private static final long serialVersionUID = 1L;
		public long BookId;
		public String Answer;
		public String Analysis;
		/** 1 选择题, 2 填空题, 3 解答题 */
		public int QuesType;
	}

	/** One question a user marked: reason bits 32 点赞, 16 印错, 8 错题, 4 难点, 2 重点, 1 其他. */
	public static class Record {
		public long AutoId;
		public long UserId;
		public long BookId;
		public long QuestionId;
		public int Reason;
		public long Time;
		public long CardPicId;
		public long RowId;
	}

	/** A question in a user's personal collection, with when it was recorded and collected. */
	public static class Collected {
		public long UserId;
		public long QuestionId;
		public long RecordTime;
		public long CollectTime;
	}

	/** A user's saved filter of one book's records, in a class or (ClassId 0) in his own scope. */
	public static class Filter extends ScreenCondition {
		private static final long serialVersionUID = 1L;
		public long UserId;
		public long ClassId;
	}

	/** What a card row names (see match). */
	public static class Match {
		/** 0 one question, new to the user; 1 one question the user has recorded already; 2 no
		 * question fits; 3 an empty row; 4 several fit and none was chosen */
		public int state;
		/** the row's question in states 0 and 1 */
		public Question question;
		/** the book's questions that the row's numbers fit */
		public List<Question> candidates = new ArrayList<Question>();
		/** the row's reason bits */
		public int reason;
	}

	/** The level (1..6 of QNumList) of each question-number cell after the page, by row version. */
	static final Map<Integer, int[]> CELLS = new HashMap<Integer, int[]>();
	static {
		CELLS.put(1001, new int[] { 2, 3 });
		CELLS.put(1002, new int[] { 3, 5 });
		CELLS.put(1003, new int[] { 2, 3, 5 });
		CELLS.put(1004, new int[] { 6, 2, 3, 5 });
		CELLS.put(1005, new int[] { 3 });
		CELLS.put(1007, new int[] { 2 });
	}
	/** Level 1 is the training (训练), which no card row shows. */
	static final String[] LEVEL_NAMES = { "训练", "章节", "题", "栏", "小题", "单元" };
	private static final String[] WHY = { "", "", "找不到对应的试题", "没有题号", "对应多道试题，请先选择" };
	private static final String[] KIND = { "", "选择题", "填空题", "解答题" };

	static Question question(Store store, long id) {
		for (Question q : store.questions)
			if (q.AutoId == id)
				return q;
		throw new Refused(1, "试题不存在");
	}

	/** How many question records the user has. */
	static int count(Store store, long userId) {
		int n = 0;
		for (Record r : store.records)
			if (r.UserId == userId)
				n++;
		return n;
	}

	/**
	 * Resolves a record-card row of the book against the book's questions. The row's QNo holds, in
	 * order: the either cell (row version 1005 only, level 2), the page, the question-number cells
	 * of the book's row version (CELLS), the column value (level 4; 1007: level 3) and the reason
	 * bits. A row whose page and cells are all 0 or less is empty. RowData.questionId, when not 0,
	 * is the question the user picked for the row and wins over the numbers.
	 */
	public static Match match(Store store, OfficialPractiseBook book, RowData row, long userId) {
		Match m = new Match();
		int[] cells = CELLS.get(book.CardRowVersion);
		int head = book.CardRowVersion == 1005 ? 1 : 0;
		int[] no = row.QNo;
		m.state = 3;
		if (cells == null || no == null || no.length < head + cells.length + 3)
			return m;
		m.reason = no[head + cells.length + 2];
		boolean empty = true;
		for (int i = head; i <= head + cells.length; i++)
			empty &= no[i] <= 0;
		if (empty && row.questionId == 0)
			return m;
		for (Question q : store.questions) {
			boolean fits = q.BookId == book.bookId && q.PageNum == no[head]
					&& q.QNumList[(book.CardRowVersion == 1007 ? 3 : 4) - 1] == no[head + cells.length + 1]
					&& (head == 0 || q.QNumList[1] == no[0]);
			for (int i = 0; i < cells.length; i++)
				fits &= q.QNumList[cells[i] - 1] == no[head + 1 + i];
			if (fits)
				m.candidates.add(q);
			if (q.BookId == book.bookId && q.AutoId == row.questionId)
				m.question = q;
		}
		if (row.questionId == 0 && m.candidates.size() == 1)
			m.question = m.candidates.get(0);
		m.state = m.question != null ? 0 : m.candidates.size() > 1 && row.questionId == 0 ? 4 : 2;
		for (Record r : store.records)
			if (m.question != null && r.UserId == userId && r.QuestionId == m.question.AutoId)
				m.state = 1;
		return m;
	}

	private static OfficialPractiseBook book(Store store, ParseResultTable table) {
		if (table.OPBookId <= 0)
			throw new Refused(1, "请先输入书号");
		return BookCalls.find(store, table.OPBookId);
	}

	private static void add(Store store, Account user, Match m, long cardPicId, RowData row) {
		Record r = new Record();
		r.AutoId = store.newId();
		r.UserId = user.AutoId;
		r.BookId = m.question.BookId;
		r.QuestionId = m.question.AutoId;
		r.Reason = m.reason;
		r.Time = System.currentTimeMillis();
		r.CardPicId = cardPicId;
		r.RowId = row.parsedRowId;
		store.records.add(r);
	}

	/** Adds the rows rowIds of the table as the user's records, or none when one cannot be added. */
	public Result BatchAddRecord(Call c) {
		Account user = c.user();
		ParseResultTable table = c.get("table", ParseResultTable.class);
		long[] rowIds = c.get("rowIds", long[].class);
		OfficialPractiseBook book = book(c.store, table);
		List<Match> found = new ArrayList<Match>();
		List<RowData> rows = new ArrayList<RowData>();
		for (RowData row : table.RowDataList)
			for (long id : rowIds)
				if (row.parsedRowId == id) {
					Match m = match(c.store, book, row, user.AutoId);
					if (m.state > 1)
						throw new Refused(1, "第" + row.rowNo + "行" + WHY[m.state]);
					found.add(m);
					rows.add(row);
				}
		if (found.isEmpty())
			throw new Refused(1, "请检查提交的试题是否存在");
		for (int i = 0; i < found.size(); i++)
			add(c.store, user, found.get(i), c.lng("cardPicId"), rows.get(i));
		keep(c, new ParseResultTable[] { table });
		return new Result();
	}

	/** The submitted tables, as the user corrected them, become the user's picture's stored result (same table count). */
	static void keep(Call c, ParseResultTable[] tables) {
		long cardPicId = c.lng("cardPicId"), userId = c.user().AutoId;
		for (CardCalls.Pic p : c.store.cardPics)
			if (p.AutoId == cardPicId && p.UserId == userId && p.Parsed != null
					&& p.Parsed.TableList.length == tables.length)
				p.Parsed.TableList = tables;
	}

	/**
	 * A record added by hand: the question that the page and the other numbers of a card row of
	 * the book (bookNo), in the row's order, name as match finds it; the reason bits as on a card.
	 */
	public Result AddRecord(Call c) {
		Account user = c.user();
		OfficialPractiseBook book = CardParseCalls.recordBook(c.store, c.lng("bookNo"));
		if (book == null)
			throw new Refused(1, "该书籍编号不存在");
		int[] nums = c.get("qNums", int[].class);
		int head = book.CardRowVersion == 1005 ? 1 : 0;
		RowData row = new RowData();
		row.QNo = new int[CardParseCalls.values(book.CardRowVersion)];
		for (int i = 0, j = 0; i < row.QNo.length - 1; i++)
			row.QNo[i] = i == head ? c.integer("pageNum") : j < nums.length ? nums[j++] : 0;
		row.QNo[row.QNo.length - 1] = c.integer("reason");
		Match m = match(c.store, book, row, user.AutoId);
		if (m.state > 1)
			throw new Refused(1, WHY[m.state]);
		add(c.store, user, m, 0, row);
		return new Result();
	}

	/** Removes the user's records of the questions questionIds. */
	public Result BatchDeleteRecord(Call c) {
		Account user = c.user();
		List<Long> ids = ids(c, "questionIds");
		int before = c.store.records.size();
		c.store.records.removeIf(r -> r.UserId == user.AutoId && ids.contains(r.QuestionId));
		if (c.store.records.size() == before)
			throw new Refused(1, "没有可删除的记录");
		return new Result();
	}

	/** Record cards (type 0): adds every ticked row of the tables that names one question; answer cards (1): AnswerCardCalls. */
	public Result BatchAddAllRecord(Call c) {
		Account user = c.user();
		if (c.integer("cardType") == 1)
			return AnswerCardCalls.submit(c);
		if (c.integer("cardType") != 0)
			throw new Refused(1, "不支持的卡片类型");
		int added = 0;
		ParseResultTable[] tables = c.get("tableList", ParseResultTable[].class);
		for (ParseResultTable table : tables) {
			if (table.OPBookId <= 0)
				continue;
			OfficialPractiseBook book = book(c.store, table);
			for (RowData row : table.RowDataList) {
				Match m = match(c.store, book, row, user.AutoId);
				if (row.rowIsChecked && m.state <= 1) {
					add(c.store, user, m, c.lng("cardPicId"), row);
					added++;
				}
			}
		}
		if (added == 0)
			throw new Refused(1, "没有可添加的试题");
		keep(c, tables);
		return new Result();
	}

	/** One row of a record list in the making: a book, a training or a question. */
	private static class Row {
		long key;
		Question first;
		List<Record> records = new ArrayList<Record>();

		int count(int bit) {
			int n = 0;
			for (Record r : records)
				if ((r.Reason & bit) != 0)
					n++;
			return n;
		}

		/** The row's newest record: the latest time, the later added of equal times. */
		Record newest() {
			Record n = null;
			for (Record r : records)
				if (n == null || r.Time >= n.Time)
					n = r;
			return n;
		}
	}

	/** Book order: book, training, page, then the other levels. */
	private static int place(Question a, Question b) {
		int d = Long.compare(a.BookId, b.BookId);
		d = d != 0 ? d : Integer.compare(a.QNumList[0], b.QNumList[0]);
		d = d != 0 ? d : Integer.compare(a.PageNum, b.PageNum);
		for (int i = 1; i < 6 && d == 0; i++)
			d = Integer.compare(a.QNumList[i], b.QNumList[i]);
		return d;
	}

	/**
	 * The rows of the records at the condition's level (2 books, 1 trainings of condition.bookId, 0
	 * questions, of trainNo when not 0), counted over the records with a reason bit of the
	 * condition (all when 0); a row stays when it reaches one of the per-kind mark counts
	 * markNumberArray (index = bit exponent) that are set, recordCount records and studentCount
	 * students. Sorted by place, by the newest record or by the count of one mark, then paged; the
	 * questions of all pages are kept as the user's last query.
	 */
	private static Result list(Call c, Account user, List<Record> scope) {
		QueryRecordCondition cond = c.get("condition", QueryRecordCondition.class);
		final SortManner sort = c.get("sort", SortManner.class);
		long[] marks = c.get("markNumberArray", long[].class);
		Map<Long, Row> found = new LinkedHashMap<Long, Row>();
		for (Record r : scope) {
			Question q = question(c.store, r.QuestionId);
			if (cond.orgType != 2 && (cond.bookId != 0 && q.BookId != cond.bookId
					|| cond.trainNo != 0 && q.QNumList[0] != cond.trainNo))
				continue;
			if (cond.reason != 0 && (r.Reason & cond.reason) == 0)
				continue;
			long key = cond.orgType == 2 ? q.BookId : cond.orgType == 1 ? q.QNumList[0] : q.AutoId;
			Row row = found.get(key);
			if (row == null) {
				found.put(key, row = new Row());
				row.key = key;
			}
			if (row.first == null || place(q, row.first) < 0)
				row.first = q;
			row.records.add(r);
		}
		List<Row> rows = new ArrayList<Row>();
		for (Row row : found.values()) {
			boolean set = false, reached = false;
			for (int k = 0; marks != null && k < marks.length; k++)
				if (marks[k] > 0) {
					set = true;
					reached |= row.count(1 << k) >= marks[k];
				}
			if ((!set || reached) && row.records.size() >= c.lng("recordCount")
					&& users(row.records).size() >= c.lng("studentCount"))
				rows.add(row);
		}
		Comparator<Row> byPlace = new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return place(a.first, b.first);
			}
		};
		Comparator<Row> order = sort.sortEle == 1 ? new Comparator<Row>() {
			public int compare(Row a, Row b) {
				int d = Long.compare(a.newest().Time, b.newest().Time);
				return d != 0 ? d : Long.compare(a.newest().AutoId, b.newest().AutoId);
			}
		} : sort.sortEle != 2 ? byPlace : new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return Integer.compare(a.count(sort.reasonValue), b.count(sort.reasonValue));
			}
		};
		rows.sort((sort.descended == 1 ? order.reversed() : order).thenComparing(byPlace));

		Set<Long> questions = new LinkedHashSet<Long>();
		for (Row row : rows)
			for (Record r : row.records)
				questions.add(r.QuestionId);
		c.store.lastQuery.put(user.AutoId, new ArrayList<Long>(questions));

		int per = cond.countPerPage > 0 ? cond.countPerPage : 10;
		int from = Math.min(rows.size(), Math.max(0, cond.pageNo - 1) * per);
		List<Row> page = rows.subList(from, Math.min(rows.size(), from + per));
		ClassRecordListResult result = new ClassRecordListResult();
		result.ClassRecordList = new QaClassRecord[page.size()];
		for (int i = 0; i < page.size(); i++) {
			Row row = page.get(i);
			QaClassRecord r = new QaClassRecord();
			r.CollectionValue = row.key;
			r.questionId = cond.orgType == 0 ? row.key : 0;
			r.AllPreviewText = cond.orgType == 2 ? BookCalls.find(c.store, row.key).BookName
					: cond.orgType == 1 ? LEVEL_NAMES[0] + row.key : row.first.AllPreviewText;
			r.QuesCount = row.records.size();
			r.StudentCount = users(row.records).size();
			Set<String> pairs = new HashSet<String>();
			for (Record rec : row.records)
				pairs.add(rec.UserId + " " + rec.QuestionId);
			r.RepeatQuesCount = row.records.size() - pairs.size();
			r.goodProblemMark = markers(c.store, row, 32);
			r.poorProblemMark = markers(c.store, row, 16);
			r.eeMark = markers(c.store, row, 8);
			r.diffMark = markers(c.store, row, 4);
			r.keyMark = markers(c.store, row, 2);
			r.otherMark = markers(c.store, row, 1);
			result.ClassRecordList[i] = r;
		}
		return result;
	}

	private static Set<Long> users(List<Record> records) {
		Set<Long> users = new LinkedHashSet<Long>();
		for (Record r : records)
			users.add(r.UserId);
		return users;
	}

	/** The users who marked the row with the bit; null when none did. */
	private static UserDetail[] markers(Store store, Row row, int bit) {
		List<Record> marked = new ArrayList<Record>();
		for (Record r : row.records)
			if ((r.Reason & bit) != 0)
				marked.add(r);
		List<UserDetail> users = new ArrayList<UserDetail>();
		for (long id : users(marked))
			users.add(store.account(id).toDetail());
		return users.isEmpty() ? null : users.toArray(new UserDetail[0]);
	}

	/** The class of the call's classId, when the user is one of its members. */
	private static ClassCalls.SchoolClass member(Call c, Account user) {
		ClassCalls.SchoolClass k = ClassCalls.find(c.store, c.lng("classId"));
		if (k.member(user.AutoId) == null)
			throw new Refused(1, "您不是该班级成员");
		return k;
	}

	/** Class 0: the user's own records; otherwise the records of the class's members on its books. */
	public Result QueryClassRecordList(Call c) {
		Account user = c.user();
		ClassCalls.SchoolClass k = c.lng("classId") == 0 ? null : member(c, user);
		List<Record> scope = new ArrayList<Record>();
		for (Record r : c.store.records)
			if (k == null ? r.UserId == user.AutoId : k.member(r.UserId) != null && k.BookIds.contains(r.BookId))
				scope.add(r);
		return list(c, user, scope);
	}

	/** Every user's records of the book. */
	public Result OfficialPractiseQuestionList(Call c) {
		Account user = c.user();
		OfficialPractiseBook book = BookCalls.find(c.store, c.lng("bookId"));
		List<Record> scope = new ArrayList<Record>();
		for (Record r : c.store.records)
			if (r.BookId == book.bookId)
				scope.add(r);
		return list(c, user, scope);
	}

	private static Filter saved(Store store, long userId, long classId, long bookId) {
		for (Filter f : store.screenConditions)
			if (f.UserId == userId && f.ClassId == classId && f.condition.bookId == bookId)
				return f;
		return null;
	}

	/** One filter per book: the user's saved one, or else the whole book by training number. */
	private static Result templates(Store store, Account user, long classId, List<OfficialPractiseBook> books) {
		ScreenConditionsResult r = new ScreenConditionsResult();
		r.ScreenConditionList = new ScreenCondition[books.size()];
		for (int i = 0; i < books.size(); i++) {
			OfficialPractiseBook b = books.get(i);
			ScreenCondition s = new ScreenCondition();
			Filter f = saved(store, user.AutoId, classId, b.bookId);
			if (f != null) {
				s.name = f.name;
				s.condition = f.condition;
				s.sort = f.sort;
				s.markNumberArray = f.markNumberArray;
			} else {
				s.condition = new QueryRecordCondition();
				s.condition.anew = 1;
				s.condition.pageNo = 1;
				s.condition.countPerPage = 10;
				s.condition.orgType = 2;
				s.condition.bookId = b.bookId;
				s.sort = new SortManner();
				s.sort.sortEle = 3;
				s.markNumberArray = new long[6];
			}
			s.RelatedBookName = b.BookName;
			s.RelatedQNumMaxList = b.QNumMaxList != null ? b.QNumMaxList : new int[6];
			s.RelatedQNumTypeList = b.QNumTypeList != null ? b.QNumTypeList : new int[6];
			s.RelatedQNumNameList = LEVEL_NAMES;
			r.ScreenConditionList[i] = s;
		}
		return r;
	}

	public Result RetrieveScreenConditionsList(Call c) {
		Account user = c.user();
		List<OfficialPractiseBook> books = new ArrayList<OfficialPractiseBook>();
		for (long id : member(c, user).BookIds)
			books.add(BookCalls.find(c.store, id));
		return templates(c.store, user, c.lng("classId"), books);
	}

	/** The filters of the user's own books (those RetrieveOPBookInCollectionList gives for class 0). */
	public Result RetrievePersonScreenConditionsList(Call c) {
		Account user = c.user();
		OfficialPractiseBookListResult mine = (OfficialPractiseBookListResult) new BookCalls()
				.RetrieveOPBookInCollectionList(c);
		return templates(c.store, user, 0, Arrays.asList(mine.OfficialPractiseBookList));
	}

	/** Keeps the filter as the user's filter of its book, in the class or (class 0) his own. */
	public Result AddScreenConditions(Call c) {
		Account user = c.user();
		if (c.lng("classId") != 0)
			member(c, user);
		QueryRecordCondition cond = c.get("condition", QueryRecordCondition.class);
		BookCalls.find(c.store, cond.bookId);
		Filter f = saved(c.store, user.AutoId, c.lng("classId"), cond.bookId);
		if (f == null) {
			f = new Filter();
			f.UserId = user.AutoId;
			f.ClassId = c.lng("classId");
			c.store.screenConditions.add(f);
		}
		f.name = c.str("name");
		f.condition = cond;
		f.sort = c.get("sort", SortManner.class);
		f.markNumberArray = c.get("markNumberArray", long[].class);
		return new Result();
	}

	/** The question's text, drawn. */
	public byte[] RetrieveQuestionPreviewPic(Call c) {
		c.user();
		return Store.png(picture(question(c.store, c.lng("questionId")).AllPreviewText));
	}

	/** The lines black on white, 600 pixels wide, each wrapped to the width. */
	static BufferedImage picture(String... lines) {
		Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 18);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
		List<String> wrapped = new ArrayList<String>();
		for (String line : lines) {
			String rest = line;
			do {
				int n = rest.length();
				while (n > 1 && fm.stringWidth(rest.substring(0, n)) > 580)
					n--;
				wrapped.add(rest.substring(0, n));
				rest = rest.substring(n);
			} while (!rest.isEmpty());
		}
		BufferedImage img = new BufferedImage(600, wrapped.size() * fm.getHeight() + 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(font);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int i = 0; i < wrapped.size(); i++)
			g.drawString(wrapped.get(i), 10, 10 + i * fm.getHeight() + fm.getAscent());
		g.dispose();
		return img;
	}

	/** The questions of the user's last record list query. */
	private static List<Long> lastQuery(Call c, Account user) {
		List<Long> ids = c.store.lastQuery.get(user.AutoId);
		return ids != null ? ids : new ArrayList<Long>();
	}

	private static List<Long> ids(Call c, String name) {
		Long[] ids = c.get(name, Long[].class);
		return ids == null ? new ArrayList<Long>() : Arrays.asList(ids);
	}

	/** addType 0: the questions questionIds, 2: the questions of the last query. */
	public Result AddToQuestionPaper(Call c) {
		Account user = c.user();
		List<Long> ids = c.integer("addType") == 2 ? lastQuery(c, user) : ids(c, "questionIds");
		if (ids.isEmpty())
			throw new Refused(1, "没有可加入的试题");
		next: for (long id : ids) {
			question(c.store, id);
			for (Collected k : c.store.collection)
				if (k.UserId == user.AutoId && k.QuestionId == id)
					continue next;
			Collected k = new Collected();
			k.UserId = user.AutoId;
			k.QuestionId = id;
			for (Record r : c.store.records)
				if (r.QuestionId == id)
					k.RecordTime = Math.max(k.RecordTime, r.Time);
			k.CollectTime = System.currentTimeMillis();
			c.store.collection.add(k);
		}
		return new Result();
	}

	/** exportType 2: the questions of the last query; otherwise the questions questionIds. */
	public Result GeneratePersonalPractiseDoc(Call c) {
		Account user = c.user();
		return document(c, c.integer("exportType") == 2 ? lastQuery(c, user) : ids(c, "questionIds"));
	}

	/** The questions of the last query in the trainings (orgType 1) or books (2) ids. */
	public Result GenerateStatisticQuestionPractiseDoc(Call c) {
		Account user = c.user();
		List<Long> chosen = ids(c, "ids");
		List<Long> ids = new ArrayList<Long>();
		for (long id : lastQuery(c, user)) {
			Question q = question(c.store, id);
			if (chosen.contains(c.integer("orgType") == 1 ? (long) q.QNumList[0] : q.BookId))
				ids.add(id);
		}
		return document(c, ids);
	}

	/** A PDF with one entry a question: its number, type, page, text, answer and analysis. */
	private static Result document(Call c, List<Long> ids) {
		if (ids.isEmpty())
			throw new Refused(1, "没有可导出的试题");
		List<BufferedImage> entries = new ArrayList<BufferedImage>();
		for (int i = 0; i < ids.size(); i++) {
			Question q = question(c.store, ids.get(i));
			entries.add(picture((i + 1) + ". " + KIND[q.QuesType] + "（第" + q.PageNum + "页）",
					q.AllPreviewText, "答案：" + q.Answer, "解析：" + q.Analysis));
		}
		String name = "practise" + c.store.newId() + ".pdf";
		c.store.files.put(name, pdf(entries));
		Result r = new Result();
		r.Message = "files/" + name;
		return r;
	}

	/** The pictures one under another on A4 pages, 500 points wide. */
	static byte[] pdf(List<BufferedImage> entries) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = null;
			float y = 0;
			for (BufferedImage img : entries) {
				float h = img.getHeight() * 500f / img.getWidth();
				if (page == null || y - h < 40) {
					doc.addPage(page = new PDPage(PDRectangle.A4));
					y = PDRectangle.A4.getHeight() - 40;
				}
				try (PDPageContentStream s = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true)) {
					s.drawImage(LosslessFactory.createFromImage(doc, img), 48, y - h, 500, h);
				}
				y -= h + 12;
			}
			doc.save(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
