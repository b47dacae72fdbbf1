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
	 * Returns null until getInstance has been called once.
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
		// Loads the whole table into memory once; rows whose object could not be deserialized are
		// deleted.
		loadAll();
	}

	private void loadAll() {
		List<PublicCache> prop = dao.queryAll(PublicCache.class);
		if (prop != null && prop.size() > 0) {
			for (PublicCache p : prop) {
				if (p.publicObj != null) {
					cache.put(p.key, p);
				} else {
					dao.delete(p);
				}
			}
		}
	}

	public void put(String key, Object value) {
		PublicCache t = new PublicCache();
		t.key = key;
		t.publicObj = value;

		// The row for a key is deleted before the insert so that the table keeps one row per key.
		if (cache.containsKey(key)) {
			dao.delete(t);
		}
		cache.put(key, t);
		dao.insert(t);
	}

	public Object get(String key) {
		PublicCache p = cache.get(key);
		return p == null ? null : p.publicObj;
	}

	public Object getOrDefault(String key, Object defaultValue) {
		PublicCache p = cache.get(key);
		// A key stored with a null value returns null, not defaultValue.
		return p == null ? defaultValue : p.publicObj;
	}

	public void remove(String key) {
		PublicCache p = new PublicCache();
		p.key = key;
		cache.remove(key);

		dao.delete(p);
	}

	public void clear() {
		cache.clear();
		dao.deleteAll();
	}
}
