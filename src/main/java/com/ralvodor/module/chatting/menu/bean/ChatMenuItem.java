/*
 * A menu button's settings, built with chained setters. ChattingActivity makes a button only for
 * items whose show flag is true, and show defaults to false, so an item needs setShow(true) to
 * appear. An iconRes of 0 gives the button no left icon, and a tap calls the listener's
 * onItemClick.
 */
package com.ralvodor.module.chatting.menu.bean;

import com.ralvodor.sharelibrary.tree.item.TreeItem;

/** A button of the chat screen's menu row: its name, icon, type, whether it shows, what a tap does. */
public class ChatMenuItem {
    private final String name;
    private boolean show;
    private int iconRes;
    private int type;
    private TreeItem.OnItemClickListener listener;

    public ChatMenuItem(String name) {
        this.name = name;
    }

    public ChatMenuItem setShow(boolean show) {
        this.show = show;
        return this;
    }

    public ChatMenuItem setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public ChatMenuItem setType(int type) {
        this.type = type;
        return this;
    }

    public ChatMenuItem setOnItemClickListener(TreeItem.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isShow() {
        return show;
    }

    public int getIconRes() {
        return iconRes;
    }

    public TreeItem.OnItemClickListener getListener() {
        return listener;
    }
}
