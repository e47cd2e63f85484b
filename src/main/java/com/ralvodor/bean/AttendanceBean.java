/*
 * Serializable value holder for one attendance feed item, so it can go into an Intent or Bundle.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 考勤动态（style 20）：宝宝入园离园的状态与建议。
 */
public class AttendanceBean implements Serializable {
    public String baby_name;
    public String baby_image;
    public String baby_status_text;//状态说明，如"已入园"
    public String advice_text;//建议
    public String url;//考勤详情页
}
