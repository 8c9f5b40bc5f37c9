package cn.garrazo.parkingsearch.ui.activity;

/**
 * Callbacks that the H5 page calls on the native side. Each method name starts with n_.
 */
public interface ClientJSInterface {
	
	/**
	 * 方法描述：关闭此界面
	 */
	public void n_close();

	
	
	/**
	 * 支付宝支付
	 * @param newTradeNo
	 */
	public void n_alipay(String newTradeNo);
	
	
	/**
	 * 方法描述：H5通知原生回到首页
	 */
	public void n_goHome();
	
	void n_IntentOpenApp(String action, String uri, String packageName, String className);
	
	void n_packageOpenApp(String packageName, String orderNo, String appPayToken, String checkIdSign, String signature);
	
	public void n_ToastShow(String msg);
	
}
