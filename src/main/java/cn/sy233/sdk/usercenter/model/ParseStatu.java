/*
 * Holds the order status field of a pay status answer.
 */
package cn.sy233.sdk.usercenter.model;

public class ParseStatu {
    /** 1 pending, 2 paid, 3 failed */
    public int status;
}
