/*
 * Wraps the coupon list of a server answer so it parses into CouponModel objects.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class CouponParser {
    public List<CouponModel> couponList;
}
