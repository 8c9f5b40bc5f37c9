/*
 * Slides a left menu panel in and out by stepping its negative left margin, while the content
 * panel is fixed at display width. init must run first: it sizes the menu as display width minus a
 * 50dp padding, wires the button and places the menu. Each open or close starts an AsyncTask that
 * moves the margin 50 px every 20 ms off the UI thread and applies each step through
 * publishProgress.
 */
package cn.garrazo.parkingsearch.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * 侧滑栏
 */
public class SlidingMenu {

	private LinearLayout leftMenu;// 左菜单
	private LinearLayout content;// 内容
	private LinearLayout.LayoutParams leftMenuParams, contentParams;// 左菜单、内容的布局参数
	private ImageButton leftBtn;// 侧滑栏按钮
	private MainMenuPopListener listener;
	private Context context;

	private boolean mIsShow = false;
	/**
	 * Static, so every instance shares the value that the latest init computed.
	 */
	private static int menuPadding = 120;
	private int disPlayWidth;// 宽度
	private static final int speed = 50;// 速率

	/**
	 * Flips as soon as an animation is requested, while mIsShow changes only through showMenu.
	 */
	public boolean isMenu = false;// 菜单是否显示

	public SlidingMenu(Context context, LinearLayout leftMenu,
			LinearLayout content, ImageButton leftBtn, int disPlayWidth,
			MainMenuPopListener listener) {
		this.leftMenu = leftMenu;
		this.content = content;
		this.disPlayWidth = disPlayWidth;
		this.leftBtn = leftBtn;
		this.listener = listener;
		this.context = context;
	}

	public void init() {

		Resources resources = context.getResources();
		float scale = resources.getDisplayMetrics().density;
		// Example: density 3 gives 150 px, so on a 1080 px display the menu is 930 px wide and
		// hidden at margin -930.
		menuPadding = (int) (50 * scale);
		// 点击侧滑按钮事件
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isMenu)
					closeMenuTask();
				else {
					if (listener != null) {
						listener.onMainMenuClick();
					}
					showMenuTask();
				}
			}
		});
		leftMenuParams = (LinearLayout.LayoutParams) leftMenu.getLayoutParams();
		contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
		leftMenuParams.width = (disPlayWidth - menuPadding);
		contentParams.width = (disPlayWidth);
		showMenu(mIsShow);
	}

	public void showMenu(boolean isShow) {
		if (isShow) {
			mIsShow = true;
			leftMenuParams.leftMargin = 0;
		} else {
			mIsShow = false;
			leftMenuParams.leftMargin = (0 - leftMenuParams.width);
		}
		leftMenu.setLayoutParams(leftMenuParams);
	}

	public void closeMenuTask() {
		isMenu = false;
		new showMenuAsyncTask().execute(-speed);
	}

	public void showMenuTask() {
		isMenu = true;
		new showMenuAsyncTask().execute(speed);
	}

	class showMenuAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = leftMenuParams.leftMargin;
			// Remainder of the display width over the step; opening stops once the margin reaches
			// -res or beyond.
			int res = (Math.abs(disPlayWidth) % Math.abs(speed));
			while (true) {
				result = result + params[0];

				if ((params[0] > 0) && (result >= (0 - res)))
					break;
				if ((params[0] < 0) && result <= -leftMenuParams.width)
					break;

				// Opening from -930: margins -880, -830 ... -130, then -80 is clamped to -50, and
				// the next step reaches 0 and stops. Closing from 0: -50 ... -850, then -900 is
				// clamped to -880, and the next step reaches -930 and stops.
				if ((params[0] > 0) && (params[0] + result) >= -speed)
					result = -speed;
				if ((params[0] < 0)
						&& (params[0] + result) <= -leftMenuParams.width)
					result = (-leftMenuParams.width + speed);

				publishProgress(result);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}// 睡眠20毫秒
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			leftMenuParams.leftMargin = (values[0]);
			leftMenu.setLayoutParams(leftMenuParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			leftMenuParams.leftMargin = (result);
			leftMenu.setLayoutParams(leftMenuParams);
		}

	}

}
