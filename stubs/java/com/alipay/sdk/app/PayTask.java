// Stand-in for the Alipay SDK's payment task (billing): never pays; every order answers as cancelled by the user (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return UNPAID;
	}
}
