/*
 * Asks the server for upgrade information on a worker thread and, when the returned version
 * differs from the current one, shows a dialog offering the upgrade. upgrade() stores the version
 * and check type and starts run(), whose callback parses the JSON reply into UpgradeInfo and posts
 * ONCOMPLETE. A cancelled request posts ONCANCEL, which dismisses the dialog. The OK button passes
 * UpgradeInfo to UpgradeService, and finish() blocks any later dialog and clears the queue.
 */
package cn.garrazo.parkingsearch.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.service.UpgradeService;

import com.baidu.navisdk.util.common.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class UpgradeTask extends AbsTask implements View.OnClickListener {

	public static final int TYPE_AUTO = 1;
	public static final int TYPE_HAND = 2;

	/**
	 * Codes the worker thread posts to handleMessage; ONCOMPLETE is sent only when a differing
	 * version was found.
	 */
	private final int ONCOMPLETE = 0x00000002;
	private final int ONCANCEL = 0x00000008;

	private String version = null;
	private int type = 0;

	private AlertDialog upgradeDialog = null;
	private UpgradeInfo upgradeInfo = null;

	/**
	 * Set by finish() and checked before the dialog is shown, because a check still running on the
	 * worker thread can post ONCOMPLETE after finish() has cleared the queue.
	 */
	private boolean isFinish = false;

	public UpgradeTask(Context context) {
		super(context);
	}

	/**
	 * 
	 * @param version
	 * @param type
	 *            1：自动检查升级；2：手动检查升级
	 */
	public void upgrade(String version, int type) {
		this.version = version;
		this.type = type;
		new Thread(this).start();
	}

	@Override
	public void run() {
		mAPI.upgrade(version, type, new NCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Exception e) {
			}

			@Override
			public void onComplete(Object data) {
				Gson gson = new Gson();
				// upgradeInfo is written here on the worker thread and read in handleMessage and
				// onClick after the message hand-off.
				upgradeInfo = gson.fromJson(data.toString(),
						new TypeToken<UpgradeInfo>() {
						}.getType());

				// 有更新可用
				if (!StringUtils.isEmpty(version)
						&& !StringUtils.isEmpty(upgradeInfo.getNewversion())
						&& !version.equals(upgradeInfo.getNewversion())) {
					// The strings are compared for equality only: version "1.2" and newversion
					// "1.3" differ, and so would "1.3" and "1.2"; an empty value on either side
					// posts nothing.
					Message msg = UpgradeTask.this.obtainMessage(ONCOMPLETE);
					UpgradeTask.this.sendMessage(msg);
				}
			}

			@Override
			public void onCancel() {
				Message msg = UpgradeTask.this.obtainMessage(ONCANCEL);
				UpgradeTask.this.sendMessage(msg);
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ONCOMPLETE:
			if (isFinish)
				return;

			// The dialog is built once and reused, so a later ONCOMPLETE shows the same view with
			// the first description.
			if (upgradeDialog == null) {
				View displayView = LayoutInflater.from(mWeakContext.get()).inflate(R.layout.upgrade_dialog,
						null);
				displayView.findViewById(R.id.upgrade_ok_btn)
						.setOnClickListener(this);

				TextView txt = (TextView) displayView
						.findViewById(R.id.upgrade_content);
				txt.setText(upgradeInfo.getDes());

				displayView.findViewById(R.id.upgrade_cancel_btn)
						.setOnClickListener(this);

				upgradeDialog = new AlertDialog.Builder(mWeakContext.get())
						.setView(displayView).create();
			}
			if (upgradeDialog != null) {
				if (!upgradeDialog.isShowing())
					upgradeDialog.show();
			}

			break;
		case ONCANCEL:
			if (upgradeDialog != null && upgradeDialog.isShowing()) {
				upgradeDialog.dismiss();
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgrade_ok_btn:// 确定
			// Without a download URL the OK button does nothing and the dialog stays open.
			if (upgradeInfo != null
					&& !TextUtils.isEmpty(upgradeInfo.getUrl())) {
				Intent intent = new Intent(getWeakContext(),
						UpgradeService.class);
				// UpgradeInfo is Serializable, so the whole parsed reply travels to UpgradeService
				// in this extra.
				intent.putExtra("upgradeInfo", upgradeInfo);
				getWeakContext().startService(intent);

				if (upgradeDialog != null) {
					upgradeDialog.dismiss();
				}
			}

			break;
		case R.id.upgrade_cancel_btn:// 取消，不升级

			if (upgradeDialog != null) {
				upgradeDialog.dismiss();
			}

			break;
		}
	}

	/**
	 * 释放时调用
	 */
	public void finish() {
		// Dismisses a showing dialog, then drops the reference and pending messages.
		isFinish = true;
		if (upgradeDialog != null && upgradeDialog.isShowing())
			upgradeDialog.dismiss();
		upgradeDialog = null;

		removeMessages(ONCOMPLETE);
		removeMessages(ONCANCEL);
	}

	/**
	 * Gson fills these fields by name from the reply JSON, so the field names must match its keys.
	 */
	public static class UpgradeInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int errcode = 0;// 返回码
		private String errmsg = null;// 错误提示信息
		private String newversion = null;// 新版本号
		private String url = null;// 下载地址
		private String md5 = null;// MD5:升级包（apk文件）标识符
		private String des = null;// 升级描述

		/**
		 * @return the errcode
		 */
		public int getErrcode() {
			return errcode;
		}

		/**
		 * @param errcode
		 *            the errcode to set
		 */
		public void setErrcode(int errcode) {
			this.errcode = errcode;
		}

		/**
		 * @return the errmsg
		 */
		public String getErrmsg() {
			return errmsg;
		}

		/**
		 * @param errmsg
		 *            the errmsg to set
		 */
		public void setErrmsg(String errmsg) {
			this.errmsg = errmsg;
		}

		/**
		 * @return the newversion
		 */
		public String getNewversion() {
			return newversion;
		}

		/**
		 * @param newversion
		 *            the newversion to set
		 */
		public void setNewversion(String newversion) {
			this.newversion = newversion;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @param url
		 *            the url to set
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * @return the md5
		 */
		public String getMd5() {
			return md5;
		}

		/**
		 * @param md5
		 *            the md5 to set
		 */
		public void setMd5(String md5) {
			this.md5 = md5;
		}

		/**
		 * @return the des
		 */
		public String getDes() {
			return des;
		}

		/**
		 * @param des
		 *            the des to set
		 */
		public void setDes(String des) {
			this.des = des;
		}

	}

}
