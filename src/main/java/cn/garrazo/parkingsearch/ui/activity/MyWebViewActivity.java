/*
 * Hosts a WebView that opens server pages for top-up, refund and parking details, or a bundled
 * asset page, chosen by static launchers that pack a URL prefix, an api route and a title into one
 * extras Bundle. onCreate runs init, which sets up the WebView and registers this activity as the
 * page's JavaScript bridge, and then loadDataAndURL, which adds a login token unless api is empty
 * and loads the page. The WebViewClient records whether the current page starts with the server
 * origin, which both app-launching bridge calls check, and swaps in a refresh view on load errors.
 * Alipay results come back through mHandler, and WeChat payments go out through its SDK.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.API;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.pay.AlipayUtils;
import cn.garrazo.parkingsearch.pay.PayResult;
import cn.garrazo.parkingsearch.task.GetPersonalInfoTask;
import cn.garrazo.parkingsearch.utils.DialogUtil;
import cn.garrazo.parkingsearch.utils.KVUtil;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebViewActivity extends Activity implements ClientJSInterface
{

	private WebView webView;
	private ImageView mRefreshImg;
	/**
	 * Keys of the extras Bundle written by the to* launchers and read in loadDataAndURL; none of
	 * the launchers here sets BackHome, so it is false unless another caller adds it.
	 */
	public static String BundleExtraKey = "extra";
	public static String UrlFromKey = "urlFrom";
	public static String ApiKey = "api";
	public static String TitleKey = "title";
	public static String BackHome = "backHome";
	private String urlFrom, api, title = null;
	private String url = null;
	private boolean isBackHome = false;
	/**
	 * Last error code reported by the WebView. 0 means no error, which lets onPageFinished show
	 * the page. A refresh tap resets it to 0.
	 */
	private int mPageErrorCode = 0;
	private TextView tvTitle;
	/**
	 * The launchers append query parameters straight onto host. SERVER_ORIGIN keeps host only up
	 * to and including its last '/', so any page under that prefix counts as a server page,
	 * whatever its path or query.
	 */
	private static String host = AddressEnum.Server.val;
	// The start of every URL of the server's own pages: its scheme, host and port
	static final String SERVER_ORIGIN = host.substring(0, host.lastIndexOf('/') + 1);
	// Only a page of the server may open other apps through the bridge
	private volatile boolean isServerPage = false;
	private static final String CLIENT_INTERFACE_NAME = "parking_client";

	/**
	 * The prefix ends in "token=", so the token that loadDataAndURL builds for ApiKey becomes that
	 * parameter's value.
	 */
	public static void toChongZhi(Context context)
	{
		Intent intentToChongZhi = new Intent(context, MyWebViewActivity.class);
		Bundle bundleToChongZhi = new Bundle();
		bundleToChongZhi.putString(UrlFromKey, host + "m=Member&a=recharge&token=");
		bundleToChongZhi.putString(ApiKey, "m=Member&a=recharge");
		bundleToChongZhi.putString(TitleKey, "充值");
		intentToChongZhi.putExtra(BundleExtraKey, bundleToChongZhi);
		context.startActivity(intentToChongZhi);
	}

	public static void toShenQingTuiKuan(Context context)
	{
		Intent intentToShenQingTuiKuan = new Intent(context, MyWebViewActivity.class);
		Bundle bundleToShenQingTuiKuan = new Bundle();
		bundleToShenQingTuiKuan.putString(UrlFromKey, host + "m=Member&a=refund&token=");
		bundleToShenQingTuiKuan.putString(ApiKey, "m=Member&a=refund");
		bundleToShenQingTuiKuan.putString(TitleKey, "申请退款");
		intentToShenQingTuiKuan.putExtra(BundleExtraKey, bundleToShenQingTuiKuan);
		context.startActivity(intentToShenQingTuiKuan);
	}

	/**
	 * Only this launcher takes an argument: parkId goes into the query between the route and the
	 * trailing token parameter.
	 */
	public static void toParkingInfo(Context context, String parkId)
	{
		Intent intentToParkingInfo = new Intent(context, MyWebViewActivity.class);
		Bundle bundleToParkingInfo = new Bundle();
		bundleToParkingInfo.putString(UrlFromKey, host + "a=getparkinfo&parkid=" + parkId + "&token=");
		bundleToParkingInfo.putString(ApiKey, "a=getparkinfo");
		bundleToParkingInfo.putString(TitleKey, "车场详情");
		intentToParkingInfo.putExtra(BundleExtraKey, bundleToParkingInfo);
		context.startActivity(intentToParkingInfo);
	}

	public static void toFunctionInfo(Context context)
	{
		Intent intentToFunctionInfo = new Intent(context, MyWebViewActivity.class);
		Bundle bundleToFunctionInfo = new Bundle();
		// The empty api makes loadDataAndURL load the asset as it is, with no token.
		bundleToFunctionInfo.putString(UrlFromKey, "file:///android_asset/info.html");
		bundleToFunctionInfo.putString(ApiKey, "");
		bundleToFunctionInfo.putString(TitleKey, "功能介绍");
		intentToFunctionInfo.putExtra(BundleExtraKey, bundleToFunctionInfo);
		context.startActivity(intentToFunctionInfo);
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_my_bill);
		init();
		loadDataAndURL();
	}

	/**
	 * With no extras Bundle, nothing is loaded and the title keeps its layout text. A page loads
	 * only when both urlFrom and api are non-null.
	 */
	private void loadDataAndURL()
	{
		Bundle bundleFrom = getIntent().getBundleExtra(BundleExtraKey);
		isBackHome = bundleFrom != null && bundleFrom.getBoolean(BackHome, false);
		if (bundleFrom != null)
		{
			urlFrom = bundleFrom.getString(UrlFromKey);
			api = bundleFrom.getString(ApiKey);
			title = bundleFrom.getString(TitleKey);
		}
		if (title != null)
		{
			tvTitle.setText(title);
		}
		if (urlFrom != null && api != null)
		{
			// An empty api means a plain URL without a login token
			if (api.equals(""))
			{
				url = urlFrom;
			}
			else
			{
				String password = KVUtil.getString(this, "parking_pass_word");
				String username = KVUtil.getString(this, "parking_user_name");
				// urlFrom ends in "token=", so the value built from the route and the stored
				// credentials completes the URL.
				url = urlFrom + API.createToken(api, username, password);
			}
			webView.loadUrl(url);
		}

	}

	/**
	 * Must run before loadDataAndURL, which uses webView and tvTitle. JavaScript and the bridge
	 * are set before any loadUrl, so the first page can already call the bridge.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void init()
	{
		webView = (WebView) findViewById(R.id.webViewMyBill);
		tvTitle = (TextView) findViewById(R.id.title_txt);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(webViewClient);
		webView.addJavascriptInterface(this, CLIENT_INTERFACE_NAME);
		findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// The activity is only marked finishing, so it can still start MainActivity when
				// isBackHome is set.
				if (isBackHome)
				{
					Intent intent = new Intent(MyWebViewActivity.this, MainActivity.class);
					startActivity(intent);
				}
			}
		});
		mRefreshImg = (ImageView) findViewById(R.id.webView_refresh_img);
	}

	WebViewClient webViewClient = new WebViewClient()
	{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Recomputed at each page start, so the flag follows the most recently started
			// navigation, including redirects and links to other sites.
			isServerPage = url.startsWith(SERVER_ORIGIN);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Stops the spin started by a refresh tap. onPageFinished also fires after an error,
			// and then the refresh view stays up because mPageErrorCode is non-zero.
			mRefreshImg.clearAnimation();
			if (mPageErrorCode == 0)
			{
				webView.setVisibility(View.VISIBLE);
				findViewById(R.id.webView_refresh).setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{

			// Kept so the onPageFinished that follows this error leaves the page hidden.
			mPageErrorCode = errorCode;
			final String refreshUrl = failingUrl;
			webView.setVisibility(View.GONE);
			findViewById(R.id.webView_refresh).setVisibility(View.VISIBLE);
			// Tapping the refresh view reloads the failed URL with a spinning icon
			findViewById(R.id.webView_refresh).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mPageErrorCode = 0;
					webView.loadUrl(refreshUrl);
					Animation operatingAnim = AnimationUtils.loadAnimation(MyWebViewActivity.this, R.anim.xuan_zhuan);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					mRefreshImg.startAnimation(operatingAnim);
				}
			});
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	/**
	 * AlipayUtils.pay receives this handler, and message 1 carries the raw result string. Status
	 * "9000" shows a toast, starts GetPersonalInfoTask to refresh the stored user info, and
	 * finishes. "8000" only shows a toast and keeps the page open. Any other status shows a
	 * failure toast and finishes. Other message codes are ignored.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// Alipay payment result
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000"))
					{
						Toast.makeText(MyWebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						GetPersonalInfoTask getPersonalInfoTask = new GetPersonalInfoTask(MyWebViewActivity.this);
						getPersonalInfoTask.doGetPersonalInfo();
						finish();
					}
					else
					{
						if (TextUtils.equals(resultStatus, "8000"))
						{
							Toast.makeText(MyWebViewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(MyWebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					break;
			}
		};
	};

	@Override
	@JavascriptInterface
	public void n_packageOpenApp(String packageName, String componentName, String parmName, String parmValue, String errorMsg)
	{
		System.out.println("webActivity:n_packageOpenApp(" + packageName + "," + componentName + "," + parmName + "," + parmValue + "," + errorMsg);
		// isServerPage is written on the UI thread in onPageStarted and read here on the WebView's
		// bridge thread, hence volatile. Calls from other pages return without any intent or
		// toast.
		if (!isServerPage)
			return;
		Intent intent = new Intent();
		try
		{
			// Targets one exact activity by package and class name and passes a single string
			// extra.
			ComponentName component = new ComponentName(packageName, componentName);
			intent.setComponent(component);
			intent.putExtra(parmName, parmValue);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (!TextUtils.isEmpty(errorMsg))
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	@JavascriptInterface
	public void n_IntentOpenApp(String IntentAction, String parmName, String parmValue, String errorMsg)
	{
		System.out.println("webActivity:n_IntentOpenApp(" + IntentAction + "," + parmName + "," + parmValue + "," + errorMsg);
		if (!isServerPage)
			return;
		Intent intent = new Intent();
		try
		{
			intent.setAction(IntentAction);
			// Example: an empty parmName with the value "tel:…" becomes the intent's data URI, a
			// non-empty parmName turns the value into a string extra, and an empty value adds
			// neither.
			if (!TextUtils.isEmpty(parmValue))
			{
				if (TextUtils.isEmpty(parmName))
					intent.setData(Uri.parse(parmValue));
				else
					intent.putExtra(parmName, parmValue);
			}
			startActivity(intent);
		}
		catch (Exception e)
		{
			// Catches any failure, including no activity able to handle the intent. The page's
			// errorMsg is shown only if it supplied one.
			e.printStackTrace();
			if (!TextUtils.isEmpty(errorMsg))
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	@JavascriptInterface
	public void n_ToastShow(String message)
	{
		// A null or empty message is ignored.
		if (!TextUtils.isEmpty(message))
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	@JavascriptInterface
	public void n_goHome()
	{
		// Opens the home screen in a new task without finishing this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	@JavascriptInterface
	public void n_close()
	{
		finish();
	}

	@Override
	@JavascriptInterface
	public void n_alipay(String jsonParm)
	{
		if (!TextUtils.isEmpty(jsonParm))
		{
			// The payment result is posted back to mHandler, which handles message 1.
			AlipayUtils.getInstance().pay(this, jsonParm, mHandler);
		}
	}

	/**
	 * An empty jsonParm shows a parameter-error toast. If WeChat is not installed, a dialog is
	 * shown instead. Otherwise this activity is stored in CurrentUserInfo, and a PayReq is filled
	 * from the JSON keys prepayid, noncestr, timestamp and appsign. The app is registered before
	 * sendReq. A missing key throws JSONException, which gives the same toast, and then no request
	 * is sent.
	 */
	@JavascriptInterface
	public void n_wxpay(String jsonParm)
	{
		try
		{
			if (!TextUtils.isEmpty(jsonParm))
			{
				IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
				PayReq req = new PayReq();
				if (!msgApi.isWXAppInstalled())
				{
					DialogUtil.showNotInstalled(this);
				}
				else
				{
					CurrentUserInfo.getInstance().setActivitieChongZhi(this);
					JSONObject json = new JSONObject(jsonParm);
					req.appId = "YOUR_WX_APP_ID";
					req.partnerId = "YOUR_WX_PARTNER_ID";
					req.prepayId = json.getString("prepayid");
					req.packageValue = "Sign=WXPay";
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.sign = json.getString("appsign");
					msgApi.registerApp("YOUR_WX_APP_ID");
					msgApi.sendReq(req);
				}
			}
			else
			{
				Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			}
		}
		catch (JSONException e)
		{
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}
	}
}
