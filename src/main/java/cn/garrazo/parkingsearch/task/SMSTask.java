/*
 * Registers a phone number with the server on a worker thread, then counts down while watching the
 * SMS provider for an unread inbox message. smsRegistration starts the thread running run() and
 * registers SmsObserver. The API callbacks in run() only post codes to this Handler, whose
 * handleMessage starts the Timer on ONSTARTED and tears down on ONFAIL or ONCANCEL. The Timer
 * posts ONREFRESH on each tick and ONFAIL once the count is spent, while onChange stops the Timer
 * and hands the message to RefreshCallback.onFinish. release() stops the Timer and drops queued
 * messages, the listener and the observer.
 */
package cn.garrazo.parkingsearch.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import cn.garrazo.parkingsearch.Constant;
import cn.garrazo.parkingsearch.L;
import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.controller.SMSControl;
import cn.garrazo.parkingsearch.net.NCallback;

import java.util.Timer;
import java.util.TimerTask;

public class SMSTask extends AbsTask {

	private static final String TAG = "Parking.SMSTask";

	/**
	 * Tick code posted by the countdown timer; it shares the switch in handleMessage with the
	 * inherited codes, so it must differ from them.
	 */
	private final int ONREFRESH = 0x00000010;

	private static final String SMS_CONTENT_URI = "content://sms";
	private static final String INBOX_CONTENT_URI = "content://sms/inbox";

	/**
	 * Remaining ticks, decremented on the Timer thread and read in handleMessage; countShutDown
	 * puts it back to the full count so a later run starts over.
	 */
	private int mCountTime = Constant.SMS_SEND_COUNTER;

	private String mTel = null;

	private SMSControl mSMSControl = null;

	private RefreshCallback mRefreshCallback = null;

	public SMSTask(Context context, SMSControl smsControl) {
		super(context);
		mSMSControl = smsControl;
	}

	/**
	 * @param mRefreshCallback
	 *            the mRefreshCallback to set
	 */
	public void addRefreshListener(RefreshCallback mRefreshCallback) {
		this.mRefreshCallback = mRefreshCallback;
	}

	public void removeRefreshListener() {
		this.mRefreshCallback = null;
	}

	/**
	 * 删除短信监听
	 */
	public void removeContentObserver() {
		if (mContentResolver != null && mObserver != null)
			mContentResolver.unregisterContentObserver(mObserver);
	}

	/**
	 * 注册手机短信通知
	 * 
	 * @param teleNumber
	 */
	public void smsRegistration(String teleNumber) {
		// The number is stored before the thread starts, so run() on the new thread sees it.
		mTel = teleNumber;
		new Thread(this).start();
		mSMSControl.setRunning(true);

		mContentResolver = mWeakContext.get().getContentResolver();
		mObserver = new SmsObserver();
		// 注册短信变化监听
		mContentResolver.registerContentObserver(Uri.parse(SMS_CONTENT_URI),
				true, mObserver);
	}

	@Override
	public void run() {
		// Each API callback only posts a message code, so all UI and listener work happens in
		// handleMessage on this handler's thread rather than on the worker thread.
		mAPI.smsRegist(mTel, new NCallback() {

			@Override
			public void onStart() {
				if (getWeakContext() != null)
					sendEmptyMessage(ONSTARTED);
			}

			@Override
			public void onFailure(Exception e) {
				if (getWeakContext() != null)
					sendEmptyMessage(ONFAIL);
			}

			@Override
			public void onComplete(Object data) {
				if (getWeakContext() != null)
					sendEmptyMessage(ONCOMPLETE);
			}

			@Override
			public void onCancel() {
				if (getWeakContext() != null)
					sendEmptyMessage(ONCANCEL);
			}
		});

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Message codes: ONSTARTED request started, ONCOMPLETE completed, ONFAIL failed or countdown
		// ran out, ONCANCEL cancelled, ONREFRESH once per countdown tick.
		switch (msg.what) {
		case ONSTARTED:
			startCountDown();

			mRefreshCallback.onStart();
			break;
		case ONCOMPLETE:
			L.i(TAG, "sms request compelete");

			break;
		case ONFAIL:
			// Teardown runs in this order: stop the ticks, stop watching SMS, clear the running
			// state, tell the listener there is no message, then let the controller drop this
			// task.
			countShutDown();
			removeContentObserver();
			mSMSControl.setRunning(false);
			
			mRefreshCallback.onFinish(null);
			mSMSControl.removeSMSTask(this);

			Toast.makeText(
					getWeakContext(),
					getWeakContext().getString(R.string.register_failure_sms),
					Toast.LENGTH_SHORT).show();
			break;
		case ONCANCEL:
			removeContentObserver();
			mSMSControl.setRunning(false);

			mSMSControl.removeSMSTask(this);
			break;
		case ONREFRESH:
			mRefreshCallback.onRunning(String.valueOf(mCountTime));
			break;
		}
	}

	/**
	 * 开始计时
	 */
	private void startCountDown() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The first tick comes after 100 ms, then one per second. From 60 the UI sees 59
				// down to 0, and the tick after that sends ONFAIL, about 61 seconds in all.
				if (mCountTime > 0) {
					mCountTime--;
					sendEmptyMessage(ONREFRESH);
				} else {
					sendEmptyMessage(ONFAIL);
				}
			}
		};
		mTimer.schedule(mTimerTask, 100, 1000);
	}

	/**
	 * 停止计时
	 */
	private void countShutDown() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			// purge then cancel discards the cancelled task and ends the Timer thread; the null
			// checks make repeat calls from ONFAIL, onChange and release harmless.
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		mCountTime = Constant.SMS_SEND_COUNTER;
	}

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	public class SMSInfo {
		public String id;
		public String smsBody;
		public String smsAddress;
	}

	public interface RefreshCallback {
		void onRunning(String countTime);

		void onStart();

		void onFinish(SMSInfo smsinfo);
	}

	private SmsObserver mObserver = null;
	private ContentResolver mContentResolver = null;

	public class SmsObserver extends ContentObserver {

		public SmsObserver() {
			super(SMSTask.this);
		}

		@Override
		public void onChange(boolean selfChange) {
			Cursor mCursor = null;
			try {
				// Only unread inbox rows are read, newest first, and just the first row is used;
				// any unread message counts, whatever its sender.
				mCursor = mContentResolver.query(Uri.parse(INBOX_CONTENT_URI),
						new String[] { "_id", "address", "read", "body",
								"thread_id" }, "read=?", new String[] { "0" },
						"date desc");// 按时间顺序排序短信数据库
				if (mCursor != null && mCursor.moveToNext()) {
					SMSInfo mInfo = new SMSInfo();
					int _idx = mCursor.getColumnIndex("_id");
					// getColumnIndex gives -1 for a missing column, which leaves that field null.
					if (_idx != -1) {
						mInfo.id = mCursor.getString(_idx);
					}

					_idx = mCursor.getColumnIndex("address");
					if (_idx != -1) {
						mInfo.smsAddress = mCursor.getString(_idx);
					}

					_idx = mCursor.getColumnIndex("body");
					if (_idx != -1) {
						mInfo.smsBody = mCursor.getString(_idx);
					}

					// Stopping the countdown before reporting keeps a timeout ONFAIL from following a
					// received message. The observer stays registered.
					countShutDown();
					mRefreshCallback.onFinish(mInfo);
				}

			} catch (Exception e) {
				// Query or read errors are printed and swallowed; the finally block still closes
				// the cursor.
				e.printStackTrace();
			} finally {
				if (mCursor != null)
					mCursor.close();
			}

		}

	}

	public void release() {
		countShutDown();
		
		// Pending ticks or a queued failure are dropped so none reach the listener after it is
		// cleared.
		removeMessages(ONSTARTED);
		removeMessages(ONCOMPLETE);
		removeMessages(ONFAIL);
		removeMessages(ONCANCEL);
		removeMessages(ONREFRESH);

		removeRefreshListener();
		removeContentObserver();

		mWeakContext = null;
	}
}
