/*
 * Describes one gift pack: its texts, its expiry, its total and remaining counts, and whether this
 * user has received it and with which code.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * One gift pack. Handed to GiftDetailFragment through the cache, so it must stay Serializable.
 */
public class GiftModel implements Serializable {
    public String giftId;
    public String giftName;
    public String giftDetail;
    public String giftUsage;
    /** expiry time in milliseconds */
    public long expireData;
    public int giftCount;
    public int giftRemain;
    public boolean isReceive;
    public String giftCode;
}
