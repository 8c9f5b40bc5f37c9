/*
 * Names the Parking table and its columns, collects them in TABLE_COLUMNS for queries, and builds
 * the CREATE TABLE statement from the same constants, so the schema and the queries use identical
 * names.
 */
package cn.garrazo.parkingsearch.db.table;

public class ParkingTable {
	public final static String TABLE_NAME = "Parking";
	public final static String ID = "Id";
	public final static String PARKID = "ParkId";
	public final static String LOCATION = "Location";
	public final static String TOTALCOUNT= "TotalCount";
	public final static String REALCOUNT = "RealCount";
	public final static String DISTRICTID= "Districtid";
	public final static String PARKCODING = "Parkcoding";
	public final static String WHETHERONLINE  = "WhetherOnline";
	public final static String LAT = "Lat";
	public final static String LON = "Lon";
	public final static String METERS = "Meters";
	public final static String ICON = "Icon";
	public final static String ICONPRICE = "Iconprice";
	public final static String NAME = "Name";
	public final static String NICKNAME="NickName";
	public final static String TIMES = "Times";
	public final static String TYPE = "Type";
	public final static String TEL = "Tel";

	/**
	 * Lists every column in schema order, with the auto-numbered Id first, for use as a query
	 * projection.
	 */
	public static final String[] TABLE_COLUMNS = { ID, PARKID, LOCATION, TOTALCOUNT, REALCOUNT,
		DISTRICTID, PARKCODING, WHETHERONLINE, LAT, LON, METERS, ICON, ICONPRICE, NAME, NICKNAME, TIMES, TYPE, TEL };

	/**
	 * Id is an autoincrement integer key; every other column, including Lat, Lon and the counts,
	 * is nullable text, so readers get those values back as strings.
	 */
	public final static String CREATE_TABLE = "create table " + TABLE_NAME + " (" + ID + " integer PRIMARY KEY autoincrement, " + PARKID + " text null, "
		+ LOCATION + " text null, " + TOTALCOUNT + " text null, " + REALCOUNT + " text null, " + DISTRICTID + " text null, " + PARKCODING + " text null, " 
		+ WHETHERONLINE + " text null, " + LAT + " text null, " + LON + " text null, " + METERS + " text null, " + ICON + " text null, " 
		+ ICONPRICE + " text null, " + NAME + " text null, " + NICKNAME + " text null, " + TIMES + " text null, " + TYPE + " text null, " + TEL + " text null " + ")";
}
