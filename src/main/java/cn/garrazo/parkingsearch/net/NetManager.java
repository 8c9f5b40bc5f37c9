/*
 * Builds the network objects for requests: create picks a GET or POST connection from an HTTP
 * code, and getHttpClient returns an Apache DefaultHttpClient configured by initBasicHttpParams.
 * Each call produces a new object, so nothing is shared between calls. The parameters set a 30
 * second wait for a pooled connection, at most 30 connections in total and per route, HTTP/1.1
 * without Expect-Continue, a fixed user agent, and connect and read timeouts of 60 and 120
 * seconds.
 */
package cn.garrazo.parkingsearch.net;

import cn.garrazo.parkingsearch.net.connect.INet;
import cn.garrazo.parkingsearch.net.connect.impl.HttpGetConnect;
import cn.garrazo.parkingsearch.net.connect.impl.HttpPostConnect;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetManager {
	/**
	 * 60 seconds becomes 60000 ms, cast to int because HttpConnectionParams takes an int timeout.
	 */
	private static final int CON_TIME_OUT_MS = (int) TimeUnit.SECONDS
			.toMillis(60);
	private static final int SO_TIME_OUT_MS = (int) TimeUnit.SECONDS
			.toMillis(120);

	// 初始化HTTP服务参数
	private HttpParams initBasicHttpParams() {
		HttpParams params = new BasicHttpParams();

		// Timeout in milliseconds for obtaining a connection from the connection manager
		ConnManagerParams
				.setTimeout(params, TimeUnit.SECONDS.toMillis(30));
		// 本机可同时connect的数量
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(30));
		// Set the maximum number of total connections
		ConnManagerParams.setMaxTotalConnections(params, 30);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(params, false);

		HttpProtocolParams
				.setUserAgent(params, userAgentFormat());

		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 20 * 1024);

		HttpConnectionParams.setConnectionTimeout(params, CON_TIME_OUT_MS);
		HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT_MS);

		HttpClientParams.setCookiePolicy(params, "compatibility");

		return params;
	}

	private String userAgentFormat() {
		return "papa parking";
	}

	/**
	 * Any code other than HTTP.GET, including an unknown one, falls back to a POST connection.
	 */
	public INet create(int connectType) {
		INet iNet = null;
		switch (connectType) {
		case HTTP.GET:
			iNet = getCreate();
			break;
		case HTTP.POST:
			iNet = postCreate();
			break;

		default:
			iNet = postCreate();
			break;
		}

		return iNet;
	}

	// 创建Post请求的网络连接
	public INet postCreate() {
		return new HttpPostConnect();
	}

	// 创建GET请求的网络连接
	public INet getCreate() {
		return new HttpGetConnect();
	}

	/**
	 * Every call builds new parameters and a new client, so connections are pooled only within one
	 * returned client.
	 */
	public HttpClient getHttpClient() {
		HttpParams parames = initBasicHttpParams();
		return new DefaultHttpClient(parames);
	}
}
