/*
 * Builds a standalone view that lists packages the user has already bought. It inflates the list
 * layout and attaches a fresh PackageHaveBuyAdapter over the given list.
 */
package cn.garrazo.parkingsearch.ui.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.garrazo.parkingsearch.R;
import cn.garrazo.parkingsearch.api.bean.ParkPackageInfo;

import java.util.List;

/**
 * 
 * 车场包月已经购买包月包夜的显示代理
 * 
 */
public class ParkPackageHaveBuyViewCreate {
	Context context;

	public ParkPackageHaveBuyViewCreate(Context context) {
		this.context = context;
	}

	/**
	 * Each call inflates a new view and adapter. The caller owns the returned view and must place
	 * it in a hierarchy.
	 */
	public View getView(List<ParkPackageInfo> packageList) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_park_package_have_buy, null);
		ListView lv = (ListView) view.findViewById(R.id.package_list_haveBuy);
		PackageHaveBuyAdapter packageAdapter = new PackageHaveBuyAdapter(
				context, packageList);
		lv.setAdapter(packageAdapter);
		return view;
	}

}
