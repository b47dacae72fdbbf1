/*
 * Holds one response: parse stores the raw text, reads code and msg from the JSON envelope, and
 * converts data to the requested class with fastjson. HttpRequest must set httpStatus before
 * calling parse, because a body that is not JSON takes its code from it.
 */
package app.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The server's answer: {"code":200,"msg":"...","data":{...}}. code 200 is success.
 */
public class HttpResult {

    /** code from the envelope */
    public int code;
    /** HTTP status, set by HttpRequest */
    public int httpStatus;
    public String msg;
    /** the response text */
    public String rawJson;
    /** data parsed into the class handed to enqueue; null when no class was given */
    public Object result;

    public void parse(String text, Class clz) {
        rawJson = text;
        JSONObject json = null;
        try {
            json = JSON.parseObject(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null) {
            // Not an envelope: an error page or empty body gives the HTTP status, or 1000.
            code = httpStatus != 200 ? httpStatus : 1000;
            msg = text;
            return;
        }
        // getIntValue yields 0 when the envelope has no code.
        code = json.getIntValue("code");
        msg = json.getString("msg");
        if (clz != null) {
            // If the data field is missing, result stays null even when a class was given.
            result = json.getObject("data", clz);
        }
    }
}
