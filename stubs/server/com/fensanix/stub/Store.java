// Part of the stub server (see StubServer): the state in memory, loaded from seed.json.
package com.fensanix.stub;

import com.fensanix.entity.CandidateSchool;
import com.fensanix.entity.OfficialPractiseBook;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {
	static final Gson gson = new Gson();

	/** the newest app version, for CheckAndroidVersion */
	public String AndroidVersion;
	public List<Account> users = new ArrayList<Account>();
	public List<MessageCalls.Msg> messages = new ArrayList<MessageCalls.Msg>();
	public List<FeedbackCalls.Feedback> feedbacks = new ArrayList<FeedbackCalls.Feedback>();
	public List<CardCalls.Pic> cardPics = new ArrayList<CardCalls.Pic>();
	public List<CandidateSchool> schools = new ArrayList<CandidateSchool>();
	/** every class with its members; AutoId == ClassId */
	public List<ClassCalls.SchoolClass> classes = new ArrayList<ClassCalls.SchoolClass>();
	/** the official practise books (BookType 1) and papers */
	public List<OfficialPractiseBook> books = new ArrayList<OfficialPractiseBook>();
	/** the books' questions */
	public List<RecordCalls.Question> questions = new ArrayList<RecordCalls.Question>();
	/** the users' question records, oldest first */
	public List<RecordCalls.Record> records = new ArrayList<RecordCalls.Record>();
	/** the saved filters of the record lists */
	public List<RecordCalls.Filter> screenConditions = new ArrayList<RecordCalls.Filter>();
	/** the questions of the users' personal collections, in the order they were added */
	public List<RecordCalls.Collected> collection = new ArrayList<RecordCalls.Collected>();
	/** user id to the questions of his last record list query, in its order */
	public transient Map<Long, List<Long>> lastQuery = new HashMap<Long, List<Long>>();
	/** the users' paper volumes and paper templates */
	public List<CollectionCalls.Volume> volumes = new ArrayList<CollectionCalls.Volume>();
	public List<CollectionCalls.Template> templates = new ArrayList<CollectionCalls.Template>();
	/** each user's paper in the making: the collection's name and export option */
	public List<CollectionCalls.Template> papers = new ArrayList<CollectionCalls.Template>();
	/** the papers' answer cards: layout, right answers and points */
	public List<AnswerCardCalls.Card> answerCards = new ArrayList<AnswerCardCalls.Card>();
	/** the students' answer papers of the classes, oldest first */
	public List<AnswerCardCalls.Paper> answerPapers = new ArrayList<AnswerCardCalls.Paper>();
	/** token to user id */
	public transient Map<String, Long> sessions = new HashMap<String, Long>();
	/** user id to the operation-log lines uploaded */
	public transient Map<Long, List<String>> operationLogs = new HashMap<Long, List<String>>();
	/** SMS codes and e-mails the server would send, kept here instead, oldest first */
	public transient List<AccountCalls.Sent> outbox = new ArrayList<AccountCalls.Sent>();
	/** generated documents and pictures served under files/ */
	public transient Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** every new object takes the next id, so no two things share one */
	private long lastId = 1000;

	public static Store load() {
		try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), "UTF-8")) {
			Store store = gson.fromJson(in, Store.class);
			for (Account a : store.users)
				nullText(a);
			return store;
		} catch (Exception e) {
			throw new IllegalStateException("seed.json cannot be read", e);
		}
	}

	public long newId() {
		return ++lastId;
	}

	public Account account(Long id) {
		for (Account a : users)
			if (id != null && a.AutoId == id)
				return a;
		return null;
	}

	public Account newAccount(int role) {
		Account a = new Account();
		a.AutoId = a.UserId = newId();
		a.PersonNo = a.AutoId;
		a.Role = role;
		nullText(a);
		users.add(a);
		return a;
	}

	/** A copy of src as another class with fields of the same names; unset text becomes "null". */
	static <T> T copy(Object src, Class<T> type) {
		return nullText(gson.fromJson(gson.toJsonTree(src), type));
	}

	/** The app compares unset text fields with the word "null", so they never travel as null. */
	static <T> T nullText(T o) {
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				try {
					if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()) && f.get(o) == null)
						f.set(o, "null");
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
		return o;
	}

	static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
