/*
 * Process-wide singleton holding session state: the located and searched coordinates, current
 * city, search radius, an engine-initialised flag, last update time, destination text and a
 * reference to the recharge screen's Activity.
 */
package cn.garrazo.parkingsearch.api.bean;

import android.app.Activity;

import com.baidu.mapapi.model.LatLng;

/**
 * 保存当前登录用户的数据
 * 
 * 
 */
public class CurrentUserInfo {
    private LatLng currentSearchPosition; // 用户当前搜索的地点坐标
    private LatLng currentPosition; // 用户当前定位的坐标
    private String currentCity; // 用户当前城市
    private int radius = 2000; // 默认半径
    private boolean mIsEngineInitSuccess = false;
    private static CurrentUserInfo defaultInfo = null;
    private long LastUpdateTime;

    private boolean isPa = false;
    private String destinationTxt = "";
    
    /**
     * Keeps a strong reference to that Activity for as long as this instance lives, or until it is
     * set to null.
     */
    private Activity activitieChongZhi;//充值页面销毁

    /**
     * The first call creates the instance lazily. After uninit, the next call creates a new one
     * with defaults, such as radius 2000 and empty destination text.
     */
    public static CurrentUserInfo getInstance() {
        if (defaultInfo == null) {
            defaultInfo = new CurrentUserInfo();
        }
        return defaultInfo;
    }
    public void uninit(){
    	// Clears only the static reference; code still holding the old instance keeps seeing its
    	// values.
    	defaultInfo = null;
    }

    /**
     * 获取搜索中心坐标
     * 
     * @return
     */
    public LatLng getPosition() {
        // A set search point takes priority; otherwise the located position is returned, which is
        // null if neither has been set.
        return (this.currentSearchPosition == null) ? this.getCurrentPosition() : this.getCurrentSearchPosition();
    }

    public LatLng getCurrentSearchPosition() {
        return currentSearchPosition;
    }

    public void setCurrentSearchPosition(LatLng currentSearchPosition) {
        this.currentSearchPosition = currentSearchPosition;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {

        this.currentCity = currentCity;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public LatLng getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(LatLng currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean getIsEngineInitSuccess() {
        return mIsEngineInitSuccess;
    }

    public void setIsEngineInitSuccess(boolean isEngineInitSuccess) {
        this.mIsEngineInitSuccess = isEngineInitSuccess;
    }

    public long getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        LastUpdateTime = lastUpdateTime;
    }

    public boolean getIsPa() {
        return isPa;
    }

    public void setIsPa(boolean isPa) {
        this.isPa = isPa;
    }

    public String getDestinationTxt() {
        return destinationTxt;
    }

    public void setDestinationTxt(String destinationTxt) {
        this.destinationTxt = destinationTxt;
    }
	public Activity getActivitieChongZhi() {
		return activitieChongZhi;
	}

	public void setActivitieChongZhi(Activity activitieChongZhi) {
		this.activitieChongZhi = activitieChongZhi;
	}

}
