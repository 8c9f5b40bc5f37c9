/*
 * Contract for one request: requestFormat builds it from url and request, responseFormat turns the
 * reply into a result, and callback reports the outcome.
 */
package cn.garrazo.parkingsearch.net.connect;

import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.net.format.IRequestFormat;
import cn.garrazo.parkingsearch.net.format.IResponseFormat;

/**
 * 网络连接：按请求格式发出请求，按响应格式解析结果，通过回调返回
 */
public interface INet {
	public void request(IRequestFormat requestFormat, IResponseFormat responseFormat,
			String url, Object request, NCallback callback);
}
