package com.ralvodor.bean.event;

import java.util.HashMap;

/** How long a community page was viewed: the tracking key, its attributes, start and end in ms. */
public class CommunityDurationEvent {
    public String key;
    public HashMap<String, String> map;
    public long startTime;
    public long endTime;

    public long getDuration() {
        return endTime > startTime ? endTime - startTime : 0;
    }
}
