/*
 * Integer codes that select the request method for NetManager.create.
 */
package cn.garrazo.parkingsearch.net;

/**
 * @remark 请求的方式
 * 
 */
public class HTTP {
	public final static int GET = 10;
	public final static int POST = 20;
}
