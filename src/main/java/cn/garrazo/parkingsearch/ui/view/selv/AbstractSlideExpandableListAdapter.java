/*
 * Wraps a ListAdapter and passes every call through, adding an expand toggle to each row built by
 * getView. Subclasses locate the toggle and the expandable view within a row. openPosition and
 * openView track the single open row, so opening another row first collapses it. Because rows are
 * recycled, getView re-syncs each view's visibility with openPosition, and the listener hears
 * every expand and collapse, including those made while binding.
 */
package cn.garrazo.parkingsearch.ui.view.selv;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 包装一个ListAdapter：点击每行的开关view展开/收起该行的可展开view，同一时间只展开一行。
 */
public abstract class AbstractSlideExpandableListAdapter implements ListAdapter {

	/**
	 * 展开/收起的回调，参数为该行的可展开view和行号
	 */
	public interface OnItemExpandCollapseListener {
		void onExpand(View expandableView, int position);

		void onCollapse(View expandableView, int position);
	}

	private ListAdapter wrapped;
	private OnItemExpandCollapseListener listener;
	/**
	 * -1 means no row is open.
	 */
	private int openPosition = -1;
	/**
	 * Expandable view of the open row while that view is bound to it; cleared when the view is
	 * rebound to another position.
	 */
	private View openView = null;

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/** 行内的开关view */
	public abstract View getExpandToggleButton(View parent);

	/** 行内的可展开view */
	public abstract View getExpandableView(View parent);

	public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		if (view == null) {
			return view;
		}
		final View expandable = getExpandableView(view);
		// 复用的行按当前展开的行号重新设置
		if (position == openPosition) {
			openView = expandable;
			if (expandable.getVisibility() != View.VISIBLE) {
				expand(expandable, position);
			}
		} else if (expandable.getVisibility() == View.VISIBLE) {
			if (openView == expandable) {
				openView = null;
			}
			collapse(expandable, position);
		}
		// A new listener on each bind captures this position and this view.
		getExpandToggleButton(view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expandable.getVisibility() == View.VISIBLE) {
					openPosition = -1;
					openView = null;
					collapse(expandable, position);
				} else {
					// With row 2 open, tapping row 5 collapses row 2 with onCollapse(…, 2), then
					// expands row 5 and makes it openPosition. If row 2's view was rebound,
					// openView is null and only row 5 changes.
					if (openView != null && openView.getVisibility() == View.VISIBLE) {
						collapse(openView, openPosition);
					}
					openPosition = position;
					openView = expandable;
					expand(expandable, position);
				}
			}
		});
		return view;
	}

	private void expand(View expandable, int position) {
		expandable.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onExpand(expandable, position);
		}
	}

	private void collapse(View expandable, int position) {
		expandable.setVisibility(View.GONE);
		if (listener != null) {
			listener.onCollapse(expandable, position);
		}
	}

	/**
	 * The remaining methods delegate unchanged, so counts, ids, view types and observers are those
	 * of the wrapped adapter.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
