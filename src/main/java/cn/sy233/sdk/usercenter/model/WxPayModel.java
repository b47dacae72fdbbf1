/*
 * Describes one WeChat order by its trade type and trade number; the page url is used only in the
 * H5 flow.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * A WeChat order. Cached for WebviewActivity and sent to the cashier service, so it must stay
 * Serializable.
 */
public class WxPayModel implements Serializable {
    /** "wx" (cashier app) or "wxh5" (H5 page) */
    public String tradeType;
    public String tradeNo;
    /** the H5 pay page for "wxh5" */
    public String url;
}
