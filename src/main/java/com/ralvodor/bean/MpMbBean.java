package com.ralvodor.bean;

import java.util.List;

/** A public account's message card: header picture or text, a card, body, keywords, link and tail. */
public class MpMbBean {
    public String head_image;
    public String head_text;
    public HeadCard head_card;
    public String url;
    public String tail_text;
    public Data data;

    public static class HeadCard {
        public String image;
        public String text1;
        public String text2;
    }

    public static class Data {
        public String content;
        public List<String> keywords;
    }
}
