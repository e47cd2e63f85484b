/*
 * Serializable record of the upcoming live programme, its flags kept as ints rather than booleans.
 */
package com.ralvodor.sharelibrary.bean.live;

import java.io.Serializable;

/**
 * 直播节目（下一个要播的）。
 */
public class LiveProgrammeBean implements Serializable {
    public String programmeId;
    public String title;
    public String startTime;//开始时间（显示用）
    public int orientation;//1：横屏播放
    public int livestreaming;//1：正在直播
}
