/*
 * Reuses all of HistoryFragment's behaviour (the tips callback, row expand/collapse styling and
 * the clear dialog) but inflates its own layout and binds a FavorateAdapter to the
 * slide-expandable list.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.ui.model.FavorateAdapter;
import cn.garrazo.parkingsearch.ui.view.selv.ActionSlideExpandableListView;

public class FavorateFragment extends HistoryFragment {
    private FavorateAdapter mFavorateAdapter = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // super.onAttach runs first so the OnTipsListener cast and base setup are done before this
        // adapter exists.
        mFavorateAdapter = new FavorateAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorate_personal_parking, container, false);

        mListView = (ActionSlideExpandableListView) v.findViewById(R.id.list_favorate);
        // The same toggle and expandable view ids as the history list, so the inherited
        // onExpand/onCollapse find the same child views.
        mListView.setAdapter(mFavorateAdapter, R.id.item_txt_top, R.id.expand_view_favorate);
        mListView.setItemExpandCollapseListener(this);
        mOnTipsListener.tipsShow(getString(R.string.favorate_tips));

        return v;
    }
}
