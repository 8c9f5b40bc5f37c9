/*
 * Holds one favourite or history row: a local id, a park id, coordinates, names, a times count and
 * a type. Only id, times and type have setters.
 */
package cn.garrazo.parkingsearch.api.bean;

/**
 * 收藏、历史记录（DatabasePark 使用）
 */
public class Info {

	/**
	 * Local row id, separate from parkId.
	 */
	private int id;
	private int parkId;
	private double latitude;
	private double longitude;
	private String name;
	private String nickName;
	private int times;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParkId() {
		return parkId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
