/*
 * Maps annotated model objects to SQLite rows by reflection and back, and runs the cache table's
 * insert, query and delete through the shared CacheDbHelper. Fields marked with Column become
 * columns, and the Table annotation supplies the table name. A Column flagged as id maps to the
 * autoincrement _id column. makeContentValues, cursorToObject and buildCreateTableSql all branch
 * on the field type's simple name over the same set of types, storing Map, List and Object fields
 * as Java-serialized blobs.
 */
package cn.sy233.sdk.publiccache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import app.core.Logger;

public class CacheDao {

	/**
	 * Static, but assigned in the private constructor, so it is null until getInstance has run
	 * once.
	 */
	private static CacheDbHelper dbHelper;
	private static CacheDao instance = null;

	public static synchronized CacheDao getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the singleton from retaining an Activity.
			instance = new CacheDao(context.getApplicationContext());
		}
		return instance;
	}

	private CacheDao(Context context) {
		dbHelper = new CacheDbHelper(context);
	}

	/**
	 * 添加一条缓存
	 * 
	 * @return 新行的ID，失败为-1
	 */
	public long insert(PublicCache row) {
		return dbHelper.insert(CacheDao.getTableName(PublicCache.class),
				makeContentValues(row));
	}

	/**
	 * 查询全部缓存
	 */
	public <T> List<T> queryAll(Class<T> clazz) {
		// Returns whatever CacheDbHelper.query returns, which is null rather than an empty list
		// when the table has no rows.
		return dbHelper.query(CacheDao.getTableName(PublicCache.class), null,
				null, null, null, null, null, clazz);
	}

	/**
	 * 删除一条缓存
	 * 
	 * @return 是否成功
	 */
	public boolean delete(PublicCache row) {
		// Rows are matched by key alone, so every row with that key is deleted regardless of its
		// other columns.
		return dbHelper.delete(CacheDao.getTableName(PublicCache.class),
				"key=?", new String[] { row.key });
	}

	/**
	 * 删除全部缓存
	 * 
	 * @return 是否成功
	 */
	public boolean deleteAll() {
		return dbHelper.delete(CacheDao.getTableName(PublicCache.class), "",
				new String[] {});
	}

	/**
	 * 反射出ContentValues
	 */
	private ContentValues makeContentValues(Object data) {
		ContentValues values = new ContentValues();
		try {
			Field[] fields = data.getClass().getDeclaredFields();// 通过反射获取类的所有字段
			for (int i = 0; i < fields.length; i++) {
				fields[i].setAccessible(true);// 设置可通过反射访问该字段
				Column column = fields[i].getAnnotation(Column.class);
				// The id field is skipped so that SQLite assigns _id on insert.
				if (column != null && !column.isId()) {
					String columnName = column.name();
					// Matching uses the declared type's simple name, so a field declared as
					// HashMap or ArrayList matches no branch and is not written. Only fields
					// declared exactly as Map, List or Object are serialized.
					String typeName = fields[i].getType().getSimpleName();// 获取字段类型名称
					if (typeName.equals("int")) {
						values.put(columnName, fields[i].getInt(data));
					}
					if (typeName.equals("long")) {
						values.put(columnName, fields[i].getLong(data));
					} else if (typeName.equals("String")) {
						values.put(columnName, (String) fields[i].get(data));
					} else if (typeName.equals("boolean")) {
						values.put(columnName, fields[i].getBoolean(data));
					} else if (typeName.equals("double")) {
						values.put(columnName, fields[i].getDouble(data));
					} else if (typeName.equals("float")) {
						values.put(columnName, fields[i].getFloat(data));
					} else if (typeName.equals("byte")) {
						values.put(columnName, fields[i].getByte(data));
					} else if (typeName.equals("byte[]")) {
						values.put(columnName, (byte[]) fields[i].get(data));
					} else if (typeName.equals("Map")) {
						// If serialization fails, the result is an empty byte array, which is
						// stored as is.
						values.put(columnName, serialize(fields[i].get(data)));
					} else if (typeName.equals("List")) {
						values.put(columnName, serialize(fields[i].get(data)));
					} else if (typeName.equals("Object")) {
						values.put(columnName, serialize(fields[i].get(data)));
					}
				}
			}
		} catch (IllegalArgumentException e) {
			Logger.log("makeContentValues:"+e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.log("makeContentValues:"+e.getMessage());
		}
		return values;
	}

	/**
	 * cursor >> obj
	 */
	public static Object cursorToObject(Cursor cursor, Class clazz) {
		Object obj;
		try {
			// clazz needs an accessible no-argument constructor. Any failure here or in the field
			// loop makes the method return null.
			obj = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				fields[i].setAccessible(true);
				Column column = fields[i].getAnnotation(Column.class);
				if (column != null) {
					if (column.isId()) {
						// Id fields are read from the fixed _id column and set with setLong, so
						// they must be declared long.
						fields[i].setLong(
								obj,
								cursor.getLong(cursor.getColumnIndex("_id")));
					} else {
						String columnName = column.name();
						String typeName = fields[i].getType().getSimpleName();
						int index = cursor.getColumnIndex(columnName);
						if (typeName.equals("int")) {
							fields[i].setInt(obj, cursor.getInt(index));
						}
						if (typeName.equals("long")) {
							fields[i].setLong(obj, cursor.getLong(index));
						} else if (typeName.equals("String")) {
							fields[i].set(obj, cursor.getString(index));
						} else if (typeName.equals("boolean")) {
							// Booleans are stored as 0 or 1 integers, so any non-zero value reads
							// back as true.
							fields[i].setBoolean(obj, cursor.getInt(index) != 0);
						} else if (typeName.equals("double")) {
							fields[i].setDouble(obj, cursor.getDouble(index));
						} else if (typeName.equals("float")) {
							fields[i].setFloat(obj, cursor.getFloat(index));
						} else if (typeName.equals("byte")) {
							fields[i].setByte(obj, (byte) cursor.getInt(index));
						} else if (typeName.equals("byte[]")) {
							fields[i].set(obj, cursor.getBlob(index));
						} else if (typeName.equals("List")) {
							// A blob that fails to deserialize gives null, and the field then
							// keeps whatever value the constructor gave it.
							Object value = deserialize(cursor.getBlob(index));
							if (value != null) {
								fields[i].set(obj, value);
							}
						} else if (typeName.equals("Map")) {
							Object value = deserialize(cursor.getBlob(index));
							if (value != null) {
								fields[i].set(obj, value);
							}
						} else if (typeName.equals("Object")) {
							Object value = deserialize(cursor.getBlob(index));
							if (value != null) {
								fields[i].set(obj, value);
							}
						}
					}
				}
			}
			return obj;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取建表的SQL语句
	 */
	public static String buildCreateTableSql(Class clazz) {
		StringBuilder sql = new StringBuilder();
		String tableName = getTableName(clazz);
		// A class without a Table annotation produces an empty string instead of SQL.
		if (TextUtils.isEmpty(tableName)) {
			return "";
		}
		sql.append("CREATE TABLE IF NOT EXISTS " + tableName);
		sql.append("(");
		Field[] fields = clazz.getDeclaredFields();
		Column column;
		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			column = fields[i].getAnnotation(Column.class);
			if (column != null) {
				if (column.isId()) {
					sql.append("_id INTEGER PRIMARY KEY autoincrement,");
				} else {
					String columnName = column.name();
					String typeName = fields[i].getType().getSimpleName();
					if (typeName.equals("int")) {
						sql.append(columnName + " INTEGER,");
					}
					if (typeName.equals("long")) {
						sql.append(columnName + " INTEGER,");
					} else if (typeName.equals("String")) {
						sql.append(columnName + " TEXT,");
					} else if (typeName.equals("boolean")) {
						sql.append(columnName + " INTEGER,");
					} else if (typeName.equals("double")) {
						sql.append(columnName + " REAL,");
					} else if (typeName.equals("float")) {
						sql.append(columnName + " REAL,");
					} else if (typeName.equals("byte")) {
						sql.append(columnName + " INTEGER,");
					} else if (typeName.equals("byte[]")) {
						sql.append(columnName + " BLOB,");
					} else if (typeName.equals("Map")) {
						sql.append(columnName + " BLOB,");
					} else if (typeName.equals("List")) {
						sql.append(columnName + " BLOB,");
					} else if (typeName.equals("Object")) {
						sql.append(columnName + " BLOB,");
					}
				}
			}
		}
		// Each column clause ends with a comma, and the last comma is swapped for the closing
		// bracket. For table t with an id field and a String column name, this yields CREATE TABLE
		// IF NOT EXISTS t(_id INTEGER PRIMARY KEY autoincrement,name TEXT);
		sql.replace(sql.length() - 1, sql.length(), ");");
		return sql.toString();
	}

	/**
	 * 获取类所对应的表的名称
	 */
	public static String getTableName(Class clazz) {
		Table annotation = (Table) clazz.getAnnotation(Table.class);
		if (annotation == null) {
			return "";
		} else {
			return annotation.name();
		}
	}

	/**
	 * 序列化方法
	 */
	public static byte[] serialize(Object object) {
		byte[] result;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			// The object and everything it references must be Serializable; otherwise the catch
			// returns an empty array.
			objectOutputStream.writeObject(object);
			result = byteArrayOutputStream.toByteArray();
			objectOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = new byte[0];
		}
		return result;
	}

	/**
	 * 反序列化方法
	 */
	public static Object deserialize(byte[] bytes) {
		Object object = null;
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					bytes);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					byteArrayInputStream);
			// Any failure, including a null array or one too short to hold a stream header, is
			// printed and null is returned.
			object = objectInputStream.readObject();
			byteArrayInputStream.close();
			objectInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
