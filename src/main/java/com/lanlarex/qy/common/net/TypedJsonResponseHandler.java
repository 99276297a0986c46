/*
 * Generic counterpart of the untyped handler. The JSON object response is unwrapped from an
 * optional ResponseInfo field, parsed by Gson into T, and delivered to the abstract onSuccess(T)
 * that every subclass must implement. The Date header updates ServerTimeSync first. HTTP failures,
 * the no-network pre-check and parse errors all go through notifyFailure to the abstract
 * onFailure(Throwable), wrapped in HttpFailureContext with a type that is forced to SILENT when
 * tips are off.
 */
package com.lanlarex.qy.common.net;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.Logger;
import config.ServerTimeSync;

public abstract class TypedJsonResponseHandler<T> extends JsonHttpResponseHandler {
	private static Gson				gson	= new Gson();
	/**
	 * This field is assigned from a raw Class, so the unchecked assignment means the compiler does
	 * not tie it to T.
	 */
	private Class<T>				cls;
	private boolean showNetworkFailureTips = true;

	@SuppressWarnings("unchecked")
	public TypedJsonResponseHandler(Class cls) {
		this.cls = cls;
	}

	@SuppressWarnings("unchecked")
	public TypedJsonResponseHandler(Class cls, boolean showNetworkFailureTips) {
		this.cls = cls;
		this.showNetworkFailureTips = showNetworkFailureTips;
	}

	/**
	 * Can receive null, because result stays null when the brace check fails and parsing is
	 * skipped.
	 */
	public abstract void onSuccess(T result);

	public abstract void onFailure(Throwable throwable);

	/** Set by HttpRestClient.postWithLoading: runs when the request has finished. */
	Runnable finishAction;

	@Override
	public void onFinish() {
		super.onFinish();
		if (finishAction != null) {
			finishAction.run();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// Only delegates to the library's message dispatch.
		super.handleMessage(msg);
	}

	void onPreCheckNoNetwork(final Throwable throwable) {
		// Reports NO_NETWORK for callers that detect missing connectivity before the request is
		// made.
		notifyFailure(throwable, HttpFailureContext.Type.NO_NETWORK);
	}

	private void notifyFailure(final Throwable throwable, HttpFailureContext.Type type) {
		// Example: with showNetworkFailureTips false, a classified failure still reaches
		// onFailure, but it runs as SILENT.
		HttpFailureContext.runWithType(
				showNetworkFailureTips ? type : HttpFailureContext.Type.SILENT,
				new Runnable() {
					@Override
					public void run() {
						onFailure(throwable);
					}
				});
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		Logger.getInstance().debug(
				"\nstatusCode:" + statusCode + "\nresponseString:"
						+ responseString);
		notifyFailure(throwable, HttpFailureContext.classify(statusCode,
				throwable));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		Logger.getInstance().debug(
				"\nstatusCode:" + statusCode + "\nthrowable:" + throwable
						+ "\nerrorResponse:" + errorResponse);
		notifyFailure(throwable, HttpFailureContext.classify(statusCode,
				throwable));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		Logger.getInstance().info("response onSuccess ", "onSuccess : " + jsonObject.toString());
		String responseBody = jsonObject.toString().trim();
		// The sync runs before parsing, so a bad body still updates the server clock.
		syncServerTime(headers);
		Logger.getInstance().verbose(
				"statusCode:" + statusCode + ",responseBody:", responseBody);
		try {
			T result = null;
			if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
				// Example: {"ResponseInfo":{"a":1}} is parsed as {"a":1}; without that key, the
				// whole body is parsed.
				responseBody = unwrapResponseInfo(responseBody);
				result = gson.fromJson(responseBody, cls);
			}
			// Any exception from unwrapping, from Gson or from the subclass's onSuccess lands in
			// the catch and becomes a PARSE failure.
			onSuccess(result);
		} catch (Exception exception) {
			Logger.getInstance().debug(jsonObject);
			Logger.getInstance().debug("\n" + exception);
			try {
				// The parse exception is wrapped so that onFailure receives it as the cause.
				notifyFailure(new Throwable(exception),
						HttpFailureContext.Type.PARSE);
			} catch (Exception e) {
				Logger.getInstance().warn(e);
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		try {
			Logger.getInstance().debug(
					"\nstatusCode:" + statusCode + "\nthrowable:" + throwable
							+ "\nerrorResponse:" + errorResponse);
			notifyFailure(throwable, HttpFailureContext.classify(statusCode,
					throwable));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		// String and array success bodies are only logged and never reach onSuccess(T).
		Logger.getInstance().debug(responseBody);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
		Logger.getInstance().debug(jsonArray);
	}

	private void syncServerTime(Header[] headers) {
		// The loop stops at the first header named exactly Date, even when its value is empty.
		for (Header header : headers) {
			if (header.getName().equals("Date")) {
				String strDate = header.getValue();
				if (!TextUtils.isEmpty(strDate)) {
					DateFormat format = new SimpleDateFormat(
							"EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
					format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					try {
						Date date = format.parse(strDate);
						// Stores the parsed server instant together with the elapsedRealtime
						// reading taken at this moment. An unparseable date leaves ServerTimeSync
						// untouched.
						ServerTimeSync.serverTimeMillis = date.getTime();
						ServerTimeSync.elapsedRealtimeAtSync = SystemClock
								.elapsedRealtime();
					} catch (Exception e) {
						Logger.getInstance().debug(e.getMessage());
					}
				}
				break;
			}
		}
	}

	private String unwrapResponseInfo(String responseBody) throws JSONException {
		JSONObject obj = new JSONObject(responseBody);
		// A nested object value comes back from getString as JSON text.
		if (obj.has("ResponseInfo")) {
			responseBody = obj.getString("ResponseInfo");
		}
		return responseBody;
	}
}
