package cn.garrazo.parkingsearch.ui.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrazo.parkingsearch.R;

/**
 * Bought packages tab. ParkPackageActivity fills its pager (a page per car), the dots and the
 * plate label once the packages arrive.
 */
public class PackageHaveBuyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_have_buy_park_package, container, false);
    }

}
