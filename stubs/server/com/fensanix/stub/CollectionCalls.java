// Part of the stub server (see StubServer): the users' personal collections (kept by RecordCalls)
// as papers with their properties, the paper templates an export keeps, the paper volumes that
// group them, and the papers' documents (PDF).
package com.fensanix.stub;

import com.fensanix.entity.PaperTemplate;
import com.fensanix.entity.PaperVolume;
import com.fensanix.entity.QaQuestion;
import com.fensanix.service.PaperPropertiesResult;
import com.fensanix.service.PaperVolumeListResult;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CollectionCalls {
	/** A volume as the server keeps it: whose it is and its templates (AutoIds) in the order added. */
	public static class Volume extends PaperVolume {
		private static final long serialVersionUID = 1L;
		public long UserId;
		public List<Long> TemplateIds = new ArrayList<Long>();
	}

	/**
	 * A paper template as the server keeps it: whose it is and its questions with their record and
	 * collect times. A user's paper in the making (the collection's name and export option) is one
	 * too, kept apart in Store.papers.
	 */
	public static class Template extends PaperTemplate {
		private static final long serialVersionUID = 1L;
		public long UserId;
		public List<RecordCalls.Collected> Questions = new ArrayList<RecordCalls.Collected>();
	}

	/** Where an exported paper is kept until the user adds it to another volume. */
	static final String DEFAULT_VOLUME = "默认卷册";
	private static final String[] KIND = { "", "选择题", "填空题", "解答题" };
	private static final String[] GROUP = { "", "一、", "二、", "三、" };
	private static final String[] REASON = { "其他", "重点", "难点", "错题", "印错", "点赞" };

	/** The user's volumes in the order they were made, each with its templates. */
	public Result RetrievePaperVolumes(Call c) {
		Account user = c.user();
		List<PaperVolume> mine = new ArrayList<PaperVolume>();
		for (Volume v : c.store.volumes)
			if (v.UserId == user.AutoId) {
				PaperVolume copy = Store.copy(v, PaperVolume.class);
				copy.PaperList = new PaperTemplate[v.TemplateIds.size()];
				for (int i = 0; i < copy.PaperList.length; i++)
					copy.PaperList[i] = Store.copy(template(c.store, v.TemplateIds.get(i)), PaperTemplate.class);
				mine.add(copy);
			}
		PaperVolumeListResult r = new PaperVolumeListResult();
		r.PaperVolumeList = mine.toArray(new PaperVolume[0]);
		return r;
	}

	public Result CreatePaperVolume(Call c) {
		Account user = c.user();
		String name = c.str("paperVolumeName");
		if (name == null || name.trim().isEmpty())
			throw new Refused(1, "卷册名不能为空");
		newVolume(c.store, user, name.trim());
		return new Result();
	}

	private static Volume newVolume(Store store, Account user, String name) {
		Volume v = new Volume();
		v.AutoId = store.newId();
		v.UserId = user.AutoId;
		v.Name = name;
		v.CreateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		store.volumes.add(v);
		return v;
	}

	/** Moves the templates paperIds (CorrectingAutoIds) into the volume volumeId. */
	public Result AddPapersToVolume(Call c) {
		Account user = c.user();
		Volume to = null;
		for (Volume v : c.store.volumes)
			if (v.AutoId == c.lng("volumeId") && v.UserId == user.AutoId)
				to = v;
		if (to == null)
			throw new Refused(1, "卷册不存在");
		for (long id : c.<long[]>get("paperIds", long[].class)) {
			Template t = byCorrectingId(c.store, user, id);
			for (Volume v : c.store.volumes)
				v.TemplateIds.remove(t.AutoId);
			to.TemplateIds.add(t.AutoId);
		}
		return new Result();
	}

	public Result DeletePaperTemplate(Call c) {
		Template t = mine(c, c.user());
		c.store.templates.remove(t);
		for (Volume v : c.store.volumes)
			v.TemplateIds.remove(t.AutoId);
		return new Result();
	}

	public Result ModifyPaperTemplateName(Call c) {
		mine(c, c.user()).PaperTemplateName = c.str("newName");
		return new Result();
	}

	/** The template paperTemplateId (its AutoId) of the user. */
	private static Template mine(Call c, Account user) {
		Template t = template(c.store, c.lng("paperTemplateId"));
		if (t.UserId != user.AutoId)
			throw new Refused(1, "试卷不存在");
		return t;
	}

	private static Template template(Store store, long autoId) {
		for (Template t : store.templates)
			if (t.AutoId == autoId)
				return t;
		throw new Refused(1, "试卷不存在");
	}

	private static Template byCorrectingId(Store store, Account user, long id) {
		for (Template t : store.templates)
			if (t.CorrectingAutoId == id && t.UserId == user.AutoId)
				return t;
		throw new Refused(1, "试卷不存在");
	}

	/** The user's paper in the making, with its default name and option until he sets them. */
	private static Template paper(Store store, Account user) {
		for (Template t : store.papers)
			if (t.UserId == user.AutoId)
				return t;
		Template t = new Template();
		t.UserId = user.AutoId;
		t.PaperTemplateName = "个人练习册";
		// question, answer and analysis, numbered
		t.ExportOption = 64 + 8 + 4 + 2;
		store.papers.add(t);
		return t;
	}

	public Result RetrievePaperProperties(Call c) {
		PaperPropertiesResult r = new PaperPropertiesResult();
		r.Paper = Store.copy(paper(c.store, c.user()), PaperTemplate.class);
		return r;
	}

	public Result ModifyPaperProperties(Call c) {
		String name = c.str("paperName");
		if (name == null || name.trim().isEmpty())
			throw new Refused(1, "试卷名称不能为空");
		Template t = paper(c.store, c.user());
		t.PaperTemplateName = name.trim();
		t.ExportOption = c.integer("exportOption");
		return new Result();
	}

	/** The questions of the user's collection (template 0) or of his template paperTemplateId. */
	private static List<RecordCalls.Collected> questions(Call c, Account user) {
		if (c.lng("paperTemplateId") != 0)
			return byCorrectingId(c.store, user, c.lng("paperTemplateId")).Questions;
		List<RecordCalls.Collected> mine = new ArrayList<RecordCalls.Collected>();
		for (RecordCalls.Collected k : c.store.collection)
			if (k.UserId == user.AutoId)
				mine.add(k);
		return mine;
	}

	public Result ClearQuestionPaper(Call c) {
		Account user = c.user();
		c.store.collection.removeAll(questions(c, user));
		return new Result();
	}

	/** Sorted by sortElement: 0 the place in the book, 1 record time, 2 collect time. */
	public Result QueryCurrentPaperTemplateQuestion(Call c) {
		final Store store = c.store;
		List<RecordCalls.Collected> found = new ArrayList<RecordCalls.Collected>(questions(c, c.user()));
		Comparator<RecordCalls.Collected> byPlace = new Comparator<RecordCalls.Collected>() {
			public int compare(RecordCalls.Collected a, RecordCalls.Collected b) {
				RecordCalls.Question p = RecordCalls.question(store, a.QuestionId);
				RecordCalls.Question q = RecordCalls.question(store, b.QuestionId);
				int d = Long.compare(p.BookId, q.BookId);
				d = d != 0 ? d : Integer.compare(p.PageNum, q.PageNum);
				for (int i = 0; i < 6 && d == 0; i++)
					d = Integer.compare(p.QNumList[i], q.QNumList[i]);
				return d;
			}
		};
		Comparator<RecordCalls.Collected> order = c.integer("sortElement") == 1
				? Comparator.comparingLong(k -> k.RecordTime)
				: c.integer("sortElement") == 2 ? Comparator.comparingLong(k -> k.CollectTime) : byPlace;
		found.sort((c.integer("descended") == 1 ? order.reversed() : order).thenComparing(byPlace));
		QuestionPaperResult r = new QuestionPaperResult();
		r.QuestionList = new QaQuestion[found.size()];
		for (int i = 0; i < found.size(); i++)
			r.QuestionList[i] = Store.copy(RecordCalls.question(store, found.get(i).QuestionId), QaQuestion.class);
		return r;
	}

	/**
	 * The PDF of the questions questionIds in their order with the contents genContent (16 answer
	 * card, 8 question, 4 answer, 2 analysis, 1 remarks), numbered or not, grouped by question type
	 * or not. Template 0 is the collection: its paper is kept as a new template in the default
	 * volume; another template keeps the options.
	 */
	public Result GeneratePaperTemplateDoc(Call c) {
		Account user = c.user();
		List<Long> ids = Arrays.asList(c.get("questionIds", Long[].class));
		if (ids.isEmpty())
			throw new Refused(1, "没有可导出的试题");
		int content = c.integer("genContent");
		int numbered = c.integer("questionWithNo");
		int grouped = c.integer("distinguishQuestionType");
		Template t;
		if (c.lng("paperTemplateId") == 0) {
			Template paper = paper(c.store, user);
			t = new Template();
			t.AutoId = c.store.newId();
			t.CorrectingAutoId = c.store.newId();
			t.UserId = user.AutoId;
			t.PaperTemplateName = paper.PaperTemplateName;
			List<RecordCalls.Collected> collected = questions(c, user);
			for (long id : ids)
				for (RecordCalls.Collected k : collected)
					if (k.QuestionId == id)
						t.Questions.add(k);
			c.store.templates.add(t);
			Volume kept = null;
			for (Volume v : c.store.volumes)
				if (v.UserId == user.AutoId && v.Name.equals(DEFAULT_VOLUME))
					kept = v;
			(kept != null ? kept : newVolume(c.store, user, DEFAULT_VOLUME)).TemplateIds.add(t.AutoId);
		} else
			t = byCorrectingId(c.store, user, c.lng("paperTemplateId"));
		t.ExportOption = content + 32 * grouped + 64 * numbered;

		List<RecordCalls.Question> qs = new ArrayList<RecordCalls.Question>();
		for (long id : ids)
			qs.add(RecordCalls.question(c.store, id));
		if (grouped == 1)
			qs.sort(Comparator.comparingInt(q -> q.QuesType));
		List<BufferedImage> entries = new ArrayList<BufferedImage>();
		entries.add(RecordCalls.picture(t.PaperTemplateName));
		List<String> card = new ArrayList<String>();
		card.add("答题卡");
		for (int i = 0; i < qs.size(); i++) {
			RecordCalls.Question q = qs.get(i);
			if (grouped == 1 && (i == 0 || qs.get(i - 1).QuesType != q.QuesType))
				entries.add(RecordCalls.picture(GROUP[q.QuesType] + KIND[q.QuesType]));
			List<String> lines = new ArrayList<String>();
			lines.add((numbered == 1 ? (i + 1) + ". " : "")
					+ ((content & 8) != 0 ? q.AllPreviewText : KIND[q.QuesType] + "（第" + q.PageNum + "页）"));
			if ((content & 4) != 0)
				lines.add("答案：" + q.Answer);
			if ((content & 2) != 0)
				lines.add("解析：" + q.Analysis);
			if ((content & 1) != 0)
				lines.add("备注：" + remarks(c.store, user, q));
			entries.add(RecordCalls.picture(lines.toArray(new String[0])));
			card.add((i + 1) + ". " + (q.QuesType == 1 ? "[A]  [B]  [C]  [D]" : "________________"));
		}
		if ((content & 16) != 0)
			entries.add(RecordCalls.picture(card.toArray(new String[0])));
		String name = "paper" + c.store.newId() + ".pdf";
		c.store.files.put(name, RecordCalls.pdf(entries));
		Result r = new Result();
		r.Message = "files/" + name;
		return r;
	}

	/** The reasons the user marked the question with in his records. */
	private static String remarks(Store store, Account user, RecordCalls.Question q) {
		int reason = 0;
		for (RecordCalls.Record r : store.records)
			if (r.UserId == user.AutoId && r.QuestionId == q.AutoId)
				reason |= r.Reason;
		String names = "";
		for (int bit = 5; bit >= 0; bit--)
			if ((reason & (1 << bit)) != 0)
				names += REASON[bit] + " ";
		return names.isEmpty() ? "无" : names.trim();
	}
}
