/*
 * Builds the app's dialogs: a spinner progress dialog cached in static fields and reused for the
 * same context, and two tip dialogs on the no-network layout that only their close button
 * dismisses. Both tip dialogs go through showDialogView, which removes the title, blocks back-key
 * and outside-touch cancellation and shows them.
 */
package cn.garrazo.parkingsearch.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;

/**
 * 对话框
 */
public class DialogUtil {
	
	/**
	 * The last dialog handed out and the context it was built for; together they decide whether
	 * the next call reuses it.
	 */
	private static ProgressDialog m_pDialog = null;
	private static Context mContext =null;
	/**
	 * 获取一个ProgressDialog，同一context下复用
	 * @param context
	 * @param msg
	 * @param cancelable  
	 * @return ProgressDialog
	 */
	public static ProgressDialog createSpinnerProgressDialog(Context context, String msg, boolean cancelable) {
		// A repeat call with the same context returns the cached dialog as it is, so a different
		// msg or cancelable is ignored; a new context replaces the cache.
		if (m_pDialog != null && context.equals(mContext))
			return m_pDialog;
		mContext = context;
		m_pDialog = new ProgressDialog(context);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setIndeterminate(false);
		// A null or empty message falls back to the default prompt.
		String str = TextUtils.isEmpty(msg) ? "请稍等。。。" : msg;
		m_pDialog.setMessage(str);
		m_pDialog.setCancelable(cancelable);
		return m_pDialog;
	}
	
 	public static void showNetNotConnected(Context context){
		final Dialog mCustomDialog = new Dialog(context);
		 
		LayoutInflater inflater = LayoutInflater.from(context);
		View tipsView = inflater.inflate(R.layout.dialog_no_network, null);
		tipsView.findViewById(R.id.dialogNoNetwork_tipClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mCustomDialog && mCustomDialog.isShowing())
					mCustomDialog.dismiss();
			}
		});
		showDialogView(mCustomDialog,tipsView);
	}
	
	public static void showNotInstalled(final Context context) {
		final Dialog mCustomDialog = new Dialog(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The no-network layout is reused; its title and content text are overwritten below.
		View tipsView = inflater.inflate(R.layout.dialog_no_network, null);
		((TextView)tipsView.findViewById(R.id.dialogNoNetwork_txtTitle2)).setText("微信未安装");
		((TextView)tipsView.findViewById(R.id.dialogNoNetwork_txtContent)).setText("请安装微信后重试");
		tipsView.findViewById(R.id.dialogNoNetwork_tipClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mCustomDialog && mCustomDialog.isShowing()){
					mCustomDialog.dismiss();
					// Closing this tip also finishes the host screen when the context is an
					// Activity.
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
			}
		});
		showDialogView(mCustomDialog,tipsView);
	}
	
	private static void showDialogView(Dialog mCustomDialog,View tipsView){
		// requestWindowFeature must run before setContentView, or the platform throws once content
		// has been set.
		mCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCustomDialog.setContentView(tipsView);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.setCancelable(false);
		mCustomDialog.show();
	}
}
