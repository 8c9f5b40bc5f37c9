/*
 * Stores and reads a member's cars in the PersonalCar SQLite table through mSQLiteDatabase,
 * insert, delete and rawQuery, which come from AbsDatabase. Writes run inside a transaction that
 * commits only when setTransactionSuccessful is reached, and endTransaction in finally closes it
 * on every path. Reads open a cursor, turn rows into Car objects with parse, and close the cursor
 * in finally. getCarContentValues and parse map the same four columns in opposite directions.
 * Failures are printed and reported as false, null or zero instead of being thrown.
 */
package cn.garrazo.parkingsearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.garrazo.parkingsearch.api.bean.Car;
import cn.garrazo.parkingsearch.db.table.PersonalCarTable;

import java.util.ArrayList;
import java.util.List;

public class PersonalCarDatabase extends AbsDatabase {
	public PersonalCarDatabase(Context context) {
		super(context);
	}

	/**
	 * Returns true only when the insert yields a row id above zero; a null car, an exception or an
	 * insert result of zero or less gives false.
	 */
	public boolean add(Car car) {
		boolean added = false;
		if (car != null) {

			long result = -1;
			try {
				mSQLiteDatabase.beginTransaction();
				ContentValues cv = getCarContentValues(car);
				result = insert(PersonalCarTable.TABLE_NAME, cv);
				mSQLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mSQLiteDatabase.endTransaction();
			}

			if (result > 0) {
				added = true;
			}
		}

		return added;
	}

	/**
	 * Inserts all cars in one transaction, so either every row is committed or none is; a null or
	 * empty list returns false without touching the database.
	 */
	public boolean add(List<Car> carList) {
		if (carList != null && carList.size() > 0) {
			boolean result = false;
			try {
				mSQLiteDatabase.beginTransaction();
				for (Car car : carList) {
					ContentValues cv = getCarContentValues(car);
					long addResult = insert(PersonalCarTable.TABLE_NAME, cv);
					if (addResult <= 0) {
						// the transaction is not marked successful, so nothing is committed
						return false;
					}
				}
				mSQLiteDatabase.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				mSQLiteDatabase.endTransaction();
			}

			return result;
		} else {
			return false;
		}
	}

	/**
	 * 删除数据库数据
	 */
	public boolean del(Car car) {
		boolean deleted = false;
		if (car != null) {
			int result = -1;
			try {
				mSQLiteDatabase.beginTransaction();
				// Deletes by the car's id in the CarId column; deleted becomes true only if at
				// least one row was removed.
				result = delete(PersonalCarTable.TABLE_NAME, PersonalCarTable.CID, car.getID());
				mSQLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mSQLiteDatabase.endTransaction();
			}

			if (result > 0)
				deleted = true;
		}

		return deleted;
	}

	/**
	 * 根据传入的游标位置查找返回位置
	 */
	public Car query(int position) {
		Car car = null;
		// A negative position returns null without querying; a position past the last row also
		// gives null because moveToPosition fails.
		if (!(position < 0)) {
			Cursor cursor = null;

			try {
				// Loads every row with the PersonalCar columns and then jumps to the requested
				// row, so position 2 returns the third row in the order the query yields.
				cursor = rawQuery(PersonalCarTable.TABLE_NAME, PersonalCarTable.TABLE_COLUMNS);
				if (cursor != null) {
					if (cursor.moveToPosition(position)) {
						car = parse(cursor, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return car;
	}

	/**
	 * Collects every car whose Memberid equals name; an empty name or an exception gives null,
	 * while a query that returns a cursor with no rows gives an empty list.
	 */
	public List<Car> query(String name) {
		List<Car> carList = null;

		if (TextUtils.isEmpty(name)) {
			return carList;
		}

		Cursor cursor = null;
		try {
			cursor = rawQuery(PersonalCarTable.TABLE_NAME, "Memberid", name);
			if (cursor != null) {
				carList = new ArrayList<Car>();
				while (cursor.moveToNext()) {
					// Passes false so the cursor stays open for the next moveToNext; it is closed
					// in finally.
					Car car = parse(cursor, false);
					carList.add(car);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			carList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return carList;
	}

	/**
	 * Looks up one car by owner and car id with bound parameters; only the first matching row is
	 * read, and null means blank input, no match or an error.
	 */
	public Car query(String username, String id) {
		Car car = null;
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(id)) {
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM PersonalCar WHERE Memberid=? AND CarId=?";
				cursor = rawQuery(sql, new String[] { username, id });
				if (cursor != null) {
					if (cursor.moveToNext()) {
						car = parse(cursor, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return car;
	}

	/**
	 * Counts the cars stored for the given Memberid; blank input or an error returns 0.
	 */
	public int queryCount(String tel) {
		int count = 0;

		if (TextUtils.isEmpty(tel)) {
			return count;
		}

		Cursor cursor = null;
		try {
			cursor = rawQuery("select count(*) from PersonalCar where Memberid=?", new String[] { tel });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					// count(*) yields a single row whose column 0 holds the total.
					count = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * Reads a Car from the cursor's current row; closes the cursor afterwards when isClose is set.
	 */
	public Car parse(Cursor cursor, boolean isClose) {
		if (cursor != null) {
			try {
				Car car = new Car();
				// Columns are found by name, so their order in the cursor does not matter; a
				// missing column makes getColumnIndex return -1, the read throws, the exception is
				// caught and null is returned.
				car.setID(cursor.getString(cursor.getColumnIndex(PersonalCarTable.CID)));
				car.setENGINENO(cursor.getString(cursor.getColumnIndex(PersonalCarTable.ENGINENO)));
				car.setMEMBERID(cursor.getString(cursor.getColumnIndex(PersonalCarTable.MEMBERID)));
				car.setCARNUM(cursor.getString(cursor.getColumnIndex(PersonalCarTable.CARNUM)));
				return car;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && isClose)
					cursor.close();
			}
		} else {
			if (cursor != null && isClose) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * 放入数据
	 */
	private ContentValues getCarContentValues(Car car) {
		// Writes the same four columns that parse reads, so a stored car comes back with the same
		// id, engine number, member id and plate number.
		ContentValues cv = new ContentValues();
		cv.put(PersonalCarTable.CID, car.getID());
		cv.put(PersonalCarTable.ENGINENO, car.getENGINENO());
		cv.put(PersonalCarTable.MEMBERID, car.getMEMBERID());
		cv.put(PersonalCarTable.CARNUM, car.getCARNUM());
		return cv;
	}

}
