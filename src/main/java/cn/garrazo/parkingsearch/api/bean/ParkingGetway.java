/*
 * An entrance with a name, text coordinates and a distance in metres fixed at construction. Only
 * the name can be changed afterwards.
 */
package cn.garrazo.parkingsearch.api.bean;

import java.io.Serializable;

/**
 * 停车场入口
 */
public class ParkingGetway implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String lat;
	private String lon;
	/**
	 * Set only by the constructor; no setter exists.
	 */
	private double distance;// 与当前位置的距离（米）

	public ParkingGetway(String name, String lat, String lon, double distance) {
		this.name = name;
		this.lat = lat;
		this.lon = lon;
		this.distance = distance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public double getDistance() {
		return distance;
	}
}
