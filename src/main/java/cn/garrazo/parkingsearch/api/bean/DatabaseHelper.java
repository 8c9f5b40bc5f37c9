/*
 * SQLiteOpenHelper for the local Parkingsearch.db file, version 1, which holds one Parking table
 * of car-park fields. getDatabase caches one helper per Context in a static synchronized map and
 * returns that helper's readable database.
 */
package cn.garrazo.parkingsearch.api.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 线程安全的数据库，支持多个 DatabaseHelper 实例对象
 * 
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // 数据库名称
    private static final String DB_NAME = "Parkingsearch.db";

    // 数据库版本
    private static final int DB_VERSION = 1;

    /**
     * 获取每个Context对象的数据库连接
     */
    private static Map<Context, DatabaseHelper> dbmap;

    public static SQLiteDatabase getDatabase(Context context) {
        // The map is created on first use. Each distinct Context gets its own helper, all opening
        // the same file, and this class never removes entries.
        if (dbmap == null) {
            dbmap = Collections.synchronizedMap(new HashMap<Context, DatabaseHelper>());
        }
        DatabaseHelper dataBaseHelper = dbmap.get(context);
        if (dataBaseHelper == null) {
            dataBaseHelper = new DatabaseHelper(context);
            dbmap.put(context, dataBaseHelper);
        }
        // getReadableDatabase normally returns a writable database and falls back to read-only
        // only when the disk cannot be written.
        return dataBaseHelper.getReadableDatabase();
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name and version arguments are ignored; DB_NAME and DB_VERSION are always used.
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Runs once, when the file is first created. Apart from the autoincrement Id, every column
    	// is nullable text, so counts and coordinates are stored as strings.
    	db.execSQL("create table Parking (" + "Id integer PRIMARY KEY autoincrement, "
                + "ParkId text null, " 		//  停车场ID
                + "Location text null, " 	//   地址
                + "TotalCount text null, " 	//   车位总数
                + "RealCount text null, " 	//   车位剩余数目
                + "Districtid text null, " 	//   行政区域
                + "Parkcoding text null, " 	//   停车场编码
                + "WhetherOnline text null, "//   立即支付标记          
                + "Lat text null, " 		//   纬度
                + "Lon text null, "			//   经度
                + "Meters text null, "		//   距离
                + "Icon text null, " 		//   停车场详情图标
                + "Iconprice text null, "	//   车位图标
                + "Name text null, " 		//   停车场名称
                + "NickName text null, "	//   所属地址名称
                + "Times text null, " 		//   收费时间
                + "Type text null, " 		//   停车场类型
                + "Tel text null " 			//   停车场电话
        		+ ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 直接删除数据数据库文件
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DB_NAME);
    }
}
