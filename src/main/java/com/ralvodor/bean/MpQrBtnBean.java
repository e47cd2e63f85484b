/*
 * Holds one quick-button reply kept as a local database row: the local key, the message id and the
 * text that was sent, reached through plain getters and setters.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 公众号聊天里快捷按钮发出的消息：消息id与按钮上的文字，保存在本地数据库。
 */
public class MpQrBtnBean implements Serializable {
    private int id;//本地主键
    private String msgId;
    private String myMsg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMyMsg() {
        return myMsg;
    }

    public void setMyMsg(String myMsg) {
        this.myMsg = myMsg;
    }
}
