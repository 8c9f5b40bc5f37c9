/*
 * Builds requests for the JSON API. GET encodes a Map into the url; POST sends request.toString()
 * as a UTF-8 JSON body.
 */
package cn.garrazo.parkingsearch.net.format.impl;

import cn.garrazo.parkingsearch.net.format.IRequestFormat;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * POST：JSONObject 的文本作为请求体；GET：Map 以 &k=v 追加到地址后
 */
public class JsonRequestFormat implements IRequestFormat {

	@Override
	public HttpGet formatGet(String url, Object request) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		// A request that is not a Map, including null, leaves the url unchanged. Each entry is
		// appended as &key=value with only the value URL-encoded, so {q: "a b"} adds "&q=a+b".
		if (request instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) request;
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// A null value becomes empty, giving "&q=".
				String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
				sb.append('&').append(entry.getKey()).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return new HttpGet(sb.toString());
	}

	@Override
	public HttpPost formatPost(String url, Object request) throws Exception {
		HttpPost post = new HttpPost(url);
		// A null request gives a POST with no body.
		if (request != null) {
			StringEntity entity = new StringEntity(request.toString(), "UTF-8");
			entity.setContentType("application/json; charset=UTF-8");
			post.setEntity(entity);
		}
		return post;
	}
}
