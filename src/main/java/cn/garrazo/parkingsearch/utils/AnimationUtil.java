/*
 * Closes an activity with the zoom enter/exit transition, set right after finish() so it applies
 * to this close.
 */
package cn.garrazo.parkingsearch.utils;

import android.app.Activity;

import cn.garrazo.parkingsearch.R;

/**
 * 页面切换动画
 */
public class AnimationUtil {

	public static void finishActivityAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
