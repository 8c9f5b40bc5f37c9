/*
 * Builds the parking and personal-car database wrappers once from a context and hands the same
 * instances out through its getters. release drops only the parking wrapper, after which
 * getParkingDatabase returns null.
 */
package cn.garrazo.parkingsearch.db;

import android.content.Context;

/**
 * 数据库管理类
 */

public class DatabaseManager {

    private ParkingDatabase mParkingDatabase = null;

    private PersonalCarDatabase mPersonalCarDatabase = null;

    public DatabaseManager(Context context) {
        mParkingDatabase = new ParkingDatabase(context);
        mPersonalCarDatabase = new PersonalCarDatabase(context);
    }

    public ParkingDatabase getParkingDatabase() {
        return mParkingDatabase;
    }

    public PersonalCarDatabase getPersonalCarDatabase() {
        return mPersonalCarDatabase;
    }

    public void release() {
        this.mParkingDatabase = null;
    }

}
