/*
 * Stores two kinds of saved parks in the ShouCang table of the DatabaseHelper database, told apart
 * by the Type column: 1 for the ShouCang methods and 2 for the LiShi methods. The type-specific
 * methods wrap the generic insert, query, delete and update helpers with a fixed type. The
 * writable database is opened once in the constructor and held for the object's lifetime, and the
 * query methods return open cursors that the caller must close.
 */
package cn.garrazo.parkingsearch.api.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garrazo.parkingsearch.api.bean.DatabaseHelper;
import cn.garrazo.parkingsearch.api.bean.Info;

/**
 * 收藏，历史数据库
 *
 *
 */
public class DatabasePark {

	DatabaseHelper helper;
	SQLiteDatabase database;
	String TABLE_NAME = "ShouCang";

	public DatabasePark(Context context) {
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();
	}

	/**
	 * 向数据表添加收藏
	 * @param info
	 * @return 0:del; 1:insert
	 */
	public int insertShouCang(Info info) {
		// Works as a toggle: an existing type 1 row for this park is deleted and 0 is returned,
		// otherwise a new row is inserted and 1 is returned. Calling it twice with the same park
		// therefore leaves no row.
		Cursor cursor = queryByParkId(info.getParkId(), 1);
		if (cursor.getCount() > 0) {
			cursor.close();
			deleteByParkId(info.getParkId(), 1);
			return 0;
		} else {
			cursor.close();
			info.setType(1);
			insert(info);
			return 1;
		}

	}

	public void delShouCangByParkId(int parkId) {
		deleteByParkId(parkId, 1);
	}

	public Cursor queryShouCangByParkId(int parkId) {
		return queryByParkId(parkId, 1);
	}

	public Cursor queryAllShouCang() {
		return queryAll(1);
	}

	public void insertLiShi(Info info) {
		Cursor cursor = queryByParkId(info.getParkId(), 2);
		if (cursor.getCount() > 0) {
			// Repeat visits add no rows: the first matching row's Times goes up by one, for
			// example from 3 to 4. update writes that count together with info's NickName, which
			// replaces any stored nickname.
			cursor.moveToFirst();
			int id = cursor.getInt(cursor.getColumnIndex("Id"));
			int times = cursor.getInt(cursor.getColumnIndex("Times"));
			cursor.close();
			info.setTimes(times + 1);
			info.setId(id);
			update(info);
		} else {
			cursor.close();
			info.setType(2);
			insert(info);
		}
	}

	public void delLiShiByParkId(int parkId) {
		deleteByParkId(parkId, 2);
	}

	public Cursor queryLiShiByParkId(int parkId) {
		return queryByParkId(parkId, 2);
	}

	public Cursor queryAllLiShi() {
		return queryAll(2);
	}

	/**
	 * Every new row starts with Times 1 and an empty NickName; Type is taken from info, so callers
	 * must set it first.
	 */
	public void insert(Info info) {
		ContentValues values = new ContentValues();
		values.put("ParkId",info.getParkId());
		values.put("Lat", info.getLatitude());
		values.put("Lon", info.getLongitude());
		values.put("Name", info.getName());
		values.put("NickName", "");
		values.put("Times", 1);
		values.put("Type", info.getType());
		database.insert(TABLE_NAME, null, values);
	}

	public Cursor queryByParkId(int parkId, int type) {
		String selection = "ParkId=? and Type=?";
		String[] selectionArgs = { parkId + "", type + "" };
		Cursor cursor = database
				.query(TABLE_NAME, null, selection, selectionArgs, null, null,
						null);
		return cursor;
	}

	public void deleteByParkId(int parkId, int type) {
		String whereClause = "ParkId=? and Type=?";
		String[] whereArgs = { parkId + "", type + "" };
		database.delete(TABLE_NAME, whereClause, whereArgs);
	}

	public Cursor queryAll(int type) {
		String selection = "Type=?";
		// The ordering is appended to the selection text: type 1 lists the newest ids first and
		// type 2 lists the most-visited first, while other types are left unordered.
		if (type == 1) {
			selection += " order by id desc";
		} else if (type == 2) {
			selection += " order by times desc";
		}

		String[] selectionArgs = { type + "" };
		Cursor cursor = database
				.query(TABLE_NAME, null, selection, selectionArgs, null, null,
						null);
		return cursor;
	}

	/**
	 * Only NickName and Times change; the row is found by info's Id, so info must carry the
	 * database id.
	 */
	public void update(Info info) {
		String whereClause = "Id=?";
		String[] whereArgs = { info.getId() + "" };
		ContentValues values = new ContentValues();
		values.put("NickName", info.getNickName());
		values.put("Times", info.getTimes());
		database.update(TABLE_NAME, values, whereClause, whereArgs);

	}
}
