/*
 * Shows the second guide page by inflating its layout, with no logic of its own.
 */
package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrazo.parkingsearch.R;

/**
 * Guide page two: a picture only.
 */
public class GuidePageTwoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the returned view.
        return inflater.inflate(R.layout.fragment_guide_page_two, container, false);
    }

}
