/*
 * Queues analytics events and error messages in memory and posts them to reporting endpoints. Each
 * add pushes under the flush task's lock, then starts a thread that runs the task. The task sends
 * pending errors first, then splits events by type into batches and posts each non-empty batch,
 * removing what it sent. reportLogin and reportDevice post directly instead. On success, both
 * store the device id under "UUID" in the shared cache.
 */
package report;

import app.http.HttpRequest;
import app.http.HttpResult;
import app.http.ResultCallback;
import app.config.ApiUrls;
import app.core.DeviceInfo;
import device.DeviceIdHelper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

	private static final String TAG = "ReportManager";

	private static ReportManager instance;

	/**
	 * Both queues are guarded by the flushTask monitor. push adds at the front, so batches list
	 * the newest events first.
	 */
	private LinkedList<ReportEvent> pendingEvents;
	private LinkedList<ErrorEvent> pendingErrors;
	private ScheduledThreadPoolExecutor executor;
	/**
	 * Also serves as the lock. Its synchronized run and the adders' synchronized blocks use the
	 * same object, so a flush never sees a list change while it iterates.
	 */
	private Runnable flushTask;
	private Context context;

	/**
	 * The first caller's application Context is kept for the singleton's whole lifetime, and later
	 * Context arguments are ignored.
	 */
	public static synchronized ReportManager getInstance(Context context) {
		if (instance == null) {
			instance = new ReportManager(context);
		}
		return instance;
	}

	private ReportManager(Context context) {
		this.context = context.getApplicationContext();
		pendingEvents = new LinkedList<>();
		pendingErrors = new LinkedList<>();
		executor = new ScheduledThreadPoolExecutor(1);
		// Runs on a fresh thread for each flush. Concurrent flushes wait on the lock, and a later
		// one finds the lists already drained.
		flushTask = new Runnable() {
			@Override
			public synchronized void run() {
				// Errors are sent even when no events are pending. The copy fixes exactly which
				// entries are removed afterwards.
				if (pendingErrors.size() > 0)
					putErrors(new ArrayList<>(pendingErrors));
				if (pendingEvents == null || pendingEvents.size() <= 0)
					return;

				Batch openEvents = new Batch("opens");
				Batch activityEvents = new Batch("activitys");
				Batch pageEvents = new Batch("pagers");
				Batch events = new Batch("events");

				// Activity and pager batches both go to the stays endpoint, as separate requests
				// keyed "activitys" and "pagers".
				distributeEvents(pendingEvents, openEvents, activityEvents, pageEvents, events);
				putBatch(ApiUrls.RPT_LAUNCH_URL, openEvents);
				putBatch(ApiUrls.RPT_STAYS_URL, activityEvents);
				putBatch(ApiUrls.RPT_STAYS_URL, pageEvents);
				putBatch(ApiUrls.RPT_EVENTS_URL, events);
			}

			private void putBatch(String url, Batch batch) {
				if (batch.events.size() <= 0)
					return;
				Map<String, Object> params = new HashMap<>();
				// The body has a single key, the batch name, as in {"opens": [ ... ]}.
				params.put(batch.name, batch.json);
				send(url, params);
				// Events leave the queue as soon as the request is enqueued, whatever the server
				// later answers.
				pendingEvents.removeAll(batch.events);
			}


			private void putErrors(List<ErrorEvent> errors) {

				List<Map<String, Object>> errorList = new ArrayList<>();

				for (ErrorEvent error : errors) {
					errorList.add(buildErrorParams(error));
				}

				Map<String, Object> params = new HashMap<>();
				params.put("errors", new JSONArray(errorList));
				send(ApiUrls.RPT_ERRORS_URL, params);
				pendingErrors.removeAll(errors);
			}

			private void send(String url, Map<String, Object> params) {
				HttpRequest.Builder builder = new HttpRequest.Builder()
						.setUrl(url)
						.postSigned();
				builder.setParams(params);
				builder.build().enqueue(null);
			}

		};

	}

	/**
	 * Each event's JSON and the event itself are appended to its type's batch at matching
	 * positions. A type outside 0 to 3 matches no case, so it is neither sent nor removed and
	 * stays queued.
	 */
	private void distributeEvents(List<ReportEvent> events, Batch openEvents, Batch activityEvents, Batch pageEvents, Batch customEvents) {
		for (ReportEvent event : events) {
			switch (event.type) {
				case 0:
					openEvents.json.put(buildOpenParams(event));
					openEvents.events.add(event);
					break;
				case 1:
					activityEvents.json.put(buildActivityParams(event));
					activityEvents.events.add(event);
					break;
				case 2:
					pageEvents.json.put(buildPagerParams(event));
					pageEvents.events.add(event);
					break;
				case 3:
					customEvents.json.put(buildEventParams(event));
					customEvents.events.add(event);
					break;
			}
		}
	}

	/**
	 * On JSONException the trace is printed and the partly filled object is returned, so one bad
	 * field does not drop the entry.
	 */
	private JSONObject buildActivityParams(ReportEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("activityName", event.activityName);
			json.put("duration", event.duration);
			json.put("packageName", context.getPackageName());
			json.put("time", event.time);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private JSONObject buildEventParams(ReportEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("eventParams", HttpRequest.mapToJson(event.eventParams));
			json.put("time", event.time);
			json.put("eventId", event.eventId);
			json.put("eventDuration", event.eventDuration);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private Map<String, Object> buildPagerParams(ReportEvent event) {
		Map<String, Object> json = new HashMap<>();
		json.put("", "");
		return json;
	}

	/**
	 * Open entries always carry action 1 together with the package name, time and page name.
	 */
	private JSONObject buildOpenParams(ReportEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("packageName", context.getPackageName());
			json.put("action", 1);
			json.put("time", event.time);
			json.put("activityName", event.activityName);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Holds one endpoint's payload: name is the JSON key, json holds the serialized entries, and
	 * events holds the originals to remove after sending.
	 */
	class Batch {
		public String name;

		public Batch(String name) {
			this.name = name;
		}

		public JSONArray json = new JSONArray();

		public List<ReportEvent> events = new ArrayList<>();
	}

	/**
	 * Device payload for reportDevice: the id from DeviceIdHelper plus hardware, network and build
	 * identifiers read from Build and DeviceInfo.
	 */
	private Map<String, Object> buildDeviceInfo() {
		Map<String, Object> json = new HashMap<>();
		json.put("uuid", DeviceIdHelper.getDeviceId(context));
		json.put("packageName", context.getPackageName());
		json.put("imei", DeviceInfo.getImei(context));
		json.put("imsi", DeviceInfo.getImsi(context));
		json.put("model", Build.MODEL);
		json.put("mac", DeviceInfo.getMacAddress(context));
		json.put("systemVer", Build.VERSION.RELEASE);
		json.put("resolution", DeviceInfo.getScreenResolution(context));
		json.put("devInfo", Build.DEVICE);
		json.put("fingerprint", Build.FINGERPRINT);
		json.put("releId", Build.ID);
		json.put("product", Build.PRODUCT);
		json.put("serial", Build.SERIAL);
		json.put("radioVer", Build.getRadioVersion());
		json.put("releTime", Build.TIME);
		return json;
	}

	/**
	 * Only time and message are sent; id, level and code stay local.
	 */
	private Map<String, Object> buildErrorParams(ErrorEvent error) {
		Map<String, Object> json = new HashMap<>();
		json.put("time", error.time);
		json.put("errorMsg", error.errorMsg);

		return json;
	}

	/**
	 * The push locks on flushTask, the same monitor a running flush holds, so it waits until that
	 * flush ends.
	 */
	public void addEvent(ReportEvent event) {
		synchronized (flushTask) {
			pendingEvents.push(event);
		}
		flush();
	}

	/**
	 * The timestamp is taken when the error is recorded, not when it is sent.
	 */
	public void addError(String errorMsg) {
		ErrorEvent errorEvent = new ErrorEvent();
		errorEvent.errorMsg = errorMsg;
		errorEvent.time = System.currentTimeMillis();
		synchronized (flushTask) {
			pendingErrors.push(errorEvent);
		}
		flush();
	}

	/**
	 * Sends one login event straight to the events endpoint, bypassing the queue, together with
	 * the device id and the cached token.
	 */
	public void reportLogin(UserInfo userInfo) {

		ReportEvent event = new ReportEvent();

		GameInfo gameInfo = (GameInfo) CacheManager.peekInstance().get(ApiUrls.GAME_INFO_KEY);
		String token = (String) CacheManager.peekInstance().getOrDefault("token", "");
		event.eventId = "550";//登录SDK事件ID
		Map<String, Object> map = new HashMap<>();
		// Login type 4 marks a guest; any other type sends isGuest 0.
		if (userInfo.loginType == 4) {
			map.put("isGuest", 1);
		} else {
			map.put("isGuest", 0);
		}
		map.put("gameId", gameInfo.appKey);//游戏Id
		map.put("uid", userInfo.uid);//注册用户Id
		UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
		// Without a current sub-account, the id is sent as an empty string.
		if ( subAccount != null) {
			map.put("id", subAccount.id);
		}else{
			map.put("id", "");
		}
		event.time = System.currentTimeMillis();
		event.eventParams = map;
		Map<String, Object> params = new HashMap<>();
		params.put("uuid", DeviceIdHelper.getDeviceId(context));
		params.put("token", token);

		JSONArray events = new JSONArray();
		events.put(buildEventParams(event));

		params.put("events", events);

		HttpRequest.Builder builder = new HttpRequest.Builder()
				.setUrl("https://api.report.example/sdk/rpt/events")
				.postSigned();
		builder.setParams(params);
		builder.build().enqueue(new ResultCallback() {
			@Override
			public void onResult(int code, String msg) {
			}

			@Override
			public void onResult(int code, HttpResult result) {
				// Storing UUID here also makes any later reportDevice call send nothing.
				String uuid = DeviceIdHelper.getDeviceId(context);
				CacheManager.peekInstance().put("UUID", uuid);
			}
		});

	}
	public void reportDevice() {
		String uuidStr = (String) CacheManager.peekInstance().get("UUID");
		// Device data is sent only while no UUID is cached. The success handler stores one, so
		// after a successful report, later calls are skipped.
		if (TextUtils.isEmpty(uuidStr)) {
			HttpRequest.Builder builder = new HttpRequest.Builder()
					.setUrl("https://api.report.example/sdk/rpt/device")
					.postSigned();
			builder.setParams(buildDeviceInfo());
			builder.build().enqueue(new ResultCallback() {
				@Override
				public void onResult(int code, String msg) {
				}

				@Override
				public void onResult(int code, HttpResult result) {
					String uuid = DeviceIdHelper.getDeviceId(context);
					CacheManager.peekInstance().put("UUID", uuid);
				}
			});
		}
	}
	/**
	 * Each call starts a new thread running flushTask, so every add triggers its own send attempt.
	 */
	private void flush() {
		new Thread(flushTask).start();
	}
}
