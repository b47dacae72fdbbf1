/*
 * Plain mutable record for one analytics entry. Its type decides which of the other fields
 * ReportManager fills into the payload and sends.
 */
package report;

import java.util.Collections;
import java.util.Map;

public class ReportEvent {
	public long id;

	public long time = 0;

	/**
	 * event type
	 * 开启 0
	 * 界面 1
	 * Pager 2
	 * 事件 3
	 */
	public int type;

	/**
	 * Empty defaults mean an unset name goes out as an empty string instead of the key being left
	 * out.
	 */
	public String activityName = "";

	public String pagerName = "";

	public int openCount = 0;

	public long duration = 0;

	public String eventId = "";

	public Map<String, Object> eventParams = Collections.emptyMap();

	public int eventDuration = 0;

	public int state = 0;

	public int extra = 0;

	/**
	 * Leaves out extra, so two events that differ only in that field print the same.
	 */
	@Override
	public String toString() {
		return "ReportEvent{" +
				"id=" + id +
				", time=" + time +
				", type=" + type +
				", activityName='" + activityName + '\'' +
				", pagerName='" + pagerName + '\'' +
				", openCount=" + openCount +
				", duration=" + duration +
				", eventId='" + eventId + '\'' +
				", eventParams=" + eventParams +
				", eventDuration=" + eventDuration +
				", state=" + state + '}';
	}
}
