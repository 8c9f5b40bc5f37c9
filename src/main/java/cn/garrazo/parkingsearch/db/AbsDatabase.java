package cn.garrazo.parkingsearch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garrazo.parkingsearch.api.bean.DatabaseHelper;

/**
 * Thin helpers over one SQLiteDatabase obtained from DatabaseHelper. Subclasses pass table and
 * column names as plain strings.
 */
public abstract class AbsDatabase {

    public SQLiteDatabase mSQLiteDatabase = null;

    public AbsDatabase(Context context) {
        this.mSQLiteDatabase = DatabaseHelper.getDatabase(context);
    }

    protected long insert(String tableName, ContentValues contentValues) {
        return mSQLiteDatabase.insert(tableName, null, contentValues);
    }

    /**
     * whereColumn is a column name joined into the WHERE clause as "whereColumn=?", and only the
     * values are bound.
     * Passing "ParkId=? and Type" with two args gives "ParkId=? and Type=?".
     */
    protected int update(String tableName, ContentValues contentValues, String whereColumn, String... selectionArgs) {
        return mSQLiteDatabase.update(tableName, contentValues, whereColumn + "=?", selectionArgs);
    }

    protected Cursor query(String tableName, String columns[]) {
        return this.query(tableName, columns, null, null, null, null, null, null);
    }

    protected Cursor query(String tableName, String columns[], String selection, String... selectionArgs) {
        return this.query(tableName, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * In this overload sortOrder comes before selection, unlike the (columns, selection, args) overload.
     */
    protected Cursor query(String tableName, String columns[], String sortOrder, String selection, String... selectionArgs) {
        return this.query(tableName, columns, selection, selectionArgs, null, null, null, sortOrder);
    }

    protected Cursor query(String tableName, String columns[], String selection, String selectionArgs[],
            String groupBy, String having, String orderBy, String limit) {
        return mSQLiteDatabase.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    protected Cursor rawQuery(String sql, String args[]) {
        return mSQLiteDatabase.rawQuery(sql, args);
    }

    /**
     * Same "whereColumn=?" convention as update and delete, selecting every column of the matching rows.
     */
    protected Cursor rawQuery(String table, String whereColumn, String... selectionArgs) {
        String sql = "SELECT * FROM " + table + " WHERE " + whereColumn + "=?";
        return mSQLiteDatabase.rawQuery(sql, selectionArgs);
    }

    /**
     * With no WHERE clause, every row of the table is deleted and the removed row count is
     * returned.
     */
    protected int delete(String tableName) {
       return mSQLiteDatabase.delete(tableName, null, null);
    }

    protected int delete(String tableName, String whereColumn, String... selectionArgs) {
        return mSQLiteDatabase.delete(tableName, whereColumn + "=?", selectionArgs);
    }


}
