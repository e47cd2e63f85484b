/*
 * Carries a list of lost-child alerts through a Parcel. The outer bean writes its list with
 * writeTypedList. Each MyBabyLostBean then writes its text, time, place, pictures, status and two
 * people in turn, nesting LngLatBean and PersonBean as Parcelables. Every Parcel constructor here
 * reads its fields in exactly the order its writeToParcel writes them, so a field added to one
 * must be added to the other at the same position.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The user's lost-child alerts: for each, the child, when and where it was lost, the contact
 * and the alert's status.
 */
public class WarningHistoryBabyBean implements Parcelable {

    public ArrayList<MyBabyLostBean> babyLosts;

    public WarningHistoryBabyBean() {
    }

    protected WarningHistoryBabyBean(Parcel in) {
        // Rebuilds each element through MyBabyLostBean.CREATOR to match writeTypedList; a null
        // list comes back as null.
        babyLosts = in.createTypedArrayList(MyBabyLostBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count followed by each alert's fields, in the order of
        // MyBabyLostBean.writeToParcel.
        dest.writeTypedList(babyLosts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WarningHistoryBabyBean> CREATOR = new Creator<WarningHistoryBabyBean>() {
        @Override
        public WarningHistoryBabyBean createFromParcel(Parcel in) {
            return new WarningHistoryBabyBean(in);
        }

        @Override
        public WarningHistoryBabyBean[] newArray(int size) {
            return new WarningHistoryBabyBean[size];
        }
    };

    public static class MyBabyLostBean implements Parcelable {
        public String lost_desc;
        public long lost_time;
        public String lost_addr;
        public LngLatBean lost_addr_lng_lat;
        public ArrayList<String> baby_img;
        public int status;
        public PersonBean contact_member;
        public PersonBean baby;

        protected MyBabyLostBean(Parcel in) {
            lost_desc = in.readString();
            lost_time = in.readLong();
            lost_addr = in.readString();
            // Nested Parcelables need their own class loader; a place that was written as null
            // comes back as null.
            lost_addr_lng_lat = in.readParcelable(LngLatBean.class.getClassLoader());
            // createStringArrayList pairs with writeStringList; a null picture list stays null.
            baby_img = in.createStringArrayList();
            status = in.readInt();
            // The two people are read in the order they were written, contact first and then the
            // child; swapping these lines would swap the two people.
            contact_member = in.readParcelable(PersonBean.class.getClassLoader());
            baby = in.readParcelable(PersonBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(lost_desc);
            dest.writeLong(lost_time);
            dest.writeString(lost_addr);
            dest.writeParcelable(lost_addr_lng_lat, flags);
            dest.writeStringList(baby_img);
            dest.writeInt(status);
            dest.writeParcelable(contact_member, flags);
            dest.writeParcelable(baby, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This is the creator that the outer createTypedArrayList uses to rebuild each alert.
         */
        public static final Creator<MyBabyLostBean> CREATOR = new Creator<MyBabyLostBean>() {
            @Override
            public MyBabyLostBean createFromParcel(Parcel in) {
                return new MyBabyLostBean(in);
            }

            @Override
            public MyBabyLostBean[] newArray(int size) {
                return new MyBabyLostBean[size];
            }
        };
    }

    /** A person of an alert: the contact (name, mobile) or the child (nick, gender, age). */
    public static class PersonBean implements Parcelable {
        /**
         * The contact and the child share this one type; the fields a person does not use travel
         * as null or 0.
         */
        public String name;
        public String mobile;
        public String nick;
        public String gender;
        public int age;

        /**
         * Reads the four strings and then age, the same order writeToParcel uses.
         */
        protected PersonBean(Parcel in) {
            name = in.readString();
            mobile = in.readString();
            nick = in.readString();
            gender = in.readString();
            age = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(mobile);
            dest.writeString(nick);
            dest.writeString(gender);
            dest.writeInt(age);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PersonBean> CREATOR = new Creator<PersonBean>() {
            @Override
            public PersonBean createFromParcel(Parcel in) {
                return new PersonBean(in);
            }

            @Override
            public PersonBean[] newArray(int size) {
                return new PersonBean[size];
            }
        };
    }

    /** A place as longitude and latitude. */
    public static class LngLatBean implements Parcelable {
        /**
         * Longitude comes first here, the reverse of MapBean, and the Parcel order keeps lng
         * first.
         */
        public double lng;
        public double lat;

        /**
         * Reads lng and then lat to match writeToParcel; reading them in the other order would
         * silently swap the coordinates.
         */
        protected LngLatBean(Parcel in) {
            lng = in.readDouble();
            lat = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(lng);
            dest.writeDouble(lat);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LngLatBean> CREATOR = new Creator<LngLatBean>() {
            @Override
            public LngLatBean createFromParcel(Parcel in) {
                return new LngLatBean(in);
            }

            @Override
            public LngLatBean[] newArray(int size) {
                return new LngLatBean[size];
            }
        };
    }
}
