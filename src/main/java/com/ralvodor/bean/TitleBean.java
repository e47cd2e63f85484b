package com.ralvodor.bean;

import java.io.Serializable;

/**
 * The labels of a screen's title bar, passed to it under TitlePresenter.KEY_TITLE: the back text,
 * the title and, when set, the right, commit, cancel and share buttons' texts.
 */
public class TitleBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String back;
    public String title;
    public String right;
    public String commit;
    public String cancel;
    public String share;

    public TitleBean(String back, String title) {
        this.back = back;
        this.title = title;
    }

    /** The back text, or fallback when there is none. */
    public String getBackStr(String fallback) {
        return back == null || back.isEmpty() ? fallback : back;
    }

    public String getTitleStr() {
        return title;
    }

    public String getRightStr() {
        return right;
    }

    public String getCommitStr() {
        return commit;
    }

    public String getCancelStr() {
        return cancel;
    }

    public String getShareStr() {
        return share;
    }
}
