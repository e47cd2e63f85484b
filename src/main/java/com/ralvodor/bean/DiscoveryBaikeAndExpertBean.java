/*
 * Holds empty nested placeholder types for the discover page's encyclopedia, expert and
 * expert-live entries.
 */
package com.ralvodor.bean;

/**
 * 发现页的百科、专家与专家直播。
 */
public class DiscoveryBaikeAndExpertBean {

    public static class BaikeBean {
    }

    public static class ExpertBean {
    }

    public static class ExpertOnLiveBean {
    }
}
