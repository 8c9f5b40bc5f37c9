/*
 * Parcelable holder for one vehicle record: its ID, engine number, owner member ID and plate
 * number, with public fields and matching accessors.
 */
package cn.garrazo.parkingsearch.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 汽车信息
 * 
 */
public class Car implements Parcelable {
    public String ID = null;
    public String ENGINENO = null;
    public String MEMBERID = null;
    public String CARNUM = null;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getENGINENO() {
        return ENGINENO;
    }

    public void setENGINENO(String eNGINENO) {
        ENGINENO = eNGINENO;
    }

    public String getMEMBERID() {
        return MEMBERID;
    }

    public void setMEMBERID(String mEMBERID) {
        MEMBERID = mEMBERID;
    }

    public String getCARNUM() {
        return CARNUM;
    }

    public void setCARNUM(String cARNUM) {
        CARNUM = cARNUM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the fixed order ID, ENGINENO, MEMBERID, CARNUM, and
        // createFromParcel reads them back in that same order, so adding or reordering a field
        // must change both together.
        dest.writeString(ID);
        dest.writeString(ENGINENO);
        dest.writeString(MEMBERID);
        dest.writeString(CARNUM);
    }

    public static final Parcelable.Creator<Car> CREATOR = new Creator<Car>() {

        @Override
        public Car createFromParcel(Parcel source) {
            // Parcel strings may be null, so a record with unset fields round-trips with those
            // fields still null.
            Car c = new Car();
            c.setID(source.readString());
            c.setENGINENO(source.readString());
            c.setMEMBERID(source.readString());
            c.setCARNUM(source.readString());
            return c;
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
