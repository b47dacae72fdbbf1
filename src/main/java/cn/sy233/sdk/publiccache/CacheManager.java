/*
 * Keeps an in-memory map from key to PublicCache row, mirrored in the database through CacheDao
 * and loaded once in the constructor. Reads use the map only; put, remove and clear update the map
 * and then the table.
 */
package cn.sy233.sdk.publiccache;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {

	private static CacheManager instance;

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns null until getInstance has created the instance.
	 */
	public static synchronized CacheManager peekInstance() {
		return instance;
	}

	private Context context;
	private CacheDao dao;
	private Map<String, PublicCache> cache;

	private CacheManager(Context context) {
		this.context = context;
		cache = new HashMap<String, PublicCache>();
		dao = CacheDao.getInstance(context);
		loadAll();
	}

	private void loadAll() {
		List<PublicCache> rows = dao.queryAll(PublicCache.class);
		if (rows != null && rows.size() > 0) {
			for (PublicCache row : rows) {
				// Rows whose publicObj is null are deleted from the table instead of being loaded.
				if (row.publicObj != null) {
					cache.put(row.key, row);
				} else {
					dao.delete(row);
				}
			}
		}
	}

	public void put(String key, Object value) {
		PublicCache row = new PublicCache();
		row.key = key;
		row.publicObj = value;

		// Deleting the old row before inserting keeps a single row per key in the table.
		if (cache.containsKey(key)) {
			dao.delete(row);
		}
		cache.put(key, row);
		dao.insert(row);
	}

	public Object get(String key) {
		PublicCache row = cache.get(key);
		return row == null ? null : row.publicObj;
	}

	public Object getOrDefault(String key, Object defaultValue) {
		PublicCache row = cache.get(key);
		return row == null ? defaultValue : row.publicObj;
	}

	public void remove(String key) {
		PublicCache row = new PublicCache();
		row.key = key;
		cache.remove(key);

		dao.delete(row);
	}

	public void clear() {
		cache.clear();
		dao.deleteAll();
	}
}
