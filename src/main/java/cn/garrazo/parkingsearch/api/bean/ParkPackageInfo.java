/*
 * An immutable record of one bought package. Every field is set once in the constructor and is
 * kept as text, including price and times. Serializable lets it travel in a Bundle or Intent.
 */
package cn.garrazo.parkingsearch.api.bean;

import java.io.Serializable;

/**
 * 已购买的停车套餐
 */
public class ParkPackageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String parkId;
	private String parkName;
	private String packageName;
	/**
	 * The price is text; PackageHaveBuyAdapter appends 元 when showing it.
	 */
	private String price;
	private String orderTime;
	private String orderEndTime;

	public ParkPackageInfo(String parkId, String parkName, String packageName,
			String price, String orderTime, String orderEndTime) {
		this.parkId = parkId;
		this.parkName = parkName;
		this.packageName = packageName;
		this.price = price;
		this.orderTime = orderTime;
		this.orderEndTime = orderEndTime;
	}

	public String getParkId() {
		return parkId;
	}

	public String getParkName() {
		return parkName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPrice() {
		return price;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getOrderEndTime() {
		return orderEndTime;
	}
}
