/*
 * Lets the user choose a destination. The screen first shows search history and favourites read
 * from ParkingDatabase. A keyword search then asks Baidu's SuggestionSearch for places in the
 * current city and lists them in place of those sections. Tapping a suggestion geocodes its name
 * within that city; on success the location and address go into CurrentUserInfo and the screen
 * finishes with result code 101. The city label can be changed through CityListActivity, started
 * with request code 100. Each search or geocode builds a new Baidu object and destroys the one
 * before it, and onDestroy releases the last ones.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;
import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.ParkingDatabase;
import cn.garrazo.parkingsearch.ui.model.DestinSearchCollectionAdapter;
import cn.garrazo.parkingsearch.ui.model.DestinSearchLiShiAdapter;
import cn.garrazo.parkingsearch.ui.view.LoadingView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class DestinationActivity extends Activity implements OnGetSuggestionResultListener, OnGetGeoCoderResultListener {
	
	private ListView mLvHistory;
	private GridView mGvCollection;
	private EditText mSearchTxt;//搜索输入框
	private LinearLayout mLvHistoryLay;
	private LinearLayout mGvCollectionLay;
	private ListView mSearchResultLv;//搜索结果
	/**
	 * Wraps parks_sug itself, so onGetSuggestionResult refills that same list and calls
	 * notifyDataSetChanged. Assigning a new list to parks_sug would leave the adapter showing the
	 * old one.
	 */
	private DestinSearchLiShiAdapter adapterSearchResult;
	
	private List<Parking> parks_history = new ArrayList<Parking>();//历史数据
	private List<Parking> parks_collection = new ArrayList<Parking>();//收藏数据
	private List<Parking> parks_sug = new ArrayList<Parking>();//搜索建议数据
	private LoadingView mLoadingView = null;
	/**
	 * Only the GeoCoder of the latest tap is kept here; the tap handler destroys the one before.
	 */
	private GeoCoder mSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destination_search);
		// The database has to exist before initLiShi and initShouCang, which both query it.
		database = new ParkingDatabase(DestinationActivity.this);
		mLoadingView = new LoadingView(this);
		
		// initView runs first, but its text watcher reads mLvHistory and mGvCollection, which are
		// only found in initLiShi and initShouCang, so both must finish in onCreate before the
		// user can type.
		initView();
		initLiShi();
		initShouCang();
	}

	private void initView() {

		initCurrentCity();
		mSearchTxt = (EditText) findViewById(R.id.destination_search_txt);
		mSearchResultLv = (ListView) findViewById(R.id.destination_search_result);
		adapterSearchResult = new DestinSearchLiShiAdapter(DestinationActivity.this, parks_sug, 2);
		mSearchResultLv.setAdapter(adapterSearchResult);
		
		findViewById(R.id.destinationSearch_serchBtn_btn).setOnClickListener(clickListener);
		findViewById(R.id.destinationSearch_currCity).setOnClickListener(clickListener);
		findViewById(R.id.action_back_destination).setOnClickListener(clickListener);

		mSearchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading view stays up until onGetGeoCodeResult dismisses it.
				if (mLoadingView != null && !mLoadingView.isShowing()) mLoadingView.show();
				
				String PoiName = ((Parking)mSearchResultLv.getAdapter().getItem(position)).getName();
				// A new GeoCoder is made on each tap, and its answer arrives in
				// onGetGeoCodeResult. The address is the row's district plus key text, looked up
				// within the current city. The GeoCoder of the tap before is released.
				if (mSearch != null) mSearch.destroy();
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(DestinationActivity.this);
				mSearch.geocode(new GeoCodeOption().city(CurrentUserInfo.getInstance().getCurrentCity()).address(PoiName));
			}
		});
		mSearchTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an emptied box is handled. It brings back the history and favourites
				// sections when their adapters hold rows and hides the results. Other edits leave
				// the shown results until the next search.
				if (s.length() == 0) {
					if (mLvHistory.getAdapter() != null 
							&& mLvHistory.getAdapter().getCount() > 0) {
						mLvHistoryLay.setVisibility(View.VISIBLE);
					}
					if (mGvCollection.getAdapter() != null 
							&& mGvCollection.getAdapter().getCount() > 0) {
						mGvCollectionLay.setVisibility(View.VISIBLE);
					}
					mSearchResultLv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Every editor action, such as pressing Enter, takes the same path as the search button.
		// Returning false also lets the keyboard's default action run.
		mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				findViewById(R.id.destinationSearch_serchBtn_btn).performClick();
				return false;
			}
		});
	}
	
	/**
	 * The label drops a trailing "市", so "北京市" shows as "北京"; CurrentUserInfo keeps the full name.
	 * An empty city shows "定位中" instead.
	 */
	private void initCurrentCity() {
		String currentCity = CurrentUserInfo.getInstance().getCurrentCity();
		if (TextUtils.isEmpty(currentCity)) currentCity = "定位中";
		else if (currentCity.substring(currentCity.length() - 1, currentCity.length()).equals("市")) {
			currentCity = currentCity.substring(0, currentCity.length() - 1);
		}
		((TextView)findViewById(R.id.destinationSearch_currCity)).setText(currentCity + "  ");
	}
	
	
	ParkingDatabase database;
	private void initLiShi() {
		// Replaces the empty list made at the field with the rows the database returns.
		parks_history = database.queryHistory();
		mLvHistory = (ListView) findViewById(R.id.destination_search_li_shi);
		mLvHistoryLay = (LinearLayout) findViewById(R.id.destination_search_li_shi_content);
		// With no history the section is hidden and its adapter is never set, which is why the
		// text watcher tests for a null adapter.
		if (parks_history.size() > 0) {
			ListAdapter adapter = new DestinSearchLiShiAdapter(this, parks_history, 1);
			mLvHistory.setAdapter(adapter);
		} else {
			mLvHistoryLay.setVisibility(View.GONE);
		}
	}

	private void initShouCang() {
		// Favourites come from queryCollection(6) and follow the same rule as history: hidden,
		// with no adapter, when the list is empty.
		parks_collection = database.queryCollection(6);
		mGvCollection = (GridView) findViewById(R.id.destination_search_shou_cang);
		mGvCollectionLay = (LinearLayout) findViewById(R.id.destination_search_shou_cang_content);
		if (parks_collection.size() > 0) {
			ListAdapter shouCangAd = new DestinSearchCollectionAdapter(DestinationActivity.this, parks_collection);
			mGvCollection.setAdapter(shouCangAd);
		} else {
			mGvCollectionLay.setVisibility(View.GONE);
		}
	}
	

	
	/**
	 * One listener serves back, city switch and search, dispatching by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_back_destination:
				finish();
				break;
				
			case R.id.destinationSearch_currCity://切换城市
				Intent intent = new Intent(DestinationActivity.this, CityListActivity.class);
				startActivityForResult(intent, 100);
				break;
				
			case R.id.destinationSearch_serchBtn_btn:
				String keyword = mSearchTxt.getText().toString();
				// An empty keyword stops the search, as does a null current city; each case shows
				// its own toast.
				if (keyword.length() <= 0) {
					Toast.makeText(DestinationActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				} else if (CurrentUserInfo.getInstance().getCurrentCity() == null) {
					Toast.makeText(DestinationActivity.this, "请选择城市", Toast.LENGTH_SHORT).show();
				} else {
					if (mLoadingView != null && !mLoadingView.isShowing()) mLoadingView.show();
					// The previous SuggestionSearch is destroyed first, so only the latest
					// request's object stays live for onDestroy to release.
					if (mSuggestionSearch != null) mSuggestionSearch.destroy();
					SuggestionSearch sug = mSuggestionSearch = SuggestionSearch.newInstance();
					SuggestionSearchOption sugOp = new SuggestionSearchOption();
					sugOp.city(CurrentUserInfo.getInstance().getCurrentCity());
					sugOp.keyword(keyword);
					sug.requestSuggestion(sugOp);
					sug.setOnGetSuggestionResultListener(DestinationActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the 100/101 pair from CityListActivity refreshes the label; a plain back from that
		// screen leaves it unchanged.
		if (requestCode == 100 && resultCode == 101) {
			initCurrentCity();
		}
	}

	@Override
	protected void onDestroy() {
		if (mSearch != null) mSearch.destroy();
		if (mSuggestionSearch != null) mSuggestionSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		// Clears the old suggestions and keeps only those whose city contains the current city
		// name, so a current city of "北京" matches "北京市". Each kept item becomes a Parking carrying
		// only a name, district plus key. The results list is shown even when it is empty. The
		// toast looks at the raw count before the filter.
		List<SuggestionResult.SuggestionInfo> sugs = result.getAllSuggestions();
		parks_sug.clear();
		if (sugs != null) {
			for (SuggestionResult.SuggestionInfo sug : sugs) {
				if (sug.city.contains(CurrentUserInfo.getInstance().getCurrentCity())) {
					Parking park = new Parking();
					park.setName(sug.district + sug.key);
					parks_sug.add(park);
				}
			}
		}
		adapterSearchResult.notifyDataSetChanged();
		
		mLvHistoryLay.setVisibility(View.GONE);
		mGvCollectionLay.setVisibility(View.GONE);
		mSearchResultLv.setVisibility(View.VISIBLE);
		if (mLoadingView != null && mLoadingView.isShowing()) mLoadingView.dismiss();
		if (sugs == null || sugs.size() == 0) {
			Toast.makeText(DestinationActivity.this, "未查找到数据", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (mLoadingView != null && mLoadingView.isShowing()) mLoadingView.dismiss();
		// A place that is not found keeps this screen open, so another one can be picked.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(DestinationActivity.this, "未查找到数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both values are read back from CurrentUserInfo, and result 101 tells the starting screen
		// a destination was set.
		CurrentUserInfo.getInstance().setCurrentSearchPosition(result.getLocation());
		CurrentUserInfo.getInstance().setDestinationTxt(result.getAddress());
		setResult(101);
		finish();
	}

}
