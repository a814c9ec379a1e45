/*
 * The public methods only pick the server method name, the reply class and the name–value pairs,
 * then return before any network work is done. call and post do the rest, on one new thread per
 * request. Replies reach the main thread in whatever order the server answers, and nothing cancels
 * a request once it is made. The base address is static and shared by every instance, and call
 * reads it when the request is made. Document calls download the file on the same worker thread
 * before the listener runs, while address() builds picture addresses without sending anything.
 */
package com.fensanix.service;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.example.hellojni.PageBinResult;
import com.fensanix.entity.ParseResultTable;
import com.fensanix.entity.RowData;
import com.fensanix.tool.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The app's server calls. Each asynchronous call POSTs its arguments as one JSON object, keyed by
 * the parameter names, to the base address plus the call's name, on a worker thread; the JSON
 * reply is read into the result class and handed to the listener on the main thread. Bytes travel
 * as Base64 text. The picture addresses are only built, as base + name + "?" + the arguments.
 */
public class ServiceApi {
	/**
	 * One Gson serves every request. The adapter writes every byte[], including one nested in an
	 * argument object, as a single Base64 string without line breaks instead of Gson's array of
	 * numbers: the bytes {1, 2, 3} go out as "AQID".
	 */
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(byte[].class,
			new JsonSerializer<byte[]>() {
				public JsonElement serialize(byte[] bytes, Type type, JsonSerializationContext context) {
					return new JsonPrimitive(Base64.encodeToString(bytes, Base64.NO_WRAP));
				}
			}).create();
	/**
	 * Used until SetServerBaseUrl runs; each call reads it when made, so a change reaches later
	 * calls only.
	 */
	private static String serverBaseUrl = "http://localhost:8080/";

	public static String GetServerBaseUrl() {
		return serverBaseUrl;
	}

	public static void SetServerBaseUrl(String url) {
		// A base without a final slash gets one, because address() appends the method name
		// directly to it.
		serverBaseUrl = url.endsWith("/") ? url : url + "/";
	}

	public void Login(String account, String password, IServiceCompletedListener listener) {
		// Names and values alternate; each name becomes a key of the JSON body, so it must match
		// the server's parameter name exactly.
		call("Login", LoginResult.class, listener, "account", account, "password", password);
	}

	public void Logout(String token, IServiceCompletedListener listener) {
		call("Logout", Result.class, listener, "token", token);
	}

	public void RetrieveUserDetail(String token, IServiceCompletedListener listener) {
		call("RetrieveUserDetail", UserDetailResult.class, listener, "token", token);
	}

	public void UploadUserOperationLog(String token, String[] operations,
			IServiceCompletedListener listener) {
		// A String[] is sent as a JSON array of strings.
		call("UploadUserOperationLog", Result.class, listener, "token", token, "operations",
				operations);
	}

	// Account

	public void Submit(String email, String tel, String password, String nickName, int role,
			int publisherType, String identityCode, String demoToken, IServiceCompletedListener listener) {
		// The int arguments go as JSON numbers and the strings as JSON strings.
		call("Submit", Result.class, listener, "email", email, "tel", tel, "password", password,
				"nickName", nickName, "role", role, "publisherType", publisherType, "identityCode",
				identityCode, "demoToken", demoToken);
	}

	/** purpose: 1 registration, 3 a new phone number */
	public void SendTelValidCode(String tel, int purpose, IServiceCompletedListener listener) {
		call("SendTelValidCode", Result.class, listener, "tel", tel, "purpose", purpose);
	}

	public void SendValidEmailActive(String token, String email, IServiceCompletedListener listener) {
		call("SendValidEmailActive", Result.class, listener, "token", token, "email", email);
	}

	public void ModifyUserTelphone(String token, String tel, String validCode,
			IServiceCompletedListener listener) {
		call("ModifyUserTelphone", Result.class, listener, "token", token, "tel", tel, "validCode",
				validCode);
	}

	/** birthday as "yyyy-M-d" */
	public void ModifyUserInfo(String token, String nickName, String formalName, String birthday,
			IServiceCompletedListener listener) {
		call("ModifyUserInfo", Result.class, listener, "token", token, "nickName", nickName,
				"formalName", formalName, "birthday", birthday);
	}

	/** Both passwords hashed as the login sends them. */
	public void ModifyPassword(String token, String oldPassword, String newPassword,
			IServiceCompletedListener listener) {
		call("ModifyPassword", Result.class, listener, "token", token, "oldPassword", oldPassword,
				"newPassword", newPassword);
	}

	public String RetrieveUserHeadPortrait(String token, long userId) {
		// Only builds the address; no request is sent here, and whoever uses the address fetches
		// it.
		return address("RetrieveUserHeadPortrait", "token", token, "userId", userId);
	}

	public void CheckAndroidVersion(String versionName, IServiceCompletedListener listener) {
		call("CheckAndroidVersion", Result.class, listener, "versionName", versionName);
	}

	// Messages and feedback

	public void RetrieveMessages(String token, IServiceCompletedListener listener) {
		call("RetrieveMessages", MessageListResult.class, listener, "token", token);
	}

	public void MarkMsgListRead(String token, List<Long> msgIds, IServiceCompletedListener listener) {
		// A List<Long> goes as a JSON array of numbers.
		call("MarkMsgListRead", Result.class, listener, "token", token, "msgIds", msgIds);
	}

	/** Agrees to (or refuses) the join request or invitation of message msgId. */
	public void HandleClassMsg(String token, long msgId, boolean agree, IServiceCompletedListener listener) {
		// agree goes as JSON true or false.
		call("HandleClassMsg", Result.class, listener, "token", token, "msgId", msgId, "agree", agree);
	}

	public void FeedbackList(String token, IServiceCompletedListener listener) {
		call("FeedbackList", FeedBackResult.class, listener, "token", token);
	}

	public void SubmitFeedBack(String token, String contact, String content,
			IServiceCompletedListener listener) {
		call("SubmitFeedBack", Result.class, listener, "token", token, "contact", contact, "content",
				content);
	}

	public void RetrieveReplyFeedbackList(String token, long feedbackId,
			IServiceCompletedListener listener) {
		call("RetrieveReplyFeedbackList", ReplyFeedBackResult.class, listener, "token", token,
				"feedbackId", feedbackId);
	}

	public void MarkReplyFeedbackListRead(String token, long feedbackId,
			IServiceCompletedListener listener) {
		call("MarkReplyFeedbackListRead", Result.class, listener, "token", token, "feedbackId",
				feedbackId);
	}

	/** replyType: 1 a reply of the staff, 0 of the user */
	public void SubmitReplyFeedback(String token, long feedbackId, String content, int replyType,
			IServiceCompletedListener listener) {
		call("SubmitReplyFeedback", Result.class, listener, "token", token, "feedbackId", feedbackId,
				"content", content, "replyType", replyType);
	}

	// Classes and members

	public void RetrieveClassList(String token, IServiceCompletedListener listener) {
		call("RetrieveClassList", ClassListResult.class, listener, "token", token);
	}

	/** Leaves the class. */
	public void ExistClass(String token, long classId, IServiceCompletedListener listener) {
		call("ExistClass", Result.class, listener, "token", token, "classId", classId);
	}

	public void RequestToClass(String token, long classId, IServiceCompletedListener listener) {
		call("RequestToClass", Result.class, listener, "token", token, "classId", classId);
	}

	/** Classes whose school or class name contains keyword. */
	public void SearchSchoolClass(String token, String keyword, IServiceCompletedListener listener) {
		call("SearchSchoolClass", ClassListResult.class, listener, "token", token, "keyword", keyword);
	}

	public void RetrieveCandidateSchoolList(String token, IServiceCompletedListener listener) {
		call("RetrieveCandidateSchoolList", CandidateSchoolListResult.class, listener, "token", token);
	}

	/** schoolId 0: a new school named schoolName */
	public void AddClass(String token, String className, String brief, long schoolId,
			String schoolName, int grade, String eduStartStr, int lengthOfSchool,
			IServiceCompletedListener listener) {
		call("AddClass", Result.class, listener, "token", token, "className", className, "brief",
				brief, "schoolId", schoolId, "schoolName", schoolName, "grade", grade, "eduStartStr",
				eduStartStr, "lengthOfSchool", lengthOfSchool);
	}

	public void ModifyClass(String token, String className, String brief, long classId, int grade,
			String eduStartStr, int lengthOfSchool, IServiceCompletedListener listener) {
		call("ModifyClass", Result.class, listener, "token", token, "className", className, "brief",
				brief, "classId", classId, "grade", grade, "eduStartStr", eduStartStr,
				"lengthOfSchool", lengthOfSchool);
	}

	public void RetrieveClassDetail(String token, long classId, IServiceCompletedListener listener) {
		call("RetrieveClassDetail", ClassDetailResult.class, listener, "token", token, "classId",
				classId);
	}

	/** Either emailOrTel or personNo names the user; the other is "". */
	public void InviteUserToClass(String token, String emailOrTel, String personNo, long classId,
			IServiceCompletedListener listener) {
		call("InviteUserToClass", Result.class, listener, "token", token, "emailOrTel", emailOrTel,
				"personNo", personNo, "classId", classId);
	}

	/** Users whose e-mail, phone or person number is keyword, with userInClass for class classId. */
	public void SearchUser(String token, String keyword, long classId, IServiceCompletedListener listener) {
		call("SearchUser", UserListResult.class, listener, "token", token, "keyword", keyword,
				"classId", classId);
	}

	public void SetCorrectAuthorityFromClass(String token, long classId, long userId, int authority,
			IServiceCompletedListener listener) {
		call("SetCorrectAuthorityFromClass", Result.class, listener, "token", token, "classId",
				classId, "userId", userId, "authority", authority);
	}

	public void setPrivilegeFromClass(String token, long classId, long userId,
			IServiceCompletedListener listener) {
		call("setPrivilegeFromClass", Result.class, listener, "token", token, "classId", classId,
				"userId", userId);
	}

	public void cancelPrivilegeFromClass(String token, long classId, long userId,
			IServiceCompletedListener listener) {
		call("cancelPrivilegeFromClass", Result.class, listener, "token", token, "classId", classId,
				"userId", userId);
	}

	public void RemoveUserFromClass(String token, long classId, long userId,
			IServiceCompletedListener listener) {
		call("RemoveUserFromClass", Result.class, listener, "token", token, "classId", classId,
				"userId", userId);
	}

	// Official practise books

	public void RetrieveOPBookInCollectionList(String token, long classId,
			IServiceCompletedListener listener) {
		call("RetrieveOPBookInCollectionList", OfficialPractiseBookListResult.class, listener,
				"token", token, "classId", classId);
	}

	public void RetrieveCurrentClassOfficialPractiseBooks(String token, long classId,
			IServiceCompletedListener listener) {
		call("RetrieveCurrentClassOfficialPractiseBooks", OfficialPractiseBookListResult.class,
				listener, "token", token, "classId", classId);
	}

	public void AddToClassOfficialPractiseBook(String token, long classId, List<Long> bookIds,
			IServiceCompletedListener listener) {
		call("AddToClassOfficialPractiseBook", Result.class, listener, "token", token, "classId",
				classId, "bookIds", bookIds);
	}

	public void DeleteClassOfficialPractiseBook(String token, long classId, List<Long> bookIds,
			IServiceCompletedListener listener) {
		call("DeleteClassOfficialPractiseBook", Result.class, listener, "token", token, "classId",
				classId, "bookIds", bookIds);
	}

	public String RetrievePublisherCoverOrBackPic(long picId) {
		return address("RetrievePublisherCoverOrBackPic", "picId", picId);
	}

	/** The book's answer-card picture, saved locally: Message is its path. */
	public void RetrieveQuesCardPic(String token, long bookId, String bookName,
			IServiceCompletedListener listener) {
		// Goes through post with a file reply, so on success the listener sees the local path in
		// Message, not the server's address.
		post(serverBaseUrl, "RetrieveQuesCardPic", Result.class, true, listener, "token", token,
				"bookId", bookId, "bookName", bookName);
	}

	// Record lists (classId 0: the user's own scope)

	public void QueryClassRecordList(String token, long classId, QueryRecordCondition condition,
			SortManner sort, long[] markNumberArray, long recordCount, long studentCount,
			IServiceCompletedListener listener) {
		// condition and sort go as JSON objects of their fields, and markNumberArray as an array
		// of numbers.
		call("QueryClassRecordList", ClassRecordListResult.class, listener, "token", token,
				"classId", classId, "condition", condition, "sort", sort, "markNumberArray",
				markNumberArray, "recordCount", recordCount, "studentCount", studentCount);
	}

	public void OfficialPractiseQuestionList(String token, long bookId,
			QueryRecordCondition condition, SortManner sort, long[] markNumberArray, long recordCount,
			long studentCount, IServiceCompletedListener listener) {
		call("OfficialPractiseQuestionList", ClassRecordListResult.class, listener, "token", token,
				"bookId", bookId, "condition", condition, "sort", sort, "markNumberArray",
				markNumberArray, "recordCount", recordCount, "studentCount", studentCount);
	}

	/**
	 * Adds a record of the question that the page and the numbers qNums (the other numbers of a
	 * card row of the book, in the row's order) name in the book of number bookNo; reason bits as
	 * on a card.
	 */
	public void AddRecord(String token, long bookNo, int pageNum, int[] qNums, int reason,
			IServiceCompletedListener listener) {
		// qNums go as a JSON array in the given order.
		call("AddRecord", Result.class, listener, "token", token, "bookNo", bookNo, "pageNum",
				pageNum, "qNums", qNums, "reason", reason);
	}

	/** Deletes the user's records of the questions questionIds. */
	public void BatchDeleteRecord(String token, List<Long> questionIds,
			IServiceCompletedListener listener) {
		call("BatchDeleteRecord", Result.class, listener, "token", token, "questionIds", questionIds);
	}

	public void AddScreenConditions(String token, long classId, String name,
			QueryRecordCondition condition, SortManner sort, long[] markNumberArray,
			IServiceCompletedListener listener) {
		// Stores, under name and for class classId, the same condition, sort and mark numbers that
		// QueryClassRecordList takes.
		call("AddScreenConditions", Result.class, listener, "token", token, "classId", classId,
				"name", name, "condition", condition, "sort", sort, "markNumberArray", markNumberArray);
	}

	public void RetrieveScreenConditionsList(String token, long classId,
			IServiceCompletedListener listener) {
		call("RetrieveScreenConditionsList", ScreenConditionsResult.class, listener, "token", token,
				"classId", classId);
	}

	public void RetrievePersonScreenConditionsList(String token, IServiceCompletedListener listener) {
		call("RetrievePersonScreenConditionsList", ScreenConditionsResult.class, listener, "token",
				token);
	}

	public String RetrieveQuestionPreviewPic(String token, long questionId) {
		return address("RetrieveQuestionPreviewPic", "token", token, "questionId", questionId);
	}

	public String RetrieveMathEquationPic(String token, int picId) {
		return address("RetrieveMathEquationPic", "token", token, "picId", picId);
	}

	/** addType 0: the questions questionIds, 2: every question of the last query */
	public void AddToQuestionPaper(String token, int addType, List<Long> recordIds,
			List<Long> questionIds, int source, IServiceCompletedListener listener) {
		// Both lists are sent in every call, whichever addType is given.
		call("AddToQuestionPaper", Result.class, listener, "token", token, "addType", addType,
				"recordIds", recordIds, "questionIds", questionIds, "source", source);
	}

	/** Empties the personal collection. */
	public void ClearQuestionPaper(String token, IServiceCompletedListener listener) {
		call("ClearQuestionPaper", Result.class, listener, "token", token);
	}

	/** The name and export option of the paper the personal collection makes. */
	public void RetrievePaperProperties(String token, IServiceCompletedListener listener) {
		call("RetrievePaperProperties", PaperPropertiesResult.class, listener, "token", token);
	}

	public void ModifyPaperProperties(String token, String paperName, int exportOption,
			IServiceCompletedListener listener) {
		call("ModifyPaperProperties", Result.class, listener, "token", token, "paperName",
				paperName, "exportOption", exportOption);
	}

	// Documents: the server answers the file's address; Message becomes the local path.

	/** exportType 2: every question of the last query */
	public void GeneratePersonalPractiseDoc(String token, int exportType,
			IServiceCompletedListener listener) {
		// This overload and the next share one server method and differ only in the key sent:
		// exportType here, questionIds there.
		post(serverBaseUrl, "GeneratePersonalPractiseDoc", Result.class, true, listener, "token",
				token, "exportType", exportType);
	}

	public void GeneratePersonalPractiseDoc(String token, List<Long> questionIds,
			IServiceCompletedListener listener) {
		post(serverBaseUrl, "GeneratePersonalPractiseDoc", Result.class, true, listener, "token",
				token, "questionIds", questionIds);
	}

	/** orgType 1 trainings, 2 books; source 0 class records, 1 an official book */
	public void GenerateStatisticQuestionPractiseDoc(String token, List<Long> ids, int orgType,
			int source, IServiceCompletedListener listener) {
		post(serverBaseUrl, "GenerateStatisticQuestionPractiseDoc", Result.class, true, listener,
				"token", token, "ids", ids, "orgType", orgType, "source", source);
	}

	/** genContent, one bit each: 16 answer card, 8 question, 4 answer, 2 analysis, 1 remarks */
	public void GeneratePaperTemplateDoc(String token, int distinguishQuestionType,
			List<Long> questionIds, int genContent, int questionWithNo, long paperTemplateId,
			IServiceCompletedListener listener) {
		// The genContent bits add up: 24 asks for the answer card and the questions.
		post(serverBaseUrl, "GeneratePaperTemplateDoc", Result.class, true, listener, "token", token,
				"distinguishQuestionType", distinguishQuestionType, "questionIds", questionIds,
				"genContent", genContent, "questionWithNo", questionWithNo, "paperTemplateId",
				paperTemplateId);
	}

	// Papers and volumes

	/**
	 * Template 0: the personal collection. sortElement 0 question number, 1 record time, 2 collect
	 * time; descended 1: descending
	 */
	public void QueryCurrentPaperTemplateQuestion(String token, long paperTemplateId,
			int sortElement, int descended, IServiceCompletedListener listener) {
		call("QueryCurrentPaperTemplateQuestion", QuestionPaperResult.class, listener, "token",
				token, "paperTemplateId", paperTemplateId, "sortElement", sortElement, "descended",
				descended);
	}

	public void RetrievePaperVolumes(String token, IServiceCompletedListener listener) {
		call("RetrievePaperVolumes", PaperVolumeListResult.class, listener, "token", token);
	}

	public void CreatePaperVolume(String token, String paperVolumeName,
			IServiceCompletedListener listener) {
		call("CreatePaperVolume", Result.class, listener, "token", token, "paperVolumeName",
				paperVolumeName);
	}

	public void AddPapersToVolume(String token, long volumeId, long[] paperIds,
			IServiceCompletedListener listener) {
		// paperIds is a long[] here but a List in other calls; both go as a JSON array of numbers.
		call("AddPapersToVolume", Result.class, listener, "token", token, "volumeId", volumeId,
				"paperIds", paperIds);
	}

	public void DeletePaperTemplate(String token, long paperTemplateId,
			IServiceCompletedListener listener) {
		call("DeletePaperTemplate", Result.class, listener, "token", token, "paperTemplateId",
				paperTemplateId);
	}

	public void ModifyPaperTemplateName(String token, long paperTemplateId, String newName,
			IServiceCompletedListener listener) {
		call("ModifyPaperTemplateName", Result.class, listener, "token", token, "paperTemplateId",
				paperTemplateId, "newName", newName);
	}

	// Card pictures and their parse results

	/**
	 * Sends the black-and-white page to the pre-processing server at prehandleServiceUrl. ver and
	 * bookNo -1: not given; cardType 0 a record card, 1 an answer card.
	 */
	public void UploadCardPix(String prehandleServiceUrl, long userId, PageBinResult binResult,
			int ver, long bookNo, int cardType, IServiceCompletedListener listener) {
		// Goes to the given pre-handling address instead of serverBaseUrl, and post adds the slash
		// when it is missing. binResult goes as a JSON object of its fields, with any byte[] in it
		// turned into Base64 by the adapter.
		post(prehandleServiceUrl, "UploadCardPix", CardPicParseResult.class, false, listener,
				"userId", userId, "binResult", binResult, "ver", ver, "bookNo", bookNo, "cardType",
				cardType);
	}

	/** Parses the stored card again with the tables as the user corrected them. */
	public void ContinueAnalysisPic(String prehandleServiceUrl, String token, long cardPicId,
			ParseResultTable[] tableList, IServiceCompletedListener listener) {
		// Sent to the pre-handling address like UploadCardPix; the reply is again a
		// CardPicParseResult.
		post(prehandleServiceUrl, "ContinueAnalysisPic", CardPicParseResult.class, false, listener,
				"token", token, "cardPicId", cardPicId, "tableList", tableList);
	}

	/**
	 * Works out the state of each row again. Returns at once the random id of this request, which
	 * the reply carries back in Result.Random.
	 */
	public String AnalyzeRowState(String token, ParseResultTable[] tableList,
			IServiceCompletedListener listener) {
		// The id is made before the request so it can be returned at once; when two requests
		// overlap, the caller can drop a reply whose Random is not the newest id.
		String random = CommonUtil.GetUUIDString();
		call("AnalyzeRowState", CardPicParseResult.class, listener, "token", token, "tableList",
				tableList, "random", random);
		return random;
	}

	/**
	 * Adds every addable row of the tables. cardType 0 a record card, 1 an answer card;
	 * imageBytes holds the cell pictures one after another (RowData.ImgByteCount gives their sizes).
	 */
	public void BatchAddAllRecord(String token, long cardPicId, ParseResultTable[] tableList,
			int cardType, long classId, int ver, byte[] imageBytes, IServiceCompletedListener listener) {
		// imageBytes goes as one Base64 string, which makes that part of the body about a third
		// larger than the bytes themselves.
		call("BatchAddAllRecord", Result.class, listener, "token", token, "cardPicId", cardPicId,
				"tableList", tableList, "cardType", cardType, "classId", classId, "ver", ver,
				"imageBytes", imageBytes);
	}

	/** Adds the rows rowIds of page position (0..4) of the table. */
	public void BatchAddRecord(String token, long cardPicId, ParseResultTable table, int position,
			List<Long> rowIds, IServiceCompletedListener listener) {
		// tableList here is a single table object, serialized by its fields, with position beside
		// it.
		call("BatchAddRecord", Result.class, listener, "token", token, "cardPicId", cardPicId,
				"table", table, "position", position, "rowIds", rowIds);
	}

	public void BatchAddRecord(String token, long cardPicId, ParseResultTable table,
			List<Long> rowIds, IServiceCompletedListener listener) {
		// Same server method as the overload above, without the position key.
		call("BatchAddRecord", Result.class, listener, "token", token, "cardPicId", cardPicId,
				"table", table, "rowIds", rowIds);
	}

	public void RetrieveCandidateQuestionList(String token, long bookNo, RowData rowData,
			IServiceCompletedListener listener) {
		// rowData goes as a JSON object of its fields; the candidates come back as a
		// QuestionPaperResult.
		call("RetrieveCandidateQuestionList", QuestionPaperResult.class, listener, "token", token,
				"bookNo", bookNo, "rowData", rowData);
	}

	/**
	 * index: which cut of the picture (0 the whole picture, a digit, the row number, a cell or the
	 * remark)
	 */
	public String RetrieveBinaryPic(String token, long picId, int index) {
		// Address only: picId 7 and index 0 give the base, then "RetrieveBinaryPic?token=", the
		// encoded token and "&picId=7&index=0".
		return address("RetrieveBinaryPic", "token", token, "picId", picId, "index", index);
	}

	public void HistoricCardPics(String token, IServiceCompletedListener listener) {
		call("HistoricCardPics", HistoricCardPicsResult.class, listener, "token", token);
	}

	public void HistoricParseResult(String token, long cardPicId, IServiceCompletedListener listener) {
		call("HistoricParseResult", CardPicParseResult.class, listener, "token", token, "cardPicId",
				cardPicId);
	}

	// Answer cards

	public void HistoricAnswerCardParseResult(String token, long answerCardId,
			IServiceCompletedListener listener) {
		call("HistoricAnswerCardParseResult", CardPicParseResult.class, listener, "token", token,
				"answerCardId", answerCardId);
	}

	public void BeginCorrectingPaper(String token, long correctingAutoId,
			IServiceCompletedListener listener) {
		call("BeginCorrectingPaper", CardPicParseResult.class, listener, "token", token,
				"correctingAutoId", correctingAutoId);
	}

	/** score: 0, or 1000..1003 for the grade of the whole paper on its last page */
	public void submitAnswerCardCorrectingResult(String token, ParseResultTable[] tableList,
			long classId, int pageNum, long userId, long answerCardId, int score,
			IServiceCompletedListener listener) {
		// tableList goes as a JSON array of table objects, each serialized by its fields.
		call("submitAnswerCardCorrectingResult", Result.class, listener, "token", token,
				"tableList", tableList, "classId", classId, "pageNum", pageNum, "userId", userId,
				"answerCardId", answerCardId, "score", score);
	}

	/**
	 * The answer papers of the class in state (0 waiting, 1 corrected): useType 1 those the user
	 * corrects, 0 the user's own.
	 */
	public void RetrieveAnswerPaperList(String token, long classId, int state, int useType,
			IServiceCompletedListener listener) {
		call("RetrieveAnswerPaperList", AnswerPaperListResult.class, listener, "token", token,
				"classId", classId, "state", state, "useType", useType);
	}

	public void RetreatCorrectingPaper(String token, long paperCorrectingId,
			IServiceCompletedListener listener) {
		call("RetreatCorrectingPaper", Result.class, listener, "token", token, "paperCorrectingId",
				paperCorrectingId);
	}

	/** names and values alternate in nameValues. */
	private void call(String method, Class<? extends Result> resultClass,
			IServiceCompletedListener listener, Object... nameValues) {
		// Passes serverBaseUrl as it is now, so a later SetServerBaseUrl does not redirect this
		// request.
		post(serverBaseUrl, method, resultClass, false, listener, nameValues);
	}

	/**
	 * POSTs to base + method. With fileReply, the file at the address in a good reply's Message
	 * (absolute or relative to base) is downloaded into the tijingling folder on external storage
	 * and Message becomes the local path.
	 */
	private void post(final String base, final String method, final Class<? extends Result> resultClass,
			final boolean fileReply, final IServiceCompletedListener listener, Object... nameValues) {
		// The body is built on the caller's thread before the worker starts, so the arguments are
		// sent as they were at call time and a list changed afterwards does not reach the request.
		// nameValues must have an even length and String names, or this loop throws on the
		// caller's thread.
		final JsonObject body = new JsonObject();
		for (int i = 0; i < nameValues.length; i += 2)
			body.add((String) nameValues[i], gson.toJsonTree(nameValues[i + 1]));
		// Made here and posted to from the worker, so the listener runs on the main thread
		// whichever thread made the call.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int status;
				Result result = null;
				try {
					// A slash is added only when base lacks one, so "base" and "base/" both give
					// "base/UploadCardPix".
					String url = (base.endsWith("/") ? base : base + "/") + method;
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Allows 15 seconds to connect and 60 seconds per read; a timeout throws and
					// is reported as status 0.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(60000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					// The whole body is written as UTF-8 JSON, matching the Content-Type header.
					out.write(gson.toJson(body).getBytes("UTF-8"));
					out.close();
					status = connection.getResponseCode();
					// For any other status the body is not read, result stays null, and the
					// listener gets OnServiceFailed with that status, e.g. 500.
					if (status == HttpURLConnection.HTTP_OK) {
						InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
						// Gson fills fields by name; a field absent from the JSON keeps its Java
						// default, so a reply without ResultCode reads as 0.
						result = gson.fromJson(reader, resultClass);
						reader.close();
						// Message is resolved against the request address: a relative "Docs/a.doc"
						// from "base/api/GenerateX" becomes "base/api/Docs/a.doc", and an absolute
						// address is used as it is. A failed download throws, so the listener gets
						// OnServiceFailed(0) even though the server replied.
						if (fileReply && result.ResultCode == 0)
							result.Message = download(new URL(new URL(url), result.Message));
					}
					connection.disconnect();
				} catch (Exception e) {
					// Every exception, from connecting, writing, reading, parsing or downloading,
					// ends with no result.
					status = 0;
					result = null;
				}
				// Copied into final locals so the main-thread Runnable can capture them.
				final int statusCode = status;
				final Result reply = result;
				mainHandler.post(new Runnable() {
					public void run() {
						// One callback per request: success whenever a reply was parsed, whatever
						// its ResultCode.
						if (reply != null)
							listener.OnServiceSuccessCompleted(reply);
						else
							listener.OnServiceFailed(statusCode);
					}
				});
			}
		}.start();
	}

	/** Saves the file at address in the tijingling folder, under its own name; returns the path. */
	private static String download(URL address) throws Exception {
		// The same folder AppUpgradeService writes to; mkdirs leaves an existing folder as it is.
		File dir = new File(Environment.getExternalStorageDirectory(), "tijingling");
		dir.mkdirs();
		// The local name is the last segment of the address's path, without the query:
		// ".../Docs/a.doc?v=2" is saved as a.doc, and a later file of the same name overwrites it.
		File file = new File(dir, new File(address.toURI().getPath()).getName());
		InputStream in = address.openStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		// Copies 8 KB at a time until read returns no more bytes.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.close();
		in.close();
		return file.getAbsolutePath();
	}

	/** The address of a picture the server makes: base + method + the arguments as a query. */
	private static String address(String method, Object... nameValues) {
		// serverBaseUrl always ends in a slash, both as first set and after SetServerBaseUrl, so
		// the method is appended directly. Only the values are URL-encoded and the names are
		// written as given: a token "a b" and picId 7 give "?token=a+b&picId=7".
		StringBuilder url = new StringBuilder(serverBaseUrl).append(method);
		try {
			for (int i = 0; i < nameValues.length; i += 2)
				url.append(i == 0 ? "?" : "&").append(nameValues[i]).append("=")
						.append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch exists only because
			// the checked exception must be handled.
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
