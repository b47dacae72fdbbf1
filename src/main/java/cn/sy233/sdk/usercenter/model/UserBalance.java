/*
 * Carries the figures of one balance answer; none of them is checked or computed here.
 */
package cn.sy233.sdk.usercenter.model;

/**
 * The balance answer; UserInfo.setMoney copies every figure.
 */
public class UserBalance {
    public int balance;
    public int platformMoney;
    public int pGameMoney;
    public int totalcoupon;
    public int disVal;
    public String disDec;
    public int pVal;
}
