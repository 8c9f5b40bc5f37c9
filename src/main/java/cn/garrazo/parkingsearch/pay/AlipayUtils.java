/*
 * A process-wide singleton that runs the Alipay PayTask on a new thread and posts its raw result
 * string to the caller's handler as what=1 with the string as obj. PayResult parses that string.
 */
package cn.garrazo.parkingsearch.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在后台线程调起支付，结果文本以 what=1 发给 handler
 */
public class AlipayUtils {

	private static final int SDK_PAY_FLAG = 1;

	private static AlipayUtils instance = null;

	private AlipayUtils() {
	}

	public static synchronized AlipayUtils getInstance() {
		if (instance == null) {
			instance = new AlipayUtils();
		}
		return instance;
	}

	public void pay(final Activity activity, final String orderInfo, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// This call returns only when payment ends, which is why it runs off the calling
				// thread.
				String result = payTask.pay(orderInfo, true);

				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
