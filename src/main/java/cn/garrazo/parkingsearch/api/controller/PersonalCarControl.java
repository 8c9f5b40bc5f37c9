/*
 * Starts plate-number requests (list, add, delete) as PersonalCarTask objects and keeps them in a
 * synchronized list so release can stop them all. Each request method does nothing while the
 * running flag is set. That flag changes only through setRunning and release. setContext must come
 * first, since each task is built with the stored context.
 */
package cn.garrazo.parkingsearch.api.controller;

import android.content.Context;

import cn.garrazo.parkingsearch.api.bean.Car;
import cn.garrazo.parkingsearch.task.PersonalCarTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户车牌：列表、增加、删除
 *
 */

public class PersonalCarControl {

	private Context mContext = null;
	private boolean mIsRunning = false;

	private List<PersonalCarTask> mTaskList = null;

	public PersonalCarControl() {

		mTaskList = Collections.synchronizedList(new ArrayList<PersonalCarTask>());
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
	 * 获取车牌列表
	 *
	 * @param userId 手机号
	 */
	public void plateNumList(String userId, PersonalCarTask.RefreshCarListListener listener) {
		// A call made while running is dropped silently, and the listener is not handed to any
		// task.
		if (!mIsRunning) {
			PersonalCarTask task = new PersonalCarTask(mContext, this);
			task.requestPlateNumList(userId, listener);
			mTaskList.add(task);
		}
	}

	/**
	 * 增加车牌
	 */
	public void plateNumAdd(Car car, PersonalCarTask.RefreshCarListListener listener) {
		if (!mIsRunning) {
			PersonalCarTask task = new PersonalCarTask(mContext, this);
			task.plateNumAdd(car, listener);
			mTaskList.add(task);
		}
	}

	/**
	 * 删除车牌
	 */
	public void plateNumDel(Car car, PersonalCarTask.RefreshCarListListener listener) {
		if (!mIsRunning) {
			PersonalCarTask task = new PersonalCarTask(mContext, this);
			task.plateNumDel(car, listener);
			mTaskList.add(task);
		}
	}

	/**
	 * 移除任务
	 */
	public void removePersonalCarTask(PersonalCarTask task) {
		// Without this call, a finished task stays in the list until release.
		mTaskList.remove(task);
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Clears the flag and the context, so setContext is needed again before the controller is
		// reused.
		mIsRunning = false;
		if (mTaskList != null) {
			for (PersonalCarTask task : mTaskList) {
				if (task != null) {
					task.release();
				}
			}

			mTaskList.clear();
		}
		mContext = null;
	}
}
