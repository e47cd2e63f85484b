/*
 * Carries a list of nearby kindergartens, each with location, fees, tags and display details, and
 * also declares a separate holder for the user's own position. All three types are Parcelable and
 * each writes and reads its fields in one fixed order that both sides share. The outer bean
 * parcels its list with writeList and reads it back into a new ArrayList. Because of this, a null
 * list arrives on the other side as an empty one.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public class NearbyKindergartenParseBean extends BasisBean implements Parcelable {
   public ArrayList<NearbyKindergarten> data;

    @Override
    public String toString() {
        // Includes inherited errcode and errmsg along with the list.
        return "{errcode:"+errcode+", errmsg:"+errmsg+", data"+data+"}";
    }

    public static class NearbyKindergarten implements Parcelable {
        public String kindergartenname;
        public String lat;
        public String lng;
        public String teaching_wages;//全日制
        public String board_wages;//住宿费
        /**
         * Written and read as a String array, so a null array round-trips as null.
         */
        public String[] tag;
        public String address;
        public String distance;
        public String kindergartenurl;
        public int iswebsite;//园所是否有网站
        /**
         * 剩余名额
         */
        public String residual_degree;
        /**
         * 缩略图
         */
        public String photo;
        /**
         * 闭园时间
         */
        public String outime;

        public NearbyKindergarten() {

        }

        /**
         * True only for a non-null value of at least two characters; "" and a one-character value
         * such as "0" both hide it.
         */
        public boolean showOutime() {
            return outime != null && outime.length() > 1;
        }

        @Override
        public String toString() {
            // Leaves out kindergartenurl, iswebsite, residual_degree, photo and outime.
            return "{ kindergartenname="+kindergartenname+", lat="+lat+", lng="+lng+", teaching_wages="+teaching_wages+", " +
                    "board_wages="+board_wages+", tag"+ tag+", address="+address+", distance="+distance+"}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * tag is written after distance, not in declaration order; the Parcel constructor follows
         * this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.kindergartenname);
            dest.writeString(this.lat);
            dest.writeString(this.lng);
            dest.writeString(this.teaching_wages);
            dest.writeString(this.board_wages);
            dest.writeString(this.address);
            dest.writeString(this.distance);
            dest.writeStringArray(this.tag);
            dest.writeString(this.kindergartenurl);
            dest.writeInt(this.iswebsite);
            dest.writeString(this.residual_degree);
            dest.writeString(this.photo);
            dest.writeString(this.outime);
        }

        /**
         * Must read in the exact order writeToParcel writes, otherwise the strings after a change
         * shift into the wrong fields.
         */
        protected NearbyKindergarten(Parcel in) {
            this.kindergartenname = in.readString();
            this.lat = in.readString();
            this.lng = in.readString();
            this.teaching_wages = in.readString();
            this.board_wages = in.readString();
            this.address = in.readString();
            this.distance = in.readString();
            this.tag = in.createStringArray();
            this.kindergartenurl = in.readString();
            this.iswebsite = in.readInt();
            this.residual_degree = in.readString();
            this.photo = in.readString();
            this.outime = in.readString();
        }

        public static final Creator<NearbyKindergarten> CREATOR = new Creator<NearbyKindergarten>() {
            @Override
            public NearbyKindergarten createFromParcel(Parcel source) {
                return new NearbyKindergarten(source);
            }

            @Override
            public NearbyKindergarten[] newArray(int size) {
                return new NearbyKindergarten[size];
            }
        };
    }

    /**
     * Holds the user's own position and place as plain strings.
     */
    public static class NearbyKindergartenCurrPosition implements Parcelable {
		private static final long serialVersionUID = 1L;
        public String longitude;
        public String latitude;
        
		public String myAddress;//我的地址
        public String myCity;//我所在的城市

        public NearbyKindergartenCurrPosition() {

        }

        @Override
        public String toString() {
            return "{longitude=" + longitude
                    + ", latitude=" + latitude
            		+ ", myAddress=" + myAddress
            		+ ", myCity=" + myCity;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * latitude goes before longitude here, the reverse of the declarations; the Parcel
         * constructor reads it in this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.latitude);
            dest.writeString(this.longitude);
            dest.writeString(this.myAddress);
            dest.writeString(this.myCity);
        }


        /**
         * Mirrors writeToParcel: latitude, longitude, myAddress, myCity.
         */
        protected NearbyKindergartenCurrPosition(Parcel in) {
            this.latitude = in.readString();
            this.longitude = in.readString();
            this.myAddress = in.readString();
            this.myCity = in.readString();
        }

        public static final Creator<NearbyKindergartenCurrPosition> CREATOR = new Creator<NearbyKindergartenCurrPosition>() {
            @Override
            public NearbyKindergartenCurrPosition createFromParcel(Parcel source) {
                return new NearbyKindergartenCurrPosition(source);
            }

            @Override
            public NearbyKindergartenCurrPosition[] newArray(int size) {
                return new NearbyKindergartenCurrPosition[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element's class along with its fields, which is why reading needs
        // a class loader.
        dest.writeList(this.data);
    }

    public NearbyKindergartenParseBean() {
    }

    protected NearbyKindergartenParseBean(Parcel in) {
        // A fresh list is created first because readList only appends; a list written as null
        // leaves it empty.
        this.data = new ArrayList<NearbyKindergartenParseBean.NearbyKindergarten>();
        in.readList(this.data, NearbyKindergarten.class.getClassLoader());
    }

    public static final Creator<NearbyKindergartenParseBean> CREATOR = new Creator<NearbyKindergartenParseBean>() {
        @Override
        public NearbyKindergartenParseBean createFromParcel(Parcel source) {
            return new NearbyKindergartenParseBean(source);
        }

        @Override
        public NearbyKindergartenParseBean[] newArray(int size) {
            return new NearbyKindergartenParseBean[size];
        }
    };
}
