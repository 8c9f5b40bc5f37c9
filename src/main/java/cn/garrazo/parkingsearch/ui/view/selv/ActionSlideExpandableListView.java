/*
 * A ListView whose rows expand and collapse: the three-argument setAdapter wraps the given adapter
 * in an AbstractSlideExpandableListAdapter that finds each row's toggle and expandable views by
 * the two ids passed in. The expand/collapse listener is handed to that wrapper, so
 * setAdapter(adapter, toggleId, expandableId) must run before setItemExpandCollapseListener.
 */
package cn.garrazo.parkingsearch.ui.view.selv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 行可展开的ListView：点击行内开关view展开/收起该行的可展开view
 */
public class ActionSlideExpandableListView extends ListView {
	/**
	 * Stays null until the three-argument setAdapter runs; the inherited one-argument setAdapter
	 * does not set it.
	 */
	private AbstractSlideExpandableListAdapter mAdapter;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(ListAdapter adapter, final int toggleButtonId, final int expandableViewId) {
		mAdapter = new AbstractSlideExpandableListAdapter(adapter) {
			@Override
			public View getExpandToggleButton(View parent) {
				return parent.findViewById(toggleButtonId);
			}

			@Override
			public View getExpandableView(View parent) {
				return parent.findViewById(expandableViewId);
			}
		};
		super.setAdapter(mAdapter);
	}

	public void setItemExpandCollapseListener(AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener listener) {
		mAdapter.setItemExpandCollapseListener(listener);
	}
}
