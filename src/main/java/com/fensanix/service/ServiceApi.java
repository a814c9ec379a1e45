package com.fensanix.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's server calls. Each asynchronous call POSTs its arguments as one JSON object, keyed by
 * the parameter names, to the base address plus the call's name, on a worker thread; the JSON
 * reply is read into the result class and handed to the listener on the main thread.
 */
public class ServiceApi {
	private static final Gson gson = new Gson();
	private static String serverBaseUrl = "http://localhost:8080/";

	public static String GetServerBaseUrl() {
		return serverBaseUrl;
	}

	public static void SetServerBaseUrl(String url) {
		serverBaseUrl = url.endsWith("/") ? url : url + "/";
	}

	public void Login(String account, String password, IServiceCompletedListener listener) {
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
		call("UploadUserOperationLog", Result.class, listener, "token", token, "operations",
				operations);
	}

	/** names and values alternate in nameValues. */
	private void call(final String method, final Class<? extends Result> resultClass,
			final IServiceCompletedListener listener, Object... nameValues) {
		final JsonObject body = new JsonObject();
		for (int i = 0; i < nameValues.length; i += 2)
			body.add((String) nameValues[i], gson.toJsonTree(nameValues[i + 1]));
		final String url = serverBaseUrl + method;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int status;
				Result result = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(60000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(gson.toJson(body).getBytes("UTF-8"));
					out.close();
					status = connection.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
						result = gson.fromJson(reader, resultClass);
						reader.close();
					}
					connection.disconnect();
				} catch (Exception e) {
					status = 0;
				}
				final int statusCode = status;
				final Result reply = result;
				mainHandler.post(new Runnable() {
					public void run() {
						if (reply != null)
							listener.OnServiceSuccessCompleted(reply);
						else
							listener.OnServiceFailed(statusCode);
					}
				});
			}
		}.start();
	}
}
