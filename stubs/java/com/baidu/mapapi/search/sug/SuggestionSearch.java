// Stand-in for the Baidu search SDK's suggestion search: places of the city whose name holds the keyword; answers arrive through the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Gazetteer;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
	private OnGetSuggestionResultListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(final SuggestionSearchOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
				for (Gazetteer.Place p : Gazetteer.places()) {
					// Matches only gazetteer names that contain the keyword within the city,
					// unlike Baidu's SDK, which asks its online suggestion service.
					if (p.inCity(option.mCity) && option.mKeyword != null && p.name.contains(option.mKeyword)) {
						SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
						info.key = p.name;
						info.city = p.city;
						info.district = p.district;
						info.pt = p.pt;
						list.add(info);
					}
				}
				if (mListener != null) mListener.onGetSuggestionResult(new SuggestionResult(list));
			}
		});
		return true;
	}

	public void destroy() {
	}
}
