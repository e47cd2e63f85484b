/*
 * Holds one ad slot shown among topics: its id, cover pictures, target link and list position.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题中的广告位。
 */
public class HotTopicAd implements Serializable {
    public int id;
    public ArrayList<String> covers;//图片
    public String link;//点击打开的地址
    public int position;//广告位：1、6、11
}
