/*
 * Fetches parking data from the server on background threads and hands the results back to the
 * caller's Handler as Messages. Each public method builds a list of GET query parameters and
 * starts its own Thread. Park lists go through ExecutionVisit, while packages and gateways are
 * requested and parsed from a JSON array inside the method itself. Each method sends its message
 * after the try block, so a failed request or parse still produces a reply carrying whatever items
 * were parsed before the failure.
 */
package cn.garrazo.parkingsearch.api.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.utils.KVUtil;
import cn.garrazo.parkingsearch.utils.SharMethod;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParkData {

	/**
	 * Server address with its last character cut off; each request appends "?" and the encoded
	 * parameters to it directly.
	 */
	private String host = AddressEnum.Server.val.substring(0,
			AddressEnum.Server.val.length() - 1);

	String TAG = "ParkData";

	/**
	 * 取得停车场列表
	 * 
	 **/
	public void Nearby(final Context context, final Handler handler,
			final LatLng ptCenter, final int radius, final int limit,
			final boolean isConditions, final Map<String, Boolean> conditions,
			final int randomNum) {
		// The HTTP call blocks, so it runs on a new thread, and the result reaches the caller only
		// through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("a", "getparklist"));
				params.add(new BasicNameValuePair("u_lat", String
						.valueOf(ptCenter.latitude)));
				params.add(new BasicNameValuePair("u_lon", String
						.valueOf(ptCenter.longitude)));
				params.add(new BasicNameValuePair("radius", String
						.valueOf(radius)));

				// The limit parameter is sent only when it is positive; zero or a negative value
				// leaves it out.
				if (limit > 0) {
					params.add(new BasicNameValuePair("limit", String
							.valueOf(limit)));
				}

				// The filter flags come from the conditions map when one is given, otherwise from
				// the saved preferences file parkListShaiXuan, where each flag defaults to false.
				if (isConditions) {

					boolean dianZiFuKuan = false;
					boolean juLiZuiJin = false;
					boolean jiaGeZuiDi = false;
					boolean chongDianZhuang = false;
					boolean cheWeiChongYu = false;

					if (conditions == null) {
						SharedPreferences shaixuanSharedPreferences = context
								.getSharedPreferences("parkListShaiXuan", Context.MODE_PRIVATE);
						dianZiFuKuan = shaixuanSharedPreferences.getBoolean(
								"dian_zi_fu_kuan", false);
						juLiZuiJin = shaixuanSharedPreferences.getBoolean(
								"ju_li_zui_jin", false);
						jiaGeZuiDi = shaixuanSharedPreferences.getBoolean(
								"jia_ge_zui_di", false);
						chongDianZhuang = shaixuanSharedPreferences.getBoolean(
								"chong_dian_zhuang", false);
						cheWeiChongYu = shaixuanSharedPreferences.getBoolean(
								"che_wei_chong_yu", false);
					} else {
						// The map must contain all five keys with non-null values, since each one
						// is unboxed to boolean.
						dianZiFuKuan = conditions.get("dian_zi_fu_kuan");
						juLiZuiJin = conditions.get("ju_li_zui_jin");
						jiaGeZuiDi = conditions.get("jia_ge_zui_di");
						chongDianZhuang = conditions.get("chong_dian_zhuang");
						cheWeiChongYu = conditions.get("che_wei_chong_yu");
					}

					// Each selected flag adds its own parameter with value 1, and several can be
					// sent together.
					if (dianZiFuKuan) {
						params.add(new BasicNameValuePair("epay", "1"));
					}

					if (juLiZuiJin) {
						params.add(new BasicNameValuePair("distances", "1"));
					}

					if (jiaGeZuiDi) {
						params.add(new BasicNameValuePair("price", "1"));
					}

					if (cheWeiChongYu) {
						params.add(new BasicNameValuePair("carnum", "1"));
					}

					if (chongDianZhuang) {
						params.add(new BasicNameValuePair("charging", "1"));
					}

					// With filtering on but no flag selected, distance ordering is requested by
					// default, but only when a limit is set. For example, limit 10 with all five
					// flags false sends distances=1, while limit 0 sends no filter parameter at
					// all.
					if (!dianZiFuKuan && !juLiZuiJin && !jiaGeZuiDi
							&& !chongDianZhuang && !cheWeiChongYu && limit > 0) {
						params.add(new BasicNameValuePair("distances", "1"));
					}
				}
				// This still runs on the background thread; randomNum comes back in the reply's
				// arg1.
				ExecutionVisit(handler, params, randomNum);
			}
		}).start();
	}

	/**
	 * Searches parks by name using the same getparklist action; the reply's arg1 is always 0
	 * because this method takes no randomNum.
	 */
	public void SearchParkByName(Context context, final Handler handler,
			final String parkName) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("a", "getparklist"));
				params.add(new BasicNameValuePair("search", parkName));
				ExecutionVisit(handler, params, 0);
			}
		}).start();
	}

	/**
	 * Loads the packages bought by the user whose mobile number is stored under parking_user_name,
	 * and sends a List<ParkPackage> as message what 0 without setting arg1.
	 */
	public void getHaveBuyPackage(final Context context, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("m", "User"));
				params.add(new BasicNameValuePair("a", "getPackage"));
				params.add(new BasicNameValuePair("mobile", KVUtil.getString(
						context, "parking_user_name")));
				String param = URLEncodedUtils.format(params, "UTF-8");
				HttpGet getMethod = new HttpGet(host + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				// The list is created before the request, so an empty list is sent when the status
				// is not 200 or the request throws.
				List<ParkPackage> listParkPackages = new ArrayList<ParkPackage>();
				try {
					HttpResponse response = httpClient.execute(getMethod);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result;
						result = EntityUtils
								.toString(response.getEntity(), "utf-8");

						// The expected shape is an array of objects, each with a carnum and a
						// package array whose entries give park id, park name, package name,
						// price, and order start and end times; each outer entry becomes one
						// ParkPackage.
						JSONArray jsonArr = new JSONArray(result);
						for (int i = 0; i < jsonArr.length(); i++) {
							List<ParkPackageInfo> parkPackageInfos = new ArrayList<ParkPackageInfo>();
							JSONObject jsPack = jsonArr.getJSONObject(i);
							String carnum = jsPack.getString("carnum");
							JSONArray jsonArrayPackageInfos = jsPack
									.getJSONArray("package");
							for (int j = 0; j < jsonArrayPackageInfos.length(); j++) {
								JSONObject jsonObjPackageInfo = jsonArrayPackageInfos
										.getJSONObject(j);
								String parkId = jsonObjPackageInfo
										.getString("parkid");
								String parkname = jsonObjPackageInfo
										.getString("parkname");
								String packagename = jsonObjPackageInfo
										.getString("packagename");
								String price = jsonObjPackageInfo
										.getString("price");
								String ordertime = jsonObjPackageInfo
										.getString("ordertime");
								String orderendtime = jsonObjPackageInfo
										.getString("orderendtime");
								ParkPackageInfo parkPackageInfo = new ParkPackageInfo(
										parkId, parkname, packagename, price,
										ordertime, orderendtime);
								parkPackageInfos.add(parkPackageInfo);
							}

							ParkPackage parkPackage = new ParkPackage(carnum,
									parkPackageInfos);
							listParkPackages.add(parkPackage);
						}
					}
				} catch (Exception e) {
					// A missing key or malformed JSON stops parsing here, but packages already
					// added stay in the list that is sent.
					e.printStackTrace();
				}

				Message message = handler.obtainMessage(0, listParkPackages);
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Loads the gateways of one park, computes each gateway's distance from the user's current
	 * position, and replies with what 102 and randomNum in arg1.
	 */
	public void getParkGetway(final Handler handler, final String parkId,
			final int randomNum) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("a", "getParkGetway"));
				params.add(new BasicNameValuePair("parkid", parkId));
				String param = URLEncodedUtils.format(params, "UTF-8");
				HttpGet getMethod = new HttpGet(host + "?" + param);
				HttpClient httpClient = new DefaultHttpClient();
				List<ParkingGetway> parkingGetways = new ArrayList<ParkingGetway>();
				try {
					HttpResponse response = httpClient.execute(getMethod);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result;
						result = EntityUtils
								.toString(response.getEntity(), "utf-8");
						JSONArray jsonParkGetwayArray = new JSONArray(result);
						for (int i = 0; i < jsonParkGetwayArray.length(); i++) {
							JSONObject jsonParkGetwayObj = jsonParkGetwayArray
									.getJSONObject(i);
							String name = jsonParkGetwayObj.getString("NAME");
							// Keeps only the first character of a longer name, so "East" becomes
							// "E"; empty and one-character names are left as they are.
							if (!TextUtils.isEmpty(name) && name.length() > 1) {
								name = name.substring(0, 1);
							}
							// Y is read as latitude and X as longitude, which matches the argument
							// order of the LatLng built below.
							String lat = jsonParkGetwayObj.getString("Y");
							String lon = jsonParkGetwayObj.getString("X");
							// The distance is measured from the position CurrentUserInfo holds
							// when this entry is parsed.
							double distance = SharMethod
									.getDistanceDouble(
											CurrentUserInfo.getInstance().getCurrentPosition(),
											new LatLng(Double.valueOf(lat),
													Double.valueOf(lon)));
							ParkingGetway parkGetway = new ParkingGetway(name,
									lat, lon, distance);
							parkingGetways.add(parkGetway);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage(102, parkingGetways);
				msg.arg1 = randomNum;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 请求停车场列表，并通过handler返回结果
	 */
	private void ExecutionVisit(Handler handler, List<BasicNameValuePair> params,
			int randomNum) {
		// Adds a new random integer as ran on every call, so identical searches still produce
		// distinct URLs; this also adds an entry to the caller's params list.
		params.add(new BasicNameValuePair("ran", String.valueOf(new Random()
				.nextInt())));
		String param = URLEncodedUtils.format(params, "UTF-8");
		HttpGet getMethod = new HttpGet(host + "?" + param);
		HttpClient httpClient = new DefaultHttpClient();
		// Each array element must carry PARKID, PARKNAME, PARKLOCATION, Y, X, WHETHER_ONLINE, icon
		// and iconprice, because getString throws on any missing key.
		List<Parking> parks = new ArrayList<Parking>();
		try {
			HttpResponse response = httpClient.execute(getMethod);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result;
				result = EntityUtils.toString(response.getEntity(), "utf-8");
				JSONArray jsArr = new JSONArray(result);
				for (int i = 0; i < jsArr.length(); i++) {
					Parking park = new Parking();
					JSONObject jsObj = jsArr.getJSONObject(i);

					park.setParkId(jsObj.getString("PARKID"));
					park.setName(jsObj.getString("PARKNAME"));
					park.setLocation(jsObj.getString("PARKLOCATION"));
					park.setLat(jsObj.getString("Y"));
					park.setLon(jsObj.getString("X"));
					park.setIcon(jsObj.getString("icon"));
					park.setIconprice(jsObj.getString("iconprice"));
					park.setWhetherOnline(jsObj.getString("WHETHER_ONLINE"));

					parks.add(park);
				}
			}
		} catch (Exception e) {
			// On any failure, the parks parsed so far are still sent.
			e.printStackTrace();
		}
		// The client's connections are released before the reply is sent; the list goes out as
		// what 0 with randomNum in arg1.
		httpClient.getConnectionManager().shutdown();
		Message message = handler.obtainMessage(0, parks);
		message.arg1 = randomNum;
		handler.sendMessage(message);
	}

}
