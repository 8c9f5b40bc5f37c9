/*
 * Stores parking records in the Parking table as two lists told apart by the Type column: type 1
 * for the collection methods and type 2 for the history methods. Writes run in a transaction on
 * the SQLiteDatabase inherited from AbsDatabase, and caught failures are printed and turned into
 * false, 0 or null. getParkingContentValues maps a Parking to column values for inserts and
 * updates, and parse maps a cursor row back, so both must use the same column names. The query
 * methods close the cursors they open.
 */
package cn.garrazo.parkingsearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.garrazo.parkingsearch.api.bean.Parking;
import cn.garrazo.parkingsearch.db.table.ParkingTable;

import java.util.ArrayList;
import java.util.List;

public class ParkingDatabase extends AbsDatabase {

    public ParkingDatabase(Context context) {
        super(context);
    }

    /**
     * 保存停车场信息
     *
     * @param parking
     * @return
     */
    public boolean saveCollection(Parking parking) {
        boolean result = false;
        if (null != parking) {
            long tid = -1;
            try {
                // The record is forced into the collection list and its nickname reset to its name
                // before mapping; no existing row is looked up first.
                parking.setType(1);
                parking.setNickName(parking.getName());
                mSQLiteDatabase.beginTransaction();
                ContentValues cv = this.getParkingContentValues(parking);
                tid = this.insert("Parking", cv);
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSQLiteDatabase.endTransaction();
            }
            // insert returns the new row ID, or -1 on failure, and tid also stays -1 if an
            // exception was thrown, so only a positive ID counts as saved.
            result = tid > 0;
        }
        return result;
    }

    /**
     * 保存历史停车信息
     *
     * @param parking
     * @return
     */
    public boolean saveHistory(Parking parking) {
        boolean result = false;
        if (null != parking) {
            parking.setType(2);
            // An existing history row for the same ParkId is bumped rather than duplicated: Times
            // "3" becomes "4" and the stored row is rewritten by its Id through update(Parking).
            Parking park = this.query(parking.getParkId(), 2);
            if (null != park) {
                // Times must hold a decimal number here; Integer.valueOf throws
                // NumberFormatException otherwise, and this method does not catch it.
                park.setTimes((Integer.valueOf(park.getTimes()) + 1) + "");
                result = this.update(park);
            } else {
                long tid = -1;
                // A first visit starts the count at 1; queryHistory sorts the list by this count.
                parking.setTimes("1");
                try {
                    mSQLiteDatabase.beginTransaction();
                    ContentValues cv = this.getParkingContentValues(parking);
                    tid = this.insert("Parking", cv);
                    mSQLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
                result = tid > 0;
            }
        }
        return result;
    }

    /**
     * 清空所有历史记录
     *
     * @return
     */
    public boolean clearHistory() {
        // Type is passed as text because clear binds it as the where argument.
        return this.clear("2");
    }

    /**
     * 清空所有停车收藏信息
     *
     * @return
     */
    public boolean clearFavorate() {
        return this.clear("1");
    }

    /**
     * A null or empty type deletes every row of both lists; otherwise only rows whose Type equals
     * the string. Returns true only when at least one row was deleted, so clearing an already
     * empty list reports false.
     */
    public boolean clear(String type) {
        int counts = -1;
        try {
            mSQLiteDatabase.beginTransaction();
            if (TextUtils.isEmpty(type)) {
                counts = this.delete("Parking");
            } else {
                counts = this.delete("Parking", "Type", type);
            }
            mSQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSQLiteDatabase.endTransaction();
        }
        return counts > 0;
    }

    /**
     * 删除收藏
     *
     * @param pid
     * @return
     */
    public boolean removeCollection(String pid) {
        return this.remove(pid, 1);
    }

    /**
     * 删除历史记录
     *
     * @param pid
     * @return
     */
    public boolean removeHistory(String pid) {
        return this.remove(pid, 2);
    }

    public boolean remove(String pid, int type) {
        boolean result = false;
        if (!TextUtils.isEmpty(pid)) {
            int counts = -1;
            try {
                mSQLiteDatabase.beginTransaction();
                // Deletes only the row in the given list, so removing a park from history keeps
                // its collection entry.
                counts = this.delete("Parking", "ParkId=? and Type", pid, type + "");
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSQLiteDatabase.endTransaction();
            }
            result = counts > 0;
        }
        return result;
    }

    /**
     * 更新 停车场信息
     *
     * @param parking
     * @return
     */
    public boolean update(Parking parking) {
        boolean result = false;
        if (null != parking) {
            int counts = -1;
            try {
                mSQLiteDatabase.beginTransaction();
                ContentValues cv = this.getParkingContentValues(parking);
                // Rows are matched by the Id column, so the Parking should carry the Id that parse
                // read back, as records from the query methods do.
                counts = this.update("Parking", cv, "Id", parking.getId());
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSQLiteDatabase.endTransaction();
            }
            result = counts > 0;
        }
        return result;
    }

    /**
     * 更新 停车场信息
     *
     * @param parkings
     * @return
     */
    public boolean update(List<Parking> parkings) {
        boolean result = false;
        if (null != parkings && !parkings.isEmpty()) {
            int counts = -1;
            try {
                mSQLiteDatabase.beginTransaction();
                for (Parking park : parkings) {
                    ContentValues cv = this.getParkingContentValues(park);
                    counts = this.update("Parking", cv, "Id", park.getId());
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back the rows already updated in this batch; the list is applied all
                    // or nothing, and one unmatched Id gives false.
                    if (counts <= 0) {
                        return result;
                    }
                }
                mSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            } finally {
                mSQLiteDatabase.endTransaction();
            }
            result = true;
        }
        return result;
    }

    /**
     * 获取所有停车场
     *
     * @return
     */
    public List<Parking> query() {
        // Reads every row of both lists; an empty table yields an empty list, while a failed query
        // yields null.
        Cursor c = null;
        try {
            c = this.query("Parking", ParkingTable.TABLE_COLUMNS);
            if (null != c) {
                List<Parking> result = new ArrayList<Parking>();
                while (c.moveToNext()) {
                    Parking park = this.parse(c, false);
                    result.add(park);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return null;
    }

    public int queryCount(int type) {
        int count = 0;
        // Any type other than 1 or 2 returns 0 without querying, as does a failed query.
        if (type == 1 || type == 2) {
            String args[] = new String[] { String.valueOf(type) };
            Cursor c = null;
            try {
                c = this.rawQuery("select count(*) from Parking where Type=?", args);
                if (null != c && c.moveToNext()) {
                    return c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }
        return count;
    }

    /**
     * 获取停车场信息
     *
     * @return
     */
    public Parking queryByPosition(int index, int type) {
        if (index < 0 || !(type == 1 || type == 2)) {
            return null;
        }
        Cursor c = null;
        Parking result = null;
        try {
            // Selects all rows of the list in the database's default order and moves to the
            // zero-based index; an index past the end makes moveToPosition false and the result
            // null.
            c = this.rawQuery("Parking", "Type", type + "");
            if (c.moveToPosition(index)) {
                result = this.parse(c, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result;
    }

    private List<Parking> query(int type) {
        // Only negative types are rejected; any other value just matches whatever rows carry it.
        if (type < 0) {
            return null;
        }
        Cursor c = null;
        try {
            c = this.rawQuery("Parking", "Type", type + "");
            if (null != c) {
                List<Parking> result = new ArrayList<Parking>();
                while (c.moveToNext()) {
                    Parking park = this.parse(c, false);
                    result.add(park);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return null;
    }

    /**
     * num caps the number of rows returned; the no-argument versions pass 0, meaning all rows.
     */
    public List<Parking> queryCollection(int num) {
        return queryToTal(1, num);
    }

    public List<Parking> queryHistory(int num) {
        return queryToTal(2, num);
    }

    public List<Parking> queryCollection() {
        return queryToTal(1, 0);
    }

    public List<Parking> queryHistory() {
        return queryToTal(2, 0);
    }

    private List<Parking> queryToTal(int type, int num) {
        Cursor c = null;
        try {
            String sql = "select * from Parking where Type=?";
            // Collections come newest first by Id and history most visited first by Times, so
            // queryHistory(5) returns the five rows with the highest counts; a num of 0 or less
            // adds no limit.
            if (type == 1) {
                sql += " order by Id desc";
            } else if (type == 2) {
                sql += " order by Times desc";
            }
            if (num > 0) {
                sql += " limit " + num;
            }
            c = this.rawQuery(sql, new String[] { type + "" });
            if (null != c) {
                List<Parking> result = new ArrayList<Parking>();
                while (c.moveToNext()) {
                    Parking park = this.parse(c, false);
                    result.add(park);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 根据停车场ID获取停车场信息
     *
     * @param pid
     * @return
     */
    public Parking queryCollectionByPid(String pid) {
        return this.query(pid, 1);
    }

    public Parking queryHistoryByPid(String pid) {
        return this.query(pid, 2);
    }

    private Parking query(String pid, int type) {
        if (TextUtils.isEmpty(pid)) {
            return null;
        }
        Cursor c = null;
        Parking result = null;
        try {
            // Only the first matching row is parsed, and parse closes the cursor itself; an empty
            // pid, no match or a failed read all give null.
            c = this.rawQuery("Parking", "ParkId=? and Type", pid, type + "");
            if (null != c && c.moveToNext()) {
                result = this.parse(c, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Reads the current row by column name, so the cursor must already sit on a row that includes
     * every listed column; a missing column or read error is caught and yields null. Single-row
     * callers pass isClose true so the cursor is closed here, while the list loops pass false to
     * keep iterating.
     */
    public Parking parse(Cursor c, boolean isClose) {
        if (null == c) {
            if (null != c && isClose) {
                c.close();
            }
            return null;
        }
        Parking park = null;
        try {
            park = new Parking();
            park.setDistrictid(c.getString(c.getColumnIndex("Districtid")));
            park.setIcon(c.getString(c.getColumnIndex("Icon")));
            park.setIconprice(c.getString(c.getColumnIndex("Iconprice")));
            park.setId(c.getString(c.getColumnIndex("Id")));
            park.setParkId(c.getString(c.getColumnIndex("ParkId")));
            park.setLocation(c.getString(c.getColumnIndex("Location")));
            park.setMeters(c.getString(c.getColumnIndex("Meters")));
            park.setName(c.getString(c.getColumnIndex("Name")));
            park.setNickName(c.getString(c.getColumnIndex("NickName")));
            park.setParkcoding(c.getString(c.getColumnIndex("Parkcoding")));
            park.setRealCount(c.getString(c.getColumnIndex("RealCount")));
            park.setTotleCount(c.getString(c.getColumnIndex("TotalCount")));
            park.setWhetherOnline(c.getString(c.getColumnIndex("WhetherOnline")));
            park.setLat(c.getString(c.getColumnIndex("Lat")));
            park.setLon(c.getString(c.getColumnIndex("Lon")));
            park.setTimes(c.getString(c.getColumnIndex("Times")));
            park.setType(c.getInt(c.getColumnIndex("Type")));
        } catch (Exception e) {
            e.printStackTrace();
            park = null;
        } finally {
            if (null != c && isClose) {
                c.close();
            }
        }
        return park;
    }

    /**
     * Id is written along with the other fields, so inserts and updates store whatever Id the
     * Parking carries.
     */
    private ContentValues getParkingContentValues(Parking park) {
        ContentValues cv = new ContentValues();
        cv.put("Id", park.getId());
        cv.put("ParkId", park.getParkId());
        cv.put("Location", park.getLocation());
        cv.put("TotalCount", park.getTotleCount());
        cv.put("RealCount", park.getRealCount());
        cv.put("Districtid", park.getDistrictid());
        cv.put("Parkcoding", park.getParkcoding());
        cv.put("WhetherOnline", park.getWhetherOnline());
        cv.put("Lat", park.getLat());
        cv.put("Lon", park.getLon());
        cv.put("Meters", park.getMeters());
        cv.put("Icon", park.getIcon());
        cv.put("Iconprice", park.getIconprice());
        cv.put("Name", park.getName());
        cv.put("NickName", park.getNickName());
        cv.put("Times", park.getTimes());
        cv.put("Type", park.getType());
        return cv;
    }

}
