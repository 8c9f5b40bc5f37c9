/*
 * Downloads an upgrade APK described by an UpgradeTask.UpgradeInfo extra to external storage,
 * showing progress in a notification, and after an MD5 match replaces it with a notification that
 * opens the package installer. onStartCommand prepares the file paths and notification, then
 * starts UpgradeThread, which calls download and MD5check and posts DOWNLOAD_COMPLETE or
 * DOWNLOAD_FAIL to upgradeHandler. The handler stops the service after every message. onDestroy
 * nulls upgradeThead, which the download loop checks to stop reading.
 */
package cn.garrazo.parkingsearch.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.task.UpgradeTask;
import cn.garrazo.parkingsearch.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeService extends Service {
	private String upgradeUrl = null;
	private String serverMD5 = null; // 服务器保存的MD5串
	/**
	 * Set only when external storage is mounted; if left null, the thread's run throws on
	 * upgradeDir and the catch posts DOWNLOAD_FAIL.
	 */
	private File upgradeDir = null;//存放apk的目录
	private File upgradeFile = null;

	/**
	 * Besides holding the worker, its nullness is the stop signal read by the download loop.
	 */
	private UpgradeThread upgradeThead = null;
	private NotificationManager upgradeNotificationManager = null;
	private Notification upgradeNotification = null;
	private PendingIntent upgradePendingIntent = null;
	
	private static final int DOWNLOAD_COMPLETE = 1;	//下载完成
	private static final int DOWNLOAD_FAIL = 2;	//下载失败
	
	/**
	 * Created with the no-argument constructor during service construction, so messages are
	 * handled on the looper of the thread that created the service.
	 */
	private Handler upgradeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case DOWNLOAD_COMPLETE:
	                // The file is hashed again here before the install notification is shown; on a
	                // mismatch only stopSelf runs.
	                if(MD5check()) {
	                    Uri uri = Uri.fromFile(upgradeFile);
	                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
	                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
	                    // Request code 0 and no flags; the intent views the downloaded file with
	                    // the APK MIME type so tapping hands it to the installer.
	                    upgradePendingIntent = PendingIntent.getActivity(UpgradeService.this, 0, installIntent, 0);
	                    //更新通知栏
	                    upgradeNotification.defaults = Notification.DEFAULT_SOUND;
	                    upgradeNotification = new Notification.Builder(UpgradeService.this).setSmallIcon(R.drawable.icon).setDefaults(upgradeNotification.defaults).setContentTitle("奇趴停车").setContentText("下载完成,点击安装。").setContentIntent(upgradePendingIntent).build();
	                    upgradeNotificationManager.notify(0, upgradeNotification);
	                }
	    			// The service stops in every case, while the posted notification stays
	    			// visible.
	    			UpgradeService.this.stopSelf();
                	break;
                case DOWNLOAD_FAIL:
        			UpgradeService.this.stopSelf();
                	break;
                default:
        			UpgradeService.this.stopSelf();
                	break;
            }
        }
    };
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart with a null intent, or a missing extra, leaves upgradeInfo null so no download
		// starts.
		UpgradeTask.UpgradeInfo upgradeInfo = intent == null ? null : (UpgradeTask.UpgradeInfo) intent.getSerializableExtra("upgradeInfo");   
        if(upgradeInfo != null) {   
            this.upgradeUrl = upgradeInfo.getUrl();
            this.serverMD5 = upgradeInfo.getMd5();
            
			if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				this.upgradeDir = new File(Environment.getExternalStorageDirectory(), "papa");
				this.upgradeFile = new File(upgradeDir.getPath(), getResources().getString(R.string.app_name) + ".apk");
			}
            // 创建通知
            this.upgradeNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // 设置通知的图标
            upgradeNotification =  new Notification();
            upgradeNotification.icon = R.drawable.icon;
            upgradeNotification.tickerText = "奇趴停车-开始下载";
            // upgradePendingIntent is still null here unless an earlier completion in this
            // instance set it, so tapping the progress notification opens nothing.
            upgradeNotification = new Notification.Builder(this).setSmallIcon(upgradeNotification.icon).setTicker(upgradeNotification.tickerText).setContentTitle("奇趴停车").setContentText("0%").setContentIntent(upgradePendingIntent).build();
            upgradeNotificationManager.notify(0, upgradeNotification);
            
            upgradeThead = new UpgradeThread("UpgradeThread");
        	upgradeThead.setRunning(true);
        	upgradeThead.start();
        }
		// Uses the Service default return value for the restart policy.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nulling the reference ends the read loop after its current chunk; run then still
		// verifies whatever bytes were written.
		if (upgradeThead != null) {
			upgradeThead.setRunning(false);
			upgradeThead = null;
		}
	}
	
	class UpgradeThread extends Thread {
		private boolean isRunning = false;	//线程运行的标志
		
		public UpgradeThread(String threadName) {
			super(threadName);
		}
		public boolean isRunning() {
			return isRunning;
		}
		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		@Override
		public void run() {
			// The flag is checked once when the thread starts, not during the download.
			if (isRunning) {
				try {
					if (!upgradeDir.exists())
						upgradeDir.mkdirs();
					if (!upgradeFile.exists())
						upgradeFile.createNewFile();
					long downloadSize = download();
					// Completion requires at least one byte written and a case-insensitive MD5
					// match with the server value.
					if (downloadSize > 0 && MD5check()) {
                		Message msg = upgradeHandler.obtainMessage(DOWNLOAD_COMPLETE);
                		upgradeHandler.sendMessage(msg);
					} else {
						upgradeHandler.sendMessage(upgradeHandler.obtainMessage(DOWNLOAD_FAIL));
					}
				} catch (Exception e) {
					e.printStackTrace();
                    Message msg = upgradeHandler.obtainMessage(DOWNLOAD_FAIL);
                    upgradeHandler.sendMessage(msg);
				}
			}
		}
	}
	
	public long download() throws Exception {
		URL url;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		long totalSize = 0;
		int downloadCount = 0;
		try {
			url = new URL(upgradeUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent","PacificHttpClient");
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			int updateTotalSize = httpConnection.getContentLength();
			// Only 404 is rejected explicitly; getInputStream throws for other error statuses,
			// which run's catch turns into DOWNLOAD_FAIL.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("request exception 404!");
			}
			is = httpConnection.getInputStream();
			// Opened with append false, so any earlier partial file is truncated.
			fos = new FileOutputStream(upgradeFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while (upgradeThead != null && (readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加5才通知一次
				if (updateTotalSize > 0 && (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 5 >= downloadCount)) {
					downloadCount += 5;

					//更新通知栏
					upgradeNotification.setLatestEventInfo(this, "奇趴停车-正在下载", (int) (totalSize * 100 / updateTotalSize) + "%", upgradePendingIntent);
					upgradeNotificationManager.notify(0, upgradeNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Returns the bytes written, which can be less than the content length when the loop was
		// stopped early.
		return totalSize;
	}
	
	public boolean MD5check() {
		String md5 = MD5Util.getInstance().getMD5(upgradeFile);
		// A null server hash always fails; otherwise hex case is ignored.
		if (serverMD5 == null || !serverMD5.equalsIgnoreCase(md5)) {
			return false ;
		}
		return true;
	}
}
