/*
 * Builds the HTTP request for a url and request object; HttpGetConnect uses formatGet and
 * HttpPostConnect uses formatPost.
 */
package cn.garrazo.parkingsearch.net.format;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 请求格式：把请求数据放进 GET 或 POST 请求
 */
public interface IRequestFormat {
	public HttpGet formatGet(String url, Object request) throws Exception;

	public HttpPost formatPost(String url, Object request) throws Exception;
}
