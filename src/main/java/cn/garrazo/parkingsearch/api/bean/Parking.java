/*
 * Describes one parking lot. It is shared by server lists and local favourites and history. Every
 * value is text except type, so coordinates are parsed with SharMethod.getDoubleByString before
 * use. Serializable lets a Parking ride in a marker's Bundle under "parking" and be read back on
 * tap.
 */
package cn.garrazo.parkingsearch.api.bean;

import java.io.Serializable;

/**
 * 停车场信息（服务器列表与本地收藏、历史共用）
 */
public class Parking implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Cleared by MapInit before the park is saved as a favourite.
	 */
	private String id;
	/**
	 * Key for favourites and for the detail page's "pid" extra; an empty value blocks opening
	 * details.
	 */
	private String parkId;
	private String location;
	private String totleCount;
	private String realCount;
	private String districtid;
	private String parkcoding;
	private String whetherOnline;
	/**
	 * Latitude as text, parsed to a double for markers and distances.
	 */
	private String lat;
	private String lon;
	private String meters;
	private String icon;
	/**
	 * Shown per hour in the map panel; empty or the literal "null" means no price.
	 */
	private String iconprice;
	private String name;
	private String nickName;
	private String times;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParkId() {
		return parkId;
	}

	public void setParkId(String parkId) {
		this.parkId = parkId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTotleCount() {
		return totleCount;
	}

	public void setTotleCount(String totleCount) {
		this.totleCount = totleCount;
	}

	public String getRealCount() {
		return realCount;
	}

	public void setRealCount(String realCount) {
		this.realCount = realCount;
	}

	public String getDistrictid() {
		return districtid;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public String getParkcoding() {
		return parkcoding;
	}

	public void setParkcoding(String parkcoding) {
		this.parkcoding = parkcoding;
	}

	public String getWhetherOnline() {
		return whetherOnline;
	}

	public void setWhetherOnline(String whetherOnline) {
		this.whetherOnline = whetherOnline;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getMeters() {
		return meters;
	}

	public void setMeters(String meters) {
		this.meters = meters;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconprice() {
		return iconprice;
	}

	public void setIconprice(String iconprice) {
		this.iconprice = iconprice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
