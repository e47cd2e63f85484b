/*
 * Holds one target on the share panel: its id for telling clicks apart, its name and its icon
 * resource.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 分享面板上的一个目标：编号（点击时据此区分）、名称与图标。
 */
public class ShareForm implements Serializable {
    public int id;
    public String name;
    public int iconRes;

    public ShareForm(int id, String name, int iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
    }
}
