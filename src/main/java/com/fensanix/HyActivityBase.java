/*
 * Base activity for the app's screens. It keeps user settings in one private SharedPreferences
 * file, caches the login token, and shows toasts through a single reused Toast. It registers the
 * user id as a JPush alias and retries after one error code. It also appends user actions to a log
 * file on external storage; on each write it checks the file's age, and an old file is uploaded
 * and deleted. onCreate applies a saved server address to ServiceApi, and onResume deletes a
 * downloaded package file if one exists.
 */
package com.fensanix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

public class HyActivityBase extends FragmentActivity {
	private SharedPreferences settings;
	/**
	 * In-memory copy of the stored token, filled by the first getToken and replaced by putToken;
	 * it matches storage only while the token changes through putToken.
	 */
	private String token = null;
	private static final int MSG_SET_ALIAS = 1001; 
	/**
	 * One Toast is reused so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The address saved in the settings dialog applies from the first call of each run.
		if (getServerbaseUrl() != null)
			ServiceApi.SetServerBaseUrl(getServerbaseUrl());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs every time a screen built on this class resumes, deleting the package file from the
		// app's folder on external storage if it exists.
		String path = Environment.getExternalStorageDirectory() + "/tijingling/tijingling.apk";
		File apk = new File(path);
		if (apk.exists())
		apk.delete();
	}

	public void showToastMessage(String msg) {
		showToastMessage(msg, Toast.LENGTH_SHORT);
	}

	public void showToastMessage(String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, duration);
		} else {
			mToast.setText(msg);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public String getToken() {
		if (token == null)
			token = getSharedPreferences().getString("Token", null);
		return token;
	}

	public void putToken(String token) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("Token", token);
		// commit writes synchronously on the calling thread; its success flag is not checked, and
		// the cached field is updated either way.
		editor.commit();
		this.token = token;
	}

	public String getServerbaseUrl() {
		return getSharedPreferences().getString("ServerUrl", null);
	}

	/**
	 * Opens the preference file once per activity instance; every getter and setter here shares
	 * it.
	 */
	private SharedPreferences getSharedPreferences() {
		if (settings == null)
			settings = getSharedPreferences("UserPreference", MODE_PRIVATE);

		return settings;
	}

	public void putWeiXinCode(String code) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("WeiXinCode", code);
		editor.commit();
	}

	public String getWeiXinCode() {
		return getSharedPreferences().getString("WeiXinCode", null);
	}

	public void putPrehandleServiceUrls(String url) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("PrehandleServiceUrls", url);
		editor.commit();
	}

	public String getPrehandleServiceUrls() {
		return getSharedPreferences().getString("PrehandleServiceUrls", null);
	}

	public void putUserId(long id) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong("UserId", id);
		editor.commit();
	}

	public long getUserId_2() {
		return getSharedPreferences().getLong("UserId", 0);
	}

	public void putRole(int role) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt("Role", role);
		editor.commit();
	}

	public int getRole() {
		return getSharedPreferences().getInt("Role", 0);
	}

	public void putOPBookId(long OPBookId) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong("OPBookId", OPBookId);
		editor.commit();
	}

	public long getOPBookId() {
		return getSharedPreferences().getLong("OPBookId", 0);
	}

	public void putSelectIndex(int SelectIndex) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt("SelectIndex", SelectIndex);
		editor.commit();
	}

	public int getSelectIndex() {
		return getSharedPreferences().getInt("SelectIndex", 0);
	}

	public void putPersonNo(long pNo) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong("PersonNo", pNo);
		editor.commit();
	}

	public long getPersonNo() {
		return getSharedPreferences().getLong("PersonNo", 0);
	}

	/**
	 * Stores 1 as a flag; getFirstStart returns 0 until this has been called.
	 */
	public void putFirstStart() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt("FirstStart", 1);
		editor.commit();
	}

	public int getFirstStart() {
		return getSharedPreferences().getInt("FirstStart", 0);
	}

	public void putDemoToken(String demo) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("DemoToken", demo);
		editor.commit();
	}

	public String getDemoToken() {
		return getSharedPreferences().getString("DemoToken", null);
	}
	
	public void putVersion(String Version) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("Version",Version);
		editor.commit();
	}

	public String getVersion() {
		// Unlike the other string getters, this one defaults to an empty string instead of null.
		return getSharedPreferences().getString("Version", "");
	}

	/**
	 * Each field is saved with its own commit. result.User must be set and PrehandleServiceUrls
	 * must be non-empty, since only its first entry is kept. The alias, the user id as a decimal
	 * string, is set last.
	 */
	public void SaveUserInfo(LoginResult result) {
		putToken(result.token);
		putRole(result.User.Role);
		putUserId(result.User.UserId);
		putPersonNo(result.User.PersonNo);
		putPrehandleServiceUrls(result.PrehandleServiceUrls[0]);
		setAlias(String.valueOf(result.User.UserId));
	}
	
	public void setAlias(String alias) {
		// Goes through mHandler so the first attempt and any delayed retry both run on the
		// handler's thread.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// Retry setting the alias after a minute.
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),
						1000 * 60);
				break;
			}
		}
	};
	
	/**
	 * This is the only place setAliasAndTags is called, both for the first request and for retries
	 * posted by the callback.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};
	
	/**
	 * Records when the current log file was started; writeUserOperationLog compares the present
	 * time against it.
	 */
	public void putCreateUserOperationLogTime(long time)
	{
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong("CreateUserOperationLogTime",time);
		editor.commit();		
	}
	public long getCreateUserOperationLogTime()
	{
		return getSharedPreferences().getLong("CreateUserOperationLogTime",0);
	}

		public void writeUserOperationLog(String content){
	
			Date date = new Date();
			// Months and days are not zero-padded, and milliseconds are kept.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss.SSS"); 
			String CreateTime = dateFormat.format(date);        
			// Each entry is one line: timestamp, " | ", then the content.
			String Operation = CreateTime+" | "+content+"\n";
			
			File logFile = GetLogFile();
			FileWriter writer;
			try {
				// Opens in append mode, creating the file if missing; GetLogFile has already
				// stored the start time for a new file.
				writer = new FileWriter(logFile,true);
				writer.write(Operation);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Upload and clear the log once it is older than 15 minutes.
			if ((new Date().getTime() - getCreateUserOperationLogTime()) > 900000){
		
				String FileContent = "";
				try {
					FileInputStream fileStream = new FileInputStream(logFile);
					// The buffer is sized from available() and filled by one read call.
					int length = fileStream.available();
					byte [] buffer = new byte[length];
					fileStream.read(buffer);
					FileContent = EncodingUtils.getString(buffer, "UTF-8");
					fileStream.close();
					// Deleting the file means the next write starts a fresh one, and GetLogFile
					// stores a new start time.
					logFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
		
				// If reading failed, FileContent stays "" and split returns one empty element,
				// which is still uploaded.
				String[] UserOperationList = FileContent.split("\n");
				ServiceApi sApi = new ServiceApi();
		
				sApi.UploadUserOperationLog(getToken(), UserOperationList, new IServiceCompletedListener(){
		
				@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode != 0)
							showToastMessage(result.Message);
					}
		
				@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常,请检查网络是否连接");
			}
			});
			}

	}
		
		/**
		 * Creates the folder if needed. If the log file does not exist yet, it stores the current
		 * time as the file's start before anything is written, so the age counts from the first
		 * entry.
		 */
		public File GetLogFile(){
	
			File logFile;
			String path = Environment.getExternalStorageDirectory() + "/tijingling";
			File sgDir = new File(path);
			if(!sgDir.exists())
				sgDir.mkdirs();
	
			// One fixed file name, so every screen appends to the same log.
			String logFileName = "UserOperationLog_"+"tijingling"+".txt";
			logFile = new File(sgDir.getAbsolutePath()+File.separator+logFileName);
		
			if(!logFile.exists()){
				putCreateUserOperationLogTime(new Date().getTime());
			}	
			return logFile;
	
	}
	
}
