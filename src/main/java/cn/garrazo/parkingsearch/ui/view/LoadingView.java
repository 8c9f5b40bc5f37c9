/*
 * Shows a centered, non-focusable loading animation as its own application-level window over the
 * current screen. The constructor inflates the view and builds the window parameters once. show()
 * attaches the view to the WindowManager and starts the frame animation, dismiss() stops it and
 * detaches the view, and mIsShowing records which of the two ran last.
 */
package cn.garrazo.parkingsearch.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.garrazo.parkingsearch.R;

/**
 * 加载提示视图
 */
public class LoadingView {

	private WindowManager mWindowManager = null;
	private View mView = null;
	private ImageView mImageView = null;
	private WindowManager.LayoutParams mParams = null;
	private boolean mIsShowing = false;

	public LoadingView(Context context) {
		init(context);
	}

	/**
	 * 初始化全局变量
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mView = LayoutInflater.from(context).inflate(R.layout.view_loading,
				null);
		mImageView = (ImageView) mView.findViewById(R.id.animationIV);
		mImageView.setImageResource(R.drawable.animation1);
		mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
		mParams.gravity = Gravity.CENTER;
	}

	/**
	 * 显示数据加载对话框
	 */
	public void show() {
		// A view can be attached only once at a time, so check isShowing() before calling show()
		// again; dismiss() likewise expects the view to be attached.
		mWindowManager.addView(mView, mParams);
		startAnimation();
		mIsShowing = true;
	}

	/**
	 * 取消数据加载对话框
	 */
	public void dismiss() {
		stopAnimation();
		mWindowManager.removeView(mView);
		mIsShowing = false;
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * 开始动画
	 */
	private void startAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable) mImageView
				.getDrawable();
		animationDrawable.start();
	}

	/**
	 * 停止动画
	 */
	private void stopAnimation() {
		AnimationDrawable animationDrawable = (AnimationDrawable) mImageView
				.getDrawable();
		animationDrawable.stop();
	}
}
