package com.ralvodor.activity.webview;

/**
 * Posted by a web page screen when it closes (type 0, with its title), so the page that opened it
 * through newWebview can be told.
 */
public class NewWebviewEvent {
    public int type;
    public String title;
}
