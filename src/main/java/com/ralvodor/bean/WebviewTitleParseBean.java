/*
 * Holds the title bar a web page sets: its title, its bar colour, and left and right button lists,
 * each button naming a JS function to call when it is tapped.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 网页通过 JS 设置的标题栏：标题、背景色与左右两侧的按钮。
 */
public class WebviewTitleParseBean implements Serializable {
    public String navigationBarTitle;
    public String navBarColor;
    public ArrayList<TitleButton> leftButtons;
    public ArrayList<TitleButton> rightButtons;

    /**
     * 标题栏上的一个按钮：显示图标（图标字体）或文字，点击时调用网页的 callback。
     */
    public static class TitleButton implements Serializable {
        public String style;//"icon"：显示图标 "title"：显示文字
        public String icon;
        public String title;
        public String callback;//网页中的 JS 函数名
        public String callbackParameters;
    }
}
