/*
 * Declares six native actions an implementing class provides: close the screen, Alipay payment, go
 * home, open another app by intent action or by package, and show a toast.
 */
package cn.garrazo.parkingsearch.ui.activity;

public interface ClientJSInterface {
	
	/**
	 * 方法描述：关闭此界面
	 */
	public void n_close();

	
	
	/**
	 * 支付宝支付
	 * @param orderInfo
	 */
	public void n_alipay(String orderInfo);
	
	
	/**
	 * 方法描述：H5通知原生回到首页
	 */
	public void n_goHome();
	
	void n_IntentOpenApp(String action, String parmName, String parmValue, String errorMsg);
	
	void n_packageOpenApp(String packageName, String componentName, String parmName, String parmValue, String errorMsg);
	
	public void n_ToastShow(String msg);
	
}
