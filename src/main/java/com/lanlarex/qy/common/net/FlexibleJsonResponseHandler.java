/*
 * Turns a JSON object response into an HttpBaseResponse, or a subclass chosen by the class given
 * at construction, and hands it to the onSuccess hook that callers override. Before parsing, it
 * records the server clock from the Date header into ServerTimeSync and unwraps a ResponseInfo
 * field if one is present. HTTP failures, the no-network pre-check and parse errors all flow
 * through notifyFailure, which runs the overridable onFailure(Throwable) inside HttpFailureContext
 * with a failure type. When finishAction is set, it runs after the library's own onFinish.
 */
package com.lanlarex.qy.common.net;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.MalformedURLException;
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

public abstract class FlexibleJsonResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Shared by all instances, and used to map the unwrapped body onto cls or onto
	 * HttpBaseResponse.
	 */
	private static Gson gson = new Gson();
	/**
	 * Target type for Gson. It must be HttpBaseResponse or a subclass, because the parsed object
	 * is cast to HttpBaseResponse before onSuccess; null selects HttpBaseResponse itself.
	 */
	private Class cls;
	/**
	 * When false, every failure is reported as SILENT, whatever its classified type.
	 */
	private boolean showNetworkFailureTips = true;

	public FlexibleJsonResponseHandler(Class cls) {
		this.cls = cls;
	}

	public FlexibleJsonResponseHandler(Class cls, boolean showNetworkFailureTips) {
		this.cls = cls;
		this.showNetworkFailureTips = showNetworkFailureTips;
	}

	/**
	 * Empty by default; subclasses override it to receive the parsed response. An exception thrown
	 * here is caught by the JSON onSuccess and reported as a PARSE failure.
	 */
	public void onSuccess(HttpBaseResponse baseResponse)
			throws MalformedURLException {
	}

	/** Set by HttpRestClient.postWithLoading: runs when the request has finished. */
	Runnable finishAction;

	@Override
	public void onFinish() {
		// The library's finish handling runs before the extra action.
		super.onFinish();
		if (finishAction != null) {
			finishAction.run();
		}
	}

	public void onFailure(Throwable throwable) {
	}

	/**
	 * Entry point for callers that detect no connectivity before sending; it reports NO_NETWORK
	 * without any HTTP status.
	 */
	void onPreCheckNoNetwork(final Throwable throwable) {
		notifyFailure(throwable, HttpFailureContext.Type.NO_NETWORK);
	}

	private void notifyFailure(final Throwable throwable, HttpFailureContext.Type type) {
		// Example: a NO_NETWORK failure on a handler built with showNetworkFailureTips false runs
		// as SILENT, and onFailure(Throwable) is called either way.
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
		// HttpFailureContext.classify picks the failure type from the status code and the
		// throwable.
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
		Log.e("HttpRestClient", "onSuccess : " + jsonObject.toString());
		Logger.getInstance().info("response onSuccess ", "onSuccess : " + jsonObject.toString());
		String responseBody = jsonObject.toString().trim();
		// The sync runs before parsing, so the clock is updated even when the body later fails to
		// parse.
		syncServerTime(headers);
		Logger.getInstance().verbose(
				"statusCode:" + statusCode + ",responseBody:", responseBody);
		try {
			Object result = null;
			// A JSONObject's text starts with a brace, so this branch is the normal path.
			if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
				// Example: {"ResponseInfo":{"result":1}} becomes {"result":1} before Gson reads
				// it; a body without ResponseInfo passes through unchanged.
				responseBody = unwrapResponseInfo(responseBody);
				if (cls != null) {
					result = gson.fromJson(responseBody, cls);
				} else {
					// Without a class, the plain envelope (result, msg, code) is read.
					result = gson.fromJson(responseBody, HttpBaseResponse.class);
				}
			}
			// The cast requires the parsed type to extend HttpBaseResponse. A failing cast, a Gson
			// error or an exception from the subclass's onSuccess all reach the catch below.
			onSuccess((HttpBaseResponse) (result == null ? jsonObject : result));
		} catch (Exception exception) {
			Logger.getInstance().debug(jsonObject);
			Logger.getInstance().debug("\n" + exception);
			Log.e("HttpRestClient", "getInitCfg 77777 " + jsonObject);
			// Guards against an exception thrown by the failure path itself, so it is logged
			// instead of escaping the library callback.
			try {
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

	/**
	 * Plain-text and array success bodies are only logged; no onSuccess hook runs for them.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		Logger.getInstance().debug(responseBody);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
		Logger.getInstance().debug(jsonArray);
	}

	private void syncServerTime(Header[] headers) {
		// Only the first header named exactly Date is used. The loop stops at that header even
		// when its value is empty.
		for (Header header : headers) {
			if (header.getName().equals("Date")) {
				String strDate = header.getValue();
				if (!TextUtils.isEmpty(strDate)) {
					// The English locale lets the weekday and month names in the HTTP date parse
					// whatever the device language.
					DateFormat format = new SimpleDateFormat(
							"EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
					format.setTimeZone(TimeZone.getTimeZone("GMT+8"));// 设置时区后再解析
					try {
						Date date = format.parse(strDate);
						// The server instant and the monotonic elapsedRealtime reading are stored
						// as a pair taken at the same moment. A parse failure leaves both values
						// unchanged.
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
		// getString returns a nested object as its JSON text, and that text is then parsed as the
		// body.
		if (obj.has("ResponseInfo")) {
			responseBody = obj.getString("ResponseInfo");
		}
		return responseBody;
	}
}
