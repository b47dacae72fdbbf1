/*
 * Keeps a registry of string-keyed callback objects and calls, by reflection, their methods whose
 * CallbackMethad annotation id matches a requested id. dispatch and its three wrappers select
 * either one key or every key. Each matching method is wrapped in a MethodRunnable and then run
 * inline on the main thread, posted to a Handler, or queued on a one-thread executor.
 * finishActivities uses the same registry to drop and finish any registered Activity.
 */
package cn.sy233.sdk.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class CallbackManager {

	private static final String TAG = CallbackManager.class.getSimpleName();
	public static boolean enabled = false;

	private static CallbackManager instance = null;

	public static synchronized CallbackManager getInstance() {
		if (null == instance) {
			instance = new CallbackManager();
		}
		return instance;
	}

	private CallbackManager() {
		// The no-argument Handler binds to the Looper of the thread that first calls getInstance,
		// so posted callbacks run on that thread.
		handler = new Handler();
		executor = new ScheduledThreadPoolExecutor(1);
	}

	/**
	 * Because this is a ConcurrentHashMap, finishActivities can remove entries while iterating
	 * over them without a ConcurrentModificationException.
	 */
	private ConcurrentHashMap<String, Object> callbacks = new ConcurrentHashMap<String, Object>();
	/**
	 * 异步线程池
	 */
	public ThreadPoolExecutor executor;
	private Handler handler;

	public synchronized void register(String key, Object callback) {
		callbacks.put(key, callback);
	}

	public synchronized void unregister(String key) {
		callbacks.remove(key);
	}

	public void finishActivities() {
		Iterator iterator = callbacks.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			Object value = entry.getValue();
			if (value instanceof Activity) {
				callbacks.remove(entry.getKey());
				((Activity) value).finish();
			}
		}
	}

	/**
	 * 调用callbacks中的方法
	 * @param id method.id
	 */
	public synchronized void dispatch(String id, String callbackKey,
			Boolean isImmediate, Object... params) {

		Iterator iterator = callbacks.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			Object target = entry.getValue();
			// A null callbackKey matches every entry; otherwise only the entry whose key equals it
			// is used.
			if ((callbackKey == null)
					|| (entry.getKey().equals(callbackKey))) {
				// Only the target class's own methods and those of its direct superclass are
				// searched, so annotated methods higher in the hierarchy are not found.
				Method[] methods = target.getClass().getDeclaredMethods();
				Method[] superMethods = target.getClass().getSuperclass()
						.getDeclaredMethods();

				Method[] allMethods = new Method[methods.length
						+ superMethods.length];
				System.arraycopy(methods, 0, allMethods, 0, methods.length);
				System.arraycopy(superMethods, 0, allMethods, methods.length,
						superMethods.length);

				for (Method method : allMethods) {
					CallbackMethad annotation = method.getAnnotation(CallbackMethad.class);
					if ((annotation != null)
							&& (annotation.id().equalsIgnoreCase(id))) {
						method.setAccessible(true);
						Runnable runnable = new MethodRunnable(target, method,
								params);
						// isImmediate is unboxed here, so it must not be null. Immediate calls run
						// inline when already on the main thread and are posted otherwise.
						// Non-immediate calls queue in order on the single executor thread.
						if (isImmediate) {
							if (isMainThread()) {
								runnable.run();
							} else {
								handler.post(runnable);
							}
						} else {
							executor.execute(runnable);
						}
					}
				}
			}
		}
	}

	public synchronized void dispatchAllWith(String id,
			Boolean isImmediate, Object... params) {
		dispatch(id, null, isImmediate, params);
	}

	public synchronized void dispatchTo(String id, String callbackKey,
			Boolean isImmediate) {
		// With an empty params array, the target method must take no parameters, or take one
		// Object[] parameter and be reached through the retry in MethodRunnable.
		dispatch(id, callbackKey, isImmediate, new Object[0]);
	}

	public synchronized void dispatchAll(String id, Boolean isImmediate) {
		dispatch(id, null, isImmediate, new Object[0]);
	}

	class MethodRunnable implements Runnable {

		Object[] args;
		Method method;
		Object target;

		public MethodRunnable(Object target, Method method, Object[] args) {
			this.target = target;
			this.method = method;
			this.args = args;
		}

		@Override
		public void run() {
			try {
				method.invoke(target, args);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// 参数不匹配时，把整个参数数组作为单个参数再试一次
				try {
					// Example: params ("a", 1) against a method with one Object[] parameter fails
					// the first invoke on argument count, and this retry passes the whole array as
					// that one argument.
					method.invoke(target, new Object[] { this.args });
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}
}
