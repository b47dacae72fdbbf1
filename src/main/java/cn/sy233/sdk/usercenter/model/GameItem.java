/*
 * Describes one purchase: the item code and name, the game's own order id, the price, and the game
 * server it is bought on.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * The item a game pays for, handed from SdkManager.pay to GameChargeDialog through the cache.
 */
public class GameItem implements Serializable {
    public String itemCode;
    public String itemName;
    public String gameOrderId;
    /** in cents */
    public int price;
    public String serverName;
    public String serverId;
}
