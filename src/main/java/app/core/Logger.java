/*
 * Static log entry point with an empty body, so calls do nothing.
 */
package app.core;

public class Logger {


    public static void log(String msg) {
        // 日志输出已关闭
    }
}
