/*
 * Turns a response into the result given to onComplete; a thrown exception becomes onFailure.
 */
package cn.garrazo.parkingsearch.net.format;

import org.apache.http.HttpResponse;

/**
 * 响应格式：把服务器的响应转换为结果对象，失败时抛出异常
 */
public interface IResponseFormat {
	public Object format(HttpResponse response) throws Exception;
}
