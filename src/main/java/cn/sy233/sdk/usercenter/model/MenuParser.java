/*
 * Wraps the menu list of a server answer as MenuItem objects.
 */
package cn.sy233.sdk.usercenter.model;

import java.util.List;

public class MenuParser {
    public List<MenuItem> menu;
}
