/*
 * Holds a paged progress response: page_count, totalCount, volunteerCount, and errcode and errmsg
 * from BasisBean, plus a clue list. The clue list is static, so one list is shared by every
 * instance. writeToParcel does not include it, so it is never written to or read from a Parcel;
 * only the five scalar fields cross a Parcel, in the order page_count, errcode, errmsg,
 * totalCount, volunteerCount. Each nested CluesBean parcels its own twelve fields on its own.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public class CluesProgressBean extends BasisBean implements Parcelable {


    public int page_count;


    /**
     * Being static, this list belongs to the class; assigning it from any instance changes what
     * every other instance sees.
     */
    public static ArrayList<CluesBean> clues;

    public int totalCount;
    public int volunteerCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is page_count, errcode, errmsg, totalCount, volunteerCount, and the
        // constructor below reads them in that order.
        dest.writeInt(this.page_count);
        dest.writeInt(this.errcode);
        dest.writeString(this.errmsg);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.volunteerCount);
    }

    /**
     * After unparceling, clues holds whatever the static field already has; nothing about the list
     * is restored from the Parcel.
     */
    protected CluesProgressBean(Parcel in) {
        this.page_count = in.readInt();
        this.errcode = in.readInt();
        this.errmsg = in.readString();
        this.totalCount = in.readInt();
        this.volunteerCount = in.readInt();
    }

    public static final Parcelable.Creator<CluesProgressBean> CREATOR = new Parcelable.Creator<CluesProgressBean>() {
        @Override
        public CluesProgressBean createFromParcel(Parcel source) {
            return new CluesProgressBean(source);
        }

        @Override
        public CluesProgressBean[] newArray(int size) {
            return new CluesProgressBean[size];
        }
    };


    /**
     * Like the clue entry in ClueByMeBean, but with an extra item_number string that is written
     * and read first.
     */
    public static class CluesBean implements Parcelable {
        public String item_number;
        public String avatar;
        public String name;
        public String mobile;
        public int clue_id;
        public String clue_addr;
        public WarningHistoryBabyBean.LngLatBean clue_addr_lng_lat;
        public String clue_desc;
        public ArrayList<String> clue_img;
        public long create_time;
        public int status;
        public String source;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // item_number comes first, so every later field in the constructor is read one
            // position further along.
            dest.writeString(this.item_number);
            dest.writeString(this.avatar);
            dest.writeString(this.name);
            dest.writeString(this.mobile);
            dest.writeInt(this.clue_id);
            dest.writeString(this.clue_addr);
            // The coordinate object is parcelled in place between clue_addr and clue_desc.
            dest.writeParcelable(this.clue_addr_lng_lat, flags);
            dest.writeString(this.clue_desc);
            dest.writeStringList(this.clue_img);
            dest.writeLong(this.create_time);
            dest.writeInt(this.status);
            dest.writeString(this.source);
        }

        /**
         * Mirrors writeToParcel step by step, twelve values in all.
         */
        protected CluesBean(Parcel in) {
            this.item_number = in.readString();
            this.avatar = in.readString();
            this.name = in.readString();
            this.mobile = in.readString();
            this.clue_id = in.readInt();
            this.clue_addr = in.readString();
            // The coordinate class's loader is passed so its CREATOR can be resolved.
            this.clue_addr_lng_lat = in.readParcelable(WarningHistoryBabyBean.LngLatBean.class.getClassLoader());
            this.clue_desc = in.readString();
            this.clue_img = in.createStringArrayList();
            this.create_time = in.readLong();
            this.status = in.readInt();
            this.source = in.readString();
        }

        public static final Parcelable.Creator<CluesBean> CREATOR = new Parcelable.Creator<CluesBean>() {
            @Override
            public CluesBean createFromParcel(Parcel source) {
                return new CluesBean(source);
            }

            @Override
            public CluesBean[] newArray(int size) {
                return new CluesBean[size];
            }
        };
    }
}
