/*
 * Sends a request built by requestFormat on a new thread, using the app's shared HttpClient, and
 * reports through NCallback. onStart runs on the caller's thread, then exactly one of onFailure or
 * onComplete runs on the worker thread. Subclasses change only createRequest.
 */
package cn.garrazo.parkingsearch.net.connect.impl;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.net.connect.INet;
import cn.garrazo.parkingsearch.net.format.IRequestFormat;
import cn.garrazo.parkingsearch.net.format.IResponseFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * GET 请求，在后台线程执行；回调在该线程上返回（调用方通过自己的 Handler 回到主线程）
 */
public class HttpGetConnect implements INet {

	@Override
	public void request(final IRequestFormat requestFormat, final IResponseFormat responseFormat,
			final String url, final Object request, final NCallback callback) {
		callback.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				HttpClient httpClient = App.get().getNetManager().getHttpClient();
				try {
					HttpResponse response = httpClient.execute(createRequest(requestFormat, url, request));
					result = responseFormat.format(response);
				} catch (Exception e) {
					// Any exception while building, executing or parsing ends here with onFailure,
					// and onComplete is skipped.
					callback.onFailure(e);
					return;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				// The finally block has already run by this point, so onComplete comes after the
				// connection manager is shut down.
				callback.onComplete(result);
			}
		}).start();
	}

	protected HttpUriRequest createRequest(IRequestFormat requestFormat, String url, Object request) throws Exception {
		return requestFormat.formatGet(url, request);
	}
}
