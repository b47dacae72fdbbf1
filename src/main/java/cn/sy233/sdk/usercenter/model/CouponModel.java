/*
 * Describes one coupon as the server sends it, together with the selection state that the charge
 * and coupon-selection dialogs keep on it. It is Serializable so it can be cached.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

public class CouponModel implements Serializable {
    public String couponId;
    public String couponName;
    public String couponDesc;
    /** in cents */
    public int reduceMoney;
    /** least order amount in cents, 0 = no limit */
    public int limitMoney;
    public String limitTime;
    public String useTime;
    /** the amount GameChargeDialog deducts, taken from reduceMoney */
    public int couponPrice;
    public boolean isSelect;
    /** the "use no coupon" choice of SelectCouponDialog */
    public boolean isNull;
}
