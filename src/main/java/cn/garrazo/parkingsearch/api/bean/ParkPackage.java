/*
 * Serializable holder pairing one car number with the list of package purchases made for it, as
 * built by ParkData.getHaveBuyPackage.
 */
package cn.garrazo.parkingsearch.api.bean;

import java.io.Serializable;
import java.util.List;

public class ParkPackage implements Serializable {

	private static final long serialVersionUID = 6569710964940610445L;
	
	private String carnum;
	/**
	 * The constructor and setter store the list as given, so later changes to the caller's list
	 * show here.
	 */
	private List<ParkPackageInfo> parkPackageInfos;
	
	public ParkPackage(String carnum, List<ParkPackageInfo> parkPackageInfos) {
		
		this.carnum = carnum;
		this.parkPackageInfos = parkPackageInfos;
	}
	
	public String getCarnum() {
		return carnum;
	}
	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}
	public List<ParkPackageInfo> getParkPackageInfos() {
		return parkPackageInfos;
	}
	public void setParkPackageInfos(List<ParkPackageInfo> parkPackageInfos) {
		this.parkPackageInfos = parkPackageInfos;
	}
	
	
}
