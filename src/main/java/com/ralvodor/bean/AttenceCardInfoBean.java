/*
 * Carries a baby's card details between screens as a Parcelable. The Parcel constructor and
 * writeToParcel move the nine string fields in one fixed order, and CREATOR rebuilds instances
 * from that order.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A baby's attendance card: card_num is empty while no card is bound; can_unbind "0" when the
 * kindergarten does not let parents unbind it.
 */
public class AttenceCardInfoBean implements Parcelable {
    public String babyid;
    public String baby_name;
    public String baby_image;
    public String kindergarten_name;
    public String class_name;
    public String card_num;
    public String card_num_show;
    public String bind_time;
    /**
     * A string field, so the "0" value must be compared as text; a check against the int 0 would
     * not compile or match.
     */
    public String can_unbind;

    public AttenceCardInfoBean() {
    }

    /**
     * Reads must follow writeToParcel field by field; adding, removing or reordering a field in
     * only one of the two shifts every later value.
     */
    protected AttenceCardInfoBean(Parcel in) {
        babyid = in.readString();
        baby_name = in.readString();
        baby_image = in.readString();
        kindergarten_name = in.readString();
        class_name = in.readString();
        card_num = in.readString();
        card_num_show = in.readString();
        bind_time = in.readString();
        can_unbind = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(babyid);
        dest.writeString(baby_name);
        dest.writeString(baby_image);
        dest.writeString(kindergarten_name);
        dest.writeString(class_name);
        dest.writeString(card_num);
        dest.writeString(card_num_show);
        dest.writeString(bind_time);
        dest.writeString(can_unbind);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<AttenceCardInfoBean> CREATOR = new Creator<AttenceCardInfoBean>() {
        @Override
        public AttenceCardInfoBean createFromParcel(Parcel in) {
            return new AttenceCardInfoBean(in);
        }

        @Override
        public AttenceCardInfoBean[] newArray(int size) {
            return new AttenceCardInfoBean[size];
        }
    };
}
