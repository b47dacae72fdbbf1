/*
 * Describes one user-center menu entry: display text, target url, icon, description, id and sort
 * order, plus flags for new entries and guest access.
 */
package cn.sy233.sdk.usercenter.model;

import java.io.Serializable;

/**
 * A user-center menu entry. Built-in entries (isorgmenu) name a mipmap in iconpath; server
 * entries give an image location. The menu list is cached, so it must stay Serializable.
 */
public class MenuItem implements Serializable {
    public String name;
    public String url;
    public boolean isorgmenu;
    public String iconpath;
    public String desc;
    public int id;
    public int sort;
    public boolean isnew;
    public boolean iscanguest;

    /**
     * Leaves every field at its default, so the fields can be filled one by one.
     */
    public MenuItem() {
    }

    /**
     * Sets every field except iscanguest, which stays false.
     */
    public MenuItem(String name, String url, boolean isorgmenu, String iconpath, String desc, int id, int sort, boolean isnew) {
        this.name = name;
        this.url = url;
        this.isorgmenu = isorgmenu;
        this.iconpath = iconpath;
        this.desc = desc;
        this.id = id;
        this.sort = sort;
        this.isnew = isnew;
    }
}
