/*
 * Holds a response that carries a list of clues plus errcode and errmsg inherited from BasisBean.
 * The whole response is parcelable: the clue list is written first as a typed list, followed by
 * errcode and errmsg. Each nested CluesByBean parcels its eleven fields, including a nested
 * coordinate parcelable and a string list of images, in one fixed order mirrored by its protected
 * constructor.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public class ClueByMeBean extends BasisBean implements Parcelable {

    /**
     * Stays null until it is assigned or unparceled.
     */
    public ArrayList<CluesByBean> clues;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList calls writeToParcel on each CluesByBean, and a null list round-trips back
        // to null through createTypedArrayList.
        dest.writeTypedList(this.clues);
        // errcode and errmsg come from BasisBean; writing them here carries the status across the
        // Parcel together with the clues.
        dest.writeInt(this.errcode);
        dest.writeString(this.errmsg);
    }

    protected ClueByMeBean(Parcel in) {
        // Uses CluesByBean.CREATOR to rebuild each element, so the element layout must match
        // CluesByBean.writeToParcel.
        this.clues = in.createTypedArrayList(CluesByBean.CREATOR);
        this.errcode = in.readInt();
        this.errmsg = in.readString();
    }

    public static final Parcelable.Creator<ClueByMeBean> CREATOR = new Parcelable.Creator<ClueByMeBean>() {
        @Override
        public ClueByMeBean createFromParcel(Parcel source) {
            return new ClueByMeBean(source);
        }

        @Override
        public ClueByMeBean[] newArray(int size) {
            return new ClueByMeBean[size];
        }
    };

    /**
     * Stores one clue: the reporter's avatar, name and mobile, the clue id, address, coordinates,
     * description, images, creation time, an int status and a source string.
     */
    public static class CluesByBean implements Parcelable {

        public String avatar;
        public String name;
        public String mobile;
        public int clue_id;
        public String clue_addr;
        /**
         * Parcelled through writeParcelable, so a null value survives the round trip as null.
         */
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
            dest.writeString(this.avatar);
            dest.writeString(this.name);
            dest.writeString(this.mobile);
            dest.writeInt(this.clue_id);
            dest.writeString(this.clue_addr);
            // The coordinate object is written between clue_addr and clue_desc, and the
            // constructor reads it at the same position.
            dest.writeParcelable(this.clue_addr_lng_lat, flags);
            dest.writeString(this.clue_desc);
            dest.writeStringList(this.clue_img);
            dest.writeLong(this.create_time);
            dest.writeInt(this.status);
            dest.writeString(this.source);
        }

        /**
         * Reads in the same eleven-step order as writeToParcel; changing one side alone corrupts
         * every later field.
         */
        protected CluesByBean(Parcel in) {
            this.avatar = in.readString();
            this.name = in.readString();
            this.mobile = in.readString();
            this.clue_id = in.readInt();
            this.clue_addr = in.readString();
            // The coordinate class's own loader is passed so that readParcelable can find its
            // CREATOR.
            this.clue_addr_lng_lat = in.readParcelable(WarningHistoryBabyBean.LngLatBean.class.getClassLoader());
            this.clue_desc = in.readString();
            this.clue_img = in.createStringArrayList();
            this.create_time = in.readLong();
            this.status = in.readInt();
            this.source = in.readString();
        }

        public static final Parcelable.Creator<CluesByBean> CREATOR = new Parcelable.Creator<CluesByBean>() {
            @Override
            public CluesByBean createFromParcel(Parcel source) {
                return new CluesByBean(source);
            }

            @Override
            public CluesByBean[] newArray(int size) {
                return new CluesByBean[size];
            }
        };
    }
}
