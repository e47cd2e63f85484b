/*
 * Carries an unsent class post back as a draft through a Parcel: the draft flag, the chosen class
 * check-in, the text, the selected pictures or videos and the post type. The Parcel constructor
 * must read the fields in the same order that writeToParcel writes them, so a new field has to be
 * added to both at the same position.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 未发出的班级动态，作为草稿交还给打开发布页的页面。
 */
public class PublishDongtaiDetail implements Parcelable {
    private boolean draft;
    private CheckinClassBean classCheckin;
    private String content;
    private ArrayList<Image> selectList;
    private String type;//发布类型

    public PublishDongtaiDetail() {
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public CheckinClassBean getClassCheckin() {
        return classCheckin;
    }

    public void setClassCheckin(CheckinClassBean classCheckin) {
        this.classCheckin = classCheckin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Image> getSelectList() {
        return selectList;
    }

    public void setSelectList(ArrayList<Image> selectList) {
        this.selectList = selectList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    protected PublishDongtaiDetail(Parcel in) {
        draft = in.readByte() != 0;
        // Read with CheckinClassBean's class loader so the nested Parcelable can be rebuilt; a
        // null written by writeParcelable comes back as null.
        classCheckin = in.readParcelable(CheckinClassBean.class.getClassLoader());
        content = in.readString();
        // createTypedArrayList pairs with writeTypedList below and rebuilds each Image through
        // Image.CREATOR; a null list that was written comes back as null.
        selectList = in.createTypedArrayList(Image.CREATOR);
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte, 1 for true.
        dest.writeByte((byte) (draft ? 1 : 0));
        dest.writeParcelable(classCheckin, flags);
        dest.writeString(content);
        dest.writeTypedList(selectList);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublishDongtaiDetail> CREATOR = new Creator<PublishDongtaiDetail>() {
        @Override
        public PublishDongtaiDetail createFromParcel(Parcel in) {
            return new PublishDongtaiDetail(in);
        }

        @Override
        public PublishDongtaiDetail[] newArray(int size) {
            return new PublishDongtaiDetail[size];
        }
    };
}
