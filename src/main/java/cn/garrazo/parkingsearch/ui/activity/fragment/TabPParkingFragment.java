/*
 * Two-tab header: clicking a tab reports its index (1 or 2) to the host's OnTabSelectedListener
 * and then moves the indicator and text colour to that tab. setTabClickable lets the host switch
 * off tab clicks.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;

public class TabPParkingFragment extends Fragment implements View.OnClickListener {
    private TextView mTab1;
    private TextView mTab2;

    private ImageView mStatusTab1;
    private ImageView mStatusTab2;

    private OnTabSelectedListener mOnTabSelectedListener = null;

    private boolean mTabClickable = true;

    public void onAttach(Activity activity) {
        // The host activity must implement OnTabSelectedListener; otherwise the cast throws
        // ClassCastException before super.onAttach runs.
        mOnTabSelectedListener = (OnTabSelectedListener) activity;
        if (null == mOnTabSelectedListener) {
            throw new RuntimeException("OnTabSelectedListener Is Null!");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_personal_parking, container, false);

        mTab1 = (TextView) v.findViewById(R.id.action_favorate_personal_parking);
        mTab2 = (TextView) v.findViewById(R.id.action_history_personal_parking);

        mStatusTab1 = (ImageView) v.findViewById(R.id.status_index_tab1);
        mStatusTab2 = (ImageView) v.findViewById(R.id.status_index_tab2);

        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);

        return v;
    }

    /**
     * When false, onClick returns at once, so the listener is not notified and the tabs do not
     * change.
     */
    public void setTabClickable(boolean clickable) {
        this.mTabClickable = clickable;
    }

    @Override
    public void onClick(View v) {
        if (!mTabClickable) {
            return;
        }

        switch (v.getId()) {
            case R.id.action_favorate_personal_parking:
                // The host is notified first; the tab styling changes only after onTabSelected
                // returns.
                mOnTabSelectedListener.onTabSelected(1);
                tabsChanged(1);
                break;
            case R.id.action_history_personal_parking:
                mOnTabSelectedListener.onTabSelected(2);
                tabsChanged(2);
                break;
            default:
                break;
        }
    }

    /**
     * Example: index 1 makes the tab1 indicator VISIBLE and tab2's INVISIBLE, and colours tab1
     * orange and tab2 tan_kuang_title; index 2 is the mirror image.
     */
    private void tabsChanged(int index) {
        int statusTab1Visibility = index == 1 ? View.VISIBLE : View.INVISIBLE;
        int statusTab2Visibility = index == 2 ? View.VISIBLE : View.INVISIBLE;

        int tab1Color = index == 1 ? R.color.orange : R.color.tan_kuang_title;
        int tab2Color = index == 2 ? R.color.orange : R.color.tan_kuang_title;

        // Indexes other than 1 or 2 fall to default and leave the tabs unchanged.
        switch (index) {
            case 1:
            case 2:
                mStatusTab1.setVisibility(statusTab1Visibility);
                mStatusTab2.setVisibility(statusTab2Visibility);

                mTab1.setTextColor(getResources().getColor(tab1Color));
                mTab2.setTextColor(getResources().getColor(tab2Color));
            default:
                break;
        }
    }

    public void onResume() {
        super.onResume();
    }
    public void onStop() {
        super.onStop();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * index is 1 for the action_favorate_personal_parking tab and 2 for the
     * action_history_personal_parking tab.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }
}
