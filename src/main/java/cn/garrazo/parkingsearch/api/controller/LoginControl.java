/*
 * Starts login tasks and tracks them in a synchronized list, so each task can be removed on its
 * own or all can be released together. A new login starts only while the running flag is false,
 * and within this class that flag changes only through setRunning and release. After release the
 * context is null, so setContext must be called again before the next login.
 */
package cn.garrazo.parkingsearch.api.controller;

import android.content.Context;

import cn.garrazo.parkingsearch.task.LoginTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户登录
 *
 */

public class LoginControl {
	
	private Context mContext = null;
	private boolean mIsRunning = false;
	
	private List<LoginTask> mTaskList = null;
	
	public LoginControl() {
		
		mTaskList = Collections.synchronizedList(new ArrayList<LoginTask>());
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public void setRunning(boolean running) {
		mIsRunning = running;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}
	
	/**
	 * 执行登录
	 * 
	 * @param userName 手机号
	 * @param userPass 密码
	 */
	public void login(String userName, String userPass, boolean isSaveUserInfo) {
		if(!mIsRunning) {
			// Each task receives the current context and this controller.
			LoginTask task = new LoginTask(mContext, this);
			task.userLogin(userName, userPass, isSaveUserInfo);
			mTaskList.add(task);
		}
	}
	
	/**
	 * 移除登录任务
	 */
	public void removeLoginTask(LoginTask task) {
		mTaskList.remove(task);
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		mIsRunning = false;
		if(mTaskList != null) {
			for(LoginTask task : mTaskList) {
				if(task != null) {
					task.release();
				}
			}
			
			mTaskList.clear();
		}
		mContext = null;
	}
}
