/*
 * Wraps one CheckinClassBean so that it can travel through a Parcel.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One of the user's babies on the Me tab: the class it is checked in with (and its baby). */
public class UserHomeItemBean implements Parcelable {
    public CheckinClassBean checkinClassBean;

    public UserHomeItemBean(CheckinClassBean checkinClassBean) {
        this.checkinClassBean = checkinClassBean;
    }

    protected UserHomeItemBean(Parcel in) {
        // Uses CheckinClassBean's class loader to rebuild the nested Parcelable that writeToParcel
        // stores; a null bean makes the round trip as null.
        checkinClassBean = in.readParcelable(CheckinClassBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the nested bean, which keeps this in step with the single read in the Parcel
        // constructor.
        dest.writeParcelable(checkinClassBean, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserHomeItemBean> CREATOR = new Creator<UserHomeItemBean>() {
        @Override
        public UserHomeItemBean createFromParcel(Parcel in) {
            return new UserHomeItemBean(in);
        }

        @Override
        public UserHomeItemBean[] newArray(int size) {
            return new UserHomeItemBean[size];
        }
    };
}
