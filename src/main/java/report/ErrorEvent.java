/*
 * Plain record of one reported error; ReportManager sends only its time and message.
 */
package report;

public class ErrorEvent {
	public long id;

	public long time;

	public int level = 0;

	public int code;

	public String errorMsg;
}
