package com.ralvodor.bean;

import java.util.List;

/**
 * A public account's question message (attribute "qr" of a chat message): a header like
 * MpMbBean's, the text, and the answer buttons (each [event, label]) sent back by im_msg_event.
 */
public class MpQrBean {
    public String head_image;
    public String head_text;
    public MpMbBean.HeadCard head_card;
    public QrData data;

    public static class QrData {
        public String content;
        public String etype;
        public String eid;
        public List<String[]> events;
    }
}
