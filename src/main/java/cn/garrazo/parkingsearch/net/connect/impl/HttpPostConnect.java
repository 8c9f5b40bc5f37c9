/*
 * Same threading and callbacks as HttpGetConnect; only the request is built with formatPost, so
 * its body comes from requestFormat.
 */
package cn.garrazo.parkingsearch.net.connect.impl;

import cn.garrazo.parkingsearch.net.format.IRequestFormat;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * POST 请求，与 GET 相同地在后台线程执行，请求体由请求格式生成
 */
public class HttpPostConnect extends HttpGetConnect {

	@Override
	protected HttpUriRequest createRequest(IRequestFormat requestFormat, String url, Object request) throws Exception {
		return requestFormat.formatPost(url, request);
	}
}
