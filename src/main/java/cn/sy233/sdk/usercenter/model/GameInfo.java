/*
 * Holds the game's appKey and channelId, and is Serializable so it can be cached.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

public class GameInfo implements Serializable {
    public String appKey;
    public String channelId;
}
