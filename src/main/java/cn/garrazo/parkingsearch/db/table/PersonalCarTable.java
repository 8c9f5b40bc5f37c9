/*
 * Names the PersonalCar table and its four columns and builds its CREATE TABLE statement from
 * them.
 */
package cn.garrazo.parkingsearch.db.table;

public class PersonalCarTable {
    public final static String TABLE_NAME = "PersonalCar";

    public final static String CID = "CarId";
    public final static String ENGINENO = "Engineno";
    public final static String MEMBERID = "Memberid";
    public final static String CARNUM = "Carnum";

    public static final String[] TABLE_COLUMNS = {
        CID,
        ENGINENO,
        MEMBERID,
        CARNUM
    };

    /**
     * CarId is the non-null primary key, so inserting a second car with the same id fails.
     */
    public final static String CREATE_TABLE = "create table " + TABLE_NAME + " (" 
            + CID + " INT PRIMARY KEY NOT NULL, " 
            + ENGINENO + " TEXT NULL, " 
            + MEMBERID + " TEXT NULL, "
            + CARNUM + " TEXT NULL "
            + ")";
}
