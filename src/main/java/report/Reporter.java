/*
 * Static entry points that turn page visits, errors and custom events into entries and hand them
 * to the ReportManager singleton. Stay time relies on one shared start timestamp. markPageStart
 * must run before reportPageLeave, and only the most recent start is kept.
 */
package report;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Reporter {

	/**
	 * Zero means no page start has been recorded yet. The value is shared across all pages.
	 */
	private static long startTimeMillis = 0L;

	public static void init(Context context) {

	}

	public static void reportPageLeave(Context context) {
		long current = System.currentTimeMillis();
		// For example, a start at 1000 and a leave at 6000 give 5000 ms. The start is not cleared,
		// so a second leave measures from the same start.
		long duration = current - startTimeMillis;
		// only durations shorter than ten days are reported
		if (startTimeMillis != 0L && duration < 864000000) {

			ReportEvent event = new ReportEvent();
			String pageName = context.getClass().getSimpleName();

			event.type = 1;
			event.activityName = pageName;
			event.duration = duration;
			event.time = System.currentTimeMillis();

			ReportManager.getInstance(context).addEvent(event);
		}
	}

	public static void markPageStart(Context context) {
		startTimeMillis = System.currentTimeMillis();
	}

	public static void reportError(Context context, String errMsg) {
		ReportManager.getInstance(context).addError(errMsg);
	}

	public static void reportPageEnter(Context context, String pageName) {
		ReportEvent event = new ReportEvent();
		// Type 0 is queued as an open entry, which carries only the page name and time.
		event.type = 0;
		event.activityName = pageName;
		event.time = System.currentTimeMillis();
		ReportManager.getInstance(context).addEvent(event);
	}

	public static void reportCurrentPage(Context context) {
		// The page name is the simple class name of the Context passed in.
		reportPageEnter(context, context.getClass().getSimpleName());
	}

	public static void reportEvent(Context context, String eventId) {
		// Delegates with an empty map and a duration of zero.
		reportEventWithParams(context, eventId, new HashMap<>());
	}

	public static void reportEventWithParams(Context context, String eventId, Map<String, Object> extras) {
		reportEventWithDuration(context, eventId, extras, 0);
	}

	public static void reportEventWithDuration(Context context, String eventId, Map<String, Object> extras, int duration) {
		ReportEvent report = new ReportEvent();
		report.type = 3;
		report.time = System.currentTimeMillis();
		report.eventId = eventId;
		report.eventParams = extras;
		report.eventDuration = duration;
		ReportManager.getInstance(context).addEvent(report);
	}

}
