/*
 * Checks the HTTP status, parses the body as JSON and turns an error object into an exception, so
 * the connection reports failure instead of a result.
 */
package cn.garrazo.parkingsearch.net.format.impl;

import cn.garrazo.parkingsearch.net.format.IResponseFormat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * 响应文本转为 Gson 的 JsonElement；errcode 不为 0 的对象视为失败，异常信息为 errmsg
 */
public class JsonResponseFormat implements IResponseFormat {

	@Override
	public Object format(HttpResponse response) throws Exception {
		int status = response.getStatusLine().getStatusCode();
		// Any status other than 200 fails with a message such as "HTTP 500".
		if (status != HttpStatus.SC_OK) {
			throw new Exception("HTTP " + status);
		}
		String text = EntityUtils.toString(response.getEntity(), "UTF-8");
		JsonElement element = new JsonParser().parse(text);
		// Arrays and primitives are returned without checks. For an object,
		// {"errcode":2,"errmsg":"x"} throws with message "x", while errcode 0, null or absent
		// returns the element.
		if (element.isJsonObject()) {
			JsonObject object = element.getAsJsonObject();
			JsonElement errcode = object.get("errcode");
			if (errcode != null && !errcode.isJsonNull() && errcode.getAsInt() != 0) {
				JsonElement errmsg = object.get("errmsg");
				throw new Exception(errmsg == null || errmsg.isJsonNull() ? null : errmsg.getAsString());
			}
		}
		return element;
	}
}
