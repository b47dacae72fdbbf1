/*
 * Wraps the gifts list of a server answer as GiftModel objects.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class GiftParser {
    public List<GiftModel> gifts;
}
