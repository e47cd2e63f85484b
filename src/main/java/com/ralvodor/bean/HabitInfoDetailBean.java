package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;

import java.util.List;

/**
 * The answer of parent_habit_detail: one habit of a baby in a class, its days (tasks) and, once
 * finished, the medal.
 */
public class HabitInfoDetailBean extends BaseBean {
    public String classname;
    public String kindergartenname;
    public String babyname;
    public long babyid;
    public InfoBean info;
    public List<TasksBean> tasks;
    public MedalBean medal;

    public static class InfoBean {
        public String templateid;
        /** 0 while the baby has not joined the habit. */
        public int taskid;
        public String name;
        public String banner;
        public String push_time;
        public String article_title;
        public String article_pic;
        public String summary;
        public String tomorrow_article;
        public int join_count;
        public String color;
        public String article_url;
        public String desc_url;
        public String plate_id;
        public String community_tags;
        /** The avatars of the babies who joined. */
        public List<String> babys;
        public String anim_url;
        public List<String> audios;
        public String share_pic;
        public String share_text;

        /** What the animation page plays: the habit's name, colour and audios, as JSON. */
        public String getAnimJsonData() {
            InfoBean anim = new InfoBean();
            anim.name = name;
            anim.color = color;
            anim.audios = audios;
            return JsonUtil.toJson(anim);
        }
    }

    /** One day of the habit. */
    public static class TasksBean {
        public int taskid;
        public int subtaskid;
        /** The day's number, from 1. */
        public int order;
        /** 1 for today's task. */
        public int today;
        /** The check-in record of the day; 0 while not checked. */
        public int recordid;
        /** 1 for the habit's last day. */
        public int last;

        public boolean isLastDay() {
            return last == 1;
        }
    }

    public static class MedalBean {
        public String url;
    }

    /** A post about the habit (api_parent_v1_habit_list). */
    public static class PostsBean {
        public String id;
        public String nick;
        public String content;
        public String createtime;
    }
}
