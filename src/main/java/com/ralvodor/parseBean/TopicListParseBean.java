/*
 * Holds a plate's topic list, split into pinned and regular topics, plus a parcelable record of
 * the plate a new community post targets.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 版块的话题列表：置顶的（top）与其余的（main）。
 */
public class TopicListParseBean extends BaseBean {
    /**
     * Pinned topics; main holds the rest.
     */
    public ArrayList<NewTopic> top;
    public ArrayList<NewTopic> main;

    /**
     * 发布到社区时的版块信息。
     */
    public static class Info implements Parcelable {
        public String plate_id;

        public Info() {
        }

        /**
         * Reads back the single string that writeToParcel writes; both must change together if
         * fields are added.
         */
        protected Info(Parcel in) {
            plate_id = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(plate_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    /**
     * One topic entry of either list, serializable, linking to its plate by plate_id.
     */
    public static class NewTopic implements Serializable {
        public String post_id;
        public String plate_id;
        public String title;
        public ArrayList<String> cover;//封面图片
    }
}
