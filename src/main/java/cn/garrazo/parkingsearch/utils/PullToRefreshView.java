/*
 * A vertical LinearLayout that adds a hidden header above its children and lets the user drag it
 * into view while the first AdapterView child is scrolled to its top. onInterceptTouchEvent takes
 * over a downward drag past the touch slop, and onTouchEvent moves the header by its top margin.
 * Releasing with the header fully shown starts a refresh and calls the listener. The caller ends
 * it with onHeaderRefreshComplete; until then touches are swallowed.
 */
package cn.garrazo.parkingsearch.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.garrazo.parkingsearch.R;

/**
 * 下拉刷新：包在列表外的竖直LinearLayout，顶部是隐藏的刷新头，
 * 列表在顶部时下拉超过刷新头高度即刷新
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private View mHeaderView;
	private View mHeaderImage;
	private View mHeaderProgress;
	/**
	 * Measured once in init; the header's top margin ranges from minus this (hidden) to 0 (fully
	 * shown).
	 */
	private int mHeaderViewHeight;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private int mTouchSlop;
	/**
	 * Raw Y of the previous event; each MOVE measures its step from here and then overwrites it.
	 */
	private int mLastY;
	private boolean mRefreshing = false;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(getContext()).inflate(
				R.layout.refresh_header, this, false);
		mHeaderImage = mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				mHeaderViewHeight);
		// A negative top margin of the header's own height starts it just above the visible area.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added; if several are AdapterViews, the last one found
		// is kept.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/**
	 * 刷新结束，隐藏刷新头
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	private boolean isListAtTop() {
		// No list, or an empty one, counts as at the top, so a pull can start.
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		// The first item must be shown with its top edge not above the top padding, so a list
		// scrolled part way is not at the top.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true sends the rest of the gesture to onTouchEvent instead of the list.
			if (!mRefreshing && y - mLastY > mTouchSlop && isListAtTop()) {
				mLastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While refreshing every event is consumed and ignored, so the header stays put.
		if (mRefreshing) {
			return true;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动距离减半，刷新头最多完全露出
			int margin = getHeaderTopMargin() + (y - mLastY) / 2;
			mLastY = y;
			// Example: header 100px at margin -100, finger moves 60px down: -100 + 30 = -70; a
			// 300px move gives 50, clamped to 0.
			setHeaderTopMargin(Math.max(-mHeaderViewHeight, Math.min(0, margin)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a fully shown header triggers a refresh; any shorter pull snaps back hidden.
			if (getHeaderTopMargin() >= 0) {
				mRefreshing = true;
				mHeaderImage.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		return true;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
