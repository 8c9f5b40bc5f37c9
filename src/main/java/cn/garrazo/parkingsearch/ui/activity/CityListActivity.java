/*
 * Shows a fixed list of eight city names. Tapping one stores that name as the current city in the
 * shared CurrentUserInfo singleton and finishes with result code 101. DestinationActivity starts
 * this screen with request code 100 and checks for that pair before it refreshes its city label.
 * The back button finishes without setting a result.
 */
package cn.garrazo.parkingsearch.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.CurrentUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择listActivity
 * 
 */
public class CityListActivity extends Activity {
	/**
	 * Holds one map per row, each with the city under the key "city", which is the key the
	 * SimpleAdapter binds to textView1.
	 */
	List<Map<String, String>> listMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		listMap = new ArrayList<Map<String, String>>();
		final String cityArray[] = new String[] { "北京", "上海", "天津", "重庆", "郑州", "贵阳", "杭州", "厦门" };
		setMap(cityArray);
		final String[] from = { "city" };// 提取数据时key值数组
		final int[] to = { R.id.textView1};// 组件ID数组
		SimpleAdapter adapter = new SimpleAdapter(CityListActivity.this, listMap, R.layout.city_list_item, from, to);// 数据源
		final ListView cityList = (ListView) findViewById(R.id.cityList_list);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// SimpleAdapter.getItem returns the map stored in listMap at that position, so the
				// "city" entry is the tapped name.
				String city = (String) ((Map)cityList.getAdapter().getItem(position)).get("city");
				CurrentUserInfo.getInstance().setCurrentCity(city);
				// 101 is the result code DestinationActivity.onActivityResult matches.
				setResult(101);
				finish();
			}
		});
		TextView mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText("请选择当前城市");

		findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
	}

	/**
	 * 设置Map
	 * 
	 * @param cityArray
	 */
	private void setMap(String[] cityArray) {
		// Appends without clearing, so a second call would list every city twice.
		for (String city : cityArray ) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("city", city);
			listMap.add(m);
		}
	}
}
