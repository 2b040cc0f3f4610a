/*
 * Fetches one URL with a GET, parses the body as a JSON object and hands the result to a subclass
 * as nested Maps and Lists. run blocks until the exchange ends, so it is meant to run on a worker,
 * for example through RequestExecutor.doAsync. Both callbacks run on whichever thread called run,
 * so UI work in them has to be moved to the main thread, for example with
 * BaseActivity.sendMessage.
 */
package com.welsazo.android.framework.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求：取回uri的JSON对象，以Map交给onSuccess，失败时调用onFailure
 */
public abstract class Request implements Runnable {

	private String uri;

	public Request(String uri) {
		this.uri = uri;
	}

	protected abstract void onSuccess(Map<?, ?> result);

	protected abstract void onFailure(Map<?, ?> result);

	public void run() {
		Map<String, Object> result;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(uri));
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// A non-200 status is turned into an exception so it takes the same failure path
				// as network and parse errors.
				throw new Exception("HTTP " + statusCode);
			}
			// The body is read as UTF-8 and must be a JSON object; a top-level array fails to
			// parse here and is reported through onFailure.
			result = toMap(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			Map<String, Object> error = new HashMap<String, Object>();
			// The failure map holds the single key error with the exception's text, for example
			// java.lang.Exception: HTTP 404.
			error.put("error", e.toString());
			onFailure(error);
			return;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Called after the finally block and outside the try, so an exception thrown by onSuccess
		// never turns into an onFailure call.
		onSuccess(result);
	}

	/**
	 * JSON objects become Maps and arrays Lists, at every depth.
	 */
	private static Object toJava(Object value) throws Exception {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes Java null, while strings, booleans and numbers pass through
		// unchanged. So {"books":[{"id":12}]} maps to books -> [{id -> 12}], and 12 stays a number
		// until JsonUtils binds it to a String field.
		return value == JSONObject.NULL ? null : value;
	}

	private static Map<String, Object> toMap(JSONObject object) throws Exception {
		// A HashMap keeps no key order from the JSON text.
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(object.get(key)));
		}
		return map;
	}
}
