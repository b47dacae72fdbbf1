/*
 * Wraps the single giftCode string from a server answer.
 */
package cn.sy233.sdk.usercenter.model;

public class GiftCode {
    public String giftCode;
}
