/*
 * Carries an Alipay order's trade number and the order string that the pay call needs.
 */
package cn.sy233.sdk.usercenter.model;

public class AlipayModel {
    public String tradeNo;
    /** the order string handed to PayTask.payV2 */
    public String responseBody;
}
