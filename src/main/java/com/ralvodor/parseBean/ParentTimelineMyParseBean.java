/*
 * Holds the growth-record timeline shown for one baby, with the nickname of the selected check-in.
 * The bean is Parcelable. The constructor and writeToParcel handle two fields in the same order:
 * the typed timeline list first, then the nickname.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

/**
 * 宝宝的成长记录数据
 */
public class ParentTimelineMyParseBean extends BasisBean implements Parcelable {

    public ArrayList<ClassChatListBean> timelines;
    /**
     * 当前选中宝宝的昵称
     **/
    public String checkinNick;

    /**
     * Reads in the same order writeToParcel writes; a list written as null reads back as null.
     */
    protected ParentTimelineMyParseBean(Parcel in) {
        timelines = in.createTypedArrayList(ClassChatListBean.CREATOR);
        checkinNick = in.readString();
    }

    public static final Creator<ParentTimelineMyParseBean> CREATOR = new Creator<ParentTimelineMyParseBean>() {
        @Override
        public ParentTimelineMyParseBean createFromParcel(Parcel in) {
            return new ParentTimelineMyParseBean(in);
        }

        @Override
        public ParentTimelineMyParseBean[] newArray(int size) {
            return new ParentTimelineMyParseBean[size];
        }
    };

    public ParentTimelineMyParseBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores no class names, so reading it needs ClassChatListBean.CREATOR.
        dest.writeTypedList(timelines);
        dest.writeString(checkinNick);
    }
}
