/*
 * Opens the SQLite database named by DB_NAME and builds its tables from the classes in TABLES,
 * using CacheDao for each CREATE statement and table name. Each insert, update, query and delete
 * opens the database, runs one statement and closes it in a finally block. Most failures are
 * reported through the return value instead of an exception.
 */
package cn.sy233.sdk.publiccache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.core.Logger;

class CacheDbHelper extends SQLiteOpenHelper {

	private static String TAG = "DbHelper";
	private static final String DB_NAME = "imnet_cache";// 数据库名称
	/**
	 * Raising this number makes onUpgrade drop and recreate every table, discarding all cached
	 * rows.
	 */
	private static final int DB_VERSION = 2;// 数据库版本号

	public CacheDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * 需要维护的所有表
	 */
	public static final Class[] TABLES = { PublicCache.class };

	/**
	 * Runs only when the database file does not yet exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 新建表
		for (Class t : TABLES) {
			db.execSQL(CacheDao.buildCreateTableSql(t));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除表
		for (Class t : TABLES) {
			String table = CacheDao.getTableName(t);
			if (!TextUtils.isEmpty(table)) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
		}
		// 新建表
		for (Class t : TABLES) {
			db.execSQL(CacheDao.buildCreateTableSql(t));
		}
	}

	/**
	 * 插入一条数据
	 */
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = null;
		long result = -1;
		try {
			db = this.getWritableDatabase();
			// SQLiteDatabase.insert itself returns -1 on failure, so both failure paths give -1.
			result = db.insert(table, null, values);
		} catch (Exception e) {
			Logger.log(" ERROR : insert->" + table + e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * 更新数据
	 */
	public long update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = null;
		long result = -1;
		try {
			db = this.getWritableDatabase();
			result = db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			Logger.log(" ERROR : update->" + table + " : " + e.getMessage());
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * 根据条件查询
	 */
	public List query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, Class clazz) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List dataList = null;
		try {
			// Only ClassCastException is caught. Other exceptions propagate to the caller after
			// the finally block closes the cursor and the database.
			db = this.getReadableDatabase();
			cursor = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
			while (cursor.moveToNext()) {
				if (dataList == null) {
					// The list is created only on the first row, so an empty result returns null.
					// Rows that cursorToObject cannot build are skipped.
					dataList = new ArrayList(cursor.getCount());
				}
				Object obj = CacheDao.cursorToObject(cursor, clazz);
				if (obj != null) {
					dataList.add(obj);
				}
			}
		} catch (ClassCastException e) {
			Logger.log(" ERROR : find->" + table + " : " + e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}

			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
		return dataList;
	}

	/**
	 * 根据条件删除数据
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.delete(table, whereClause, whereArgs);
			// true means only that no exception was thrown, not that any row was deleted.
			return true;
		} catch (Exception e) {
			Logger.log(" ERROR : delete->" + table + " : " + e.getMessage());
			return false;
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
