/*
 * Hosts one server web page in a WebView and exposes the activity to that page's JavaScript under
 * the name "parking_client". onCreate sets up the settings, the bridge and the WebViewClient, and
 * only then loads getRequestUrl(), which subclasses override to show other pages. The client
 * records whether the current page starts with the server origin; the two app-launching bridge
 * methods return at once when it does not. It also shows a loading view while a page loads and
 * swaps in a refresh view on errors. The payment bridge methods start an Alipay or WeChat payment,
 * and payHandler reacts to the Alipay result.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.pay.AlipayUtils;
import cn.garrazo.parkingsearch.pay.PayResult;
import cn.garrazo.parkingsearch.task.GetPersonalInfoTask;
import cn.garrazo.parkingsearch.ui.view.LoadingView;
import cn.garrazo.parkingsearch.utils.DialogUtil;
import cn.garrazo.parkingsearch.utils.KVUtil;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordGetActivity extends Activity implements View.OnClickListener ,ClientJSInterface{

    private static final String CLIENT_INTERFACE_NAME = "parking_client";
    protected WebView mWebView = null;
    protected LoadingView mLoadingView = null;
    /**
     * Holds the last load error code, with 0 meaning no error. onPageFinished runs even after a
     * failed load, and it reveals the WebView only while this is 0, so the refresh view stays on
     * screen.
     */
    private int mPageErrorCode = 0;
    // Only a page of the server may open other apps through the bridge
    private volatile boolean isServerPage = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_get);
        Button back = (Button) findViewById(R.id.title_back_btn);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("忘记密码");
        mWebView = (WebView) findViewById(R.id.web_pwd_get);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The bridge is registered before the first loadUrl so the very first page can already
        // call it.
        mWebView.addJavascriptInterface(this, CLIENT_INTERFACE_NAME);
        mWebView.setWebViewClient(webViewClient);
        mLoadingView = new LoadingView(this);
        // Calls the overridable method, so a subclass decides the page address.
        String url = getRequestUrl();
        mWebView.loadUrl(url);
        back.setOnClickListener(this);
    }

    public String getRequestUrl() {
        String server = AddressEnum.Server.val;
        String api = AddressEnum.PasswordForgot.val;
        String username = KVUtil.getString(PasswordGetActivity.this, "parking_user_name");
        String password = KVUtil.getString(PasswordGetActivity.this, "parking_pass_word");
        // The token is made from the API path and the stored user name and password, so it is
        // built fresh on every call.
        String token = API.createToken(api, username, password);
        return server + api + "&token=" + token;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		}
	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// This check runs on every navigation, including redirects and links, so the flag
			// always follows the page currently loading.
			isServerPage = url.startsWith(MyWebViewActivity.SERVER_ORIGIN);
			if (mLoadingView != null && !mLoadingView.isShowing()) {
				mLoadingView.show();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mLoadingView != null && mLoadingView.isShowing()) {
				mLoadingView.dismiss();
			}
			if (mPageErrorCode == 0) {
				mWebView.setVisibility(View.VISIBLE);
				findViewById(R.id.webPwdGet_refresh).setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, final String failingUrl) {
			mPageErrorCode = errorCode;
			// The failing address is captured so the refresh button reloads exactly that page.
			// Clearing the code before reloading lets onPageFinished show the WebView again.
			final String refreshUrl = failingUrl;
			mWebView.setVisibility(View.GONE);
			findViewById(R.id.webPwdGet_refresh).setVisibility(View.VISIBLE);
			findViewById(R.id.webPwdGet_refresh).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPageErrorCode = 0;
							mWebView.loadUrl(refreshUrl);
						}
					});
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	@JavascriptInterface
	@Override
	public void n_packageOpenApp(String pName, String className,
			String parmName, String parmValue, String errorMsg) {
		// The log prints every argument, including the parameter value.
		System.out.println("webActivity:n_packageOpenApp(" + pName + ","
				+ className + "," + parmName + "," + parmValue + ","
				+ errorMsg);
		if (!isServerPage)
			return;
		Intent intent = new Intent();
		try {
			ComponentName componentName = new ComponentName(pName, className);
			intent.setComponent(componentName);
			// A null or empty parmName is still passed to putExtra as the key. No check is made
			// here.
			intent.putExtra(parmName, parmValue);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (!TextUtils.isEmpty(errorMsg))
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
		if (mWebView != null) {
			// With the history cleared, a later back press no longer walks old pages and falls
			// through to closing the activity.
			mWebView.clearHistory();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Back first steps through the WebView's own history and leaves the activity only when
		// there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/*
	 * n_IntentOpenApp方法参数说明： IntentAction:intent的Action<br/> parmName:数据的名字<br/>
	 * parmValue:名字对应的数据，名字为空时作为URI数据<br/> errorMsg:失败时调用的信息提示<br/>
	 */
	@JavascriptInterface
	@Override
	public void n_IntentOpenApp(String IntentAction, String parmName,
			String parmValue, String errorMsg) {
		System.out.println("webActivity:n_IntentOpenApp(" + IntentAction + ","
				+ parmName + "," + parmValue + "," + errorMsg);
		if (!isServerPage)
			return;
		Intent intent = new Intent();
		try {
			intent.setAction(IntentAction);
			// The value is used as URI data when parmName is empty, or as an extra under parmName
			// otherwise. An empty value adds nothing, and the bare action is still started.
			if (!TextUtils.isEmpty(parmValue))
				if (TextUtils.isEmpty(parmName))
					intent.setData(Uri.parse(parmValue));
				else
					intent.putExtra(parmName, parmValue);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			if (!TextUtils.isEmpty(errorMsg))
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	@Override
	public void n_ToastShow(String msg) {
		if (!TextUtils.isEmpty(msg))
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	@Override
	public void n_goHome() {
		// Sends the user to the launcher without finishing this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

    @JavascriptInterface
    @Override
    public void n_close() {
        finish();
    }

    // ---------------------------支付相关-----------------------------
    @JavascriptInterface
    @Override
    public void n_alipay(String orderInfo){
        // An empty order string is ignored silently, with no toast.
        if (!TextUtils.isEmpty(orderInfo))
            AlipayUtils.getInstance().pay(this, orderInfo, payHandler);
    }

	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what equal to 1 are handled. Their obj must be the raw result
			// string that PayResult parses.
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PasswordGetActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    //更新个人信息
                    GetPersonalInfoTask getPersonalInfoTask = new GetPersonalInfoTask(
                            PasswordGetActivity.this);
                    // On success, the personal info task is started before finish(), so the
                    // refresh goes on after the screen closes.
                    getPersonalInfoTask.doGetPersonalInfo();
                    finish();
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending status leaves the screen open; every other non-success status
						// finishes it.
						Toast.makeText(PasswordGetActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(PasswordGetActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
                        finish();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * orderInfo为服务器生成的json字符串<br>
	 */
	@JavascriptInterface
	public void n_wxpay(String orderInfo) {

		try {
			if (TextUtils.isEmpty(orderInfo)) {
				Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
				return;
			}
			IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
			PayReq req = new PayReq();
			// When the app is missing, a dialog is shown and no request is built from orderInfo.
			if (!msgApi.isWXAppInstalled())
				DialogUtil.showNotInstalled(this);
			else {
				//标记是从充值返回的界面
				CurrentUserInfo.getInstance().setActivitieChongZhi(this);
				JSONObject json = new JSONObject(orderInfo);
				req.appId = "YOUR_WX_APP_ID";
				req.partnerId = "YOUR_WX_PARTNER_ID";
				// getString throws JSONException for any missing key among prepayid, noncestr,
				// timestamp and appsign. The catch below turns that into the same toast as an
				// empty argument.
				req.prepayId = json.getString("prepayid");
				req.packageValue = "Sign=WXPay";
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.sign = json.getString("appsign");
				// The app is registered with the SDK right before sendReq, on every payment.
				msgApi.registerApp("YOUR_WX_APP_ID");
				msgApi.sendReq(req);
			}
		} catch (JSONException e) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}
	}
}
