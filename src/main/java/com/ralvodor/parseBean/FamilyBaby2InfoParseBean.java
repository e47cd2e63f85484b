package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 宝宝资料与家庭成员：家长身份（爸爸、妈妈……）每个只能有一人。
 * Only the data fields cross a parcel, as in MemberInfoParseBean.
 */
public class FamilyBaby2InfoParseBean extends BaseBean implements Parcelable {
    public BabyBean baby;
    public String title;//我的身份
    public ArrayList<ParentBean> parents;//已有的家长

    public FamilyBaby2InfoParseBean() {
    }

    public String getMyTitle() {
        return title;
    }

    public ArrayList<ParentBean> getParents() {
        return parents;
    }

    public static class BabyBean implements Parcelable {
        public String babyId;
        public String name;
        public String photo;
        public String birth;

        public BabyBean() {
        }

        @Override
        public String toString() {
            return "BabyBean{babyId='" + babyId + "', name='" + name + "'}";
        }

        protected BabyBean(Parcel in) {
            babyId = in.readString();
            name = in.readString();
            photo = in.readString();
            birth = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(babyId);
            dest.writeString(name);
            dest.writeString(photo);
            dest.writeString(birth);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BabyBean> CREATOR = new Creator<BabyBean>() {
            @Override
            public BabyBean createFromParcel(Parcel in) {
                return new BabyBean(in);
            }

            @Override
            public BabyBean[] newArray(int size) {
                return new BabyBean[size];
            }
        };
    }

    public static class ParentBean implements Parcelable {
        public String memberid;
        public String nick;
        public String title;//身份编号 1..n

        public ParentBean() {
        }

        /**
         * 0 when title is missing or not a number.
         */
        public int getTitleInt() {
            try {
                return title == null ? 0 : Integer.parseInt(title.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public String toString() {
            return "ParentBean{nick='" + nick + "', title='" + title + "'}";
        }

        protected ParentBean(Parcel in) {
            memberid = in.readString();
            nick = in.readString();
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(memberid);
            dest.writeString(nick);
            dest.writeString(title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ParentBean> CREATOR = new Creator<ParentBean>() {
            @Override
            public ParentBean createFromParcel(Parcel in) {
                return new ParentBean(in);
            }

            @Override
            public ParentBean[] newArray(int size) {
                return new ParentBean[size];
            }
        };
    }

    protected FamilyBaby2InfoParseBean(Parcel in) {
        baby = in.readParcelable(BabyBean.class.getClassLoader());
        title = in.readString();
        parents = in.createTypedArrayList(ParentBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(baby, flags);
        dest.writeString(title);
        dest.writeTypedList(parents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FamilyBaby2InfoParseBean> CREATOR = new Creator<FamilyBaby2InfoParseBean>() {
        @Override
        public FamilyBaby2InfoParseBean createFromParcel(Parcel in) {
            return new FamilyBaby2InfoParseBean(in);
        }

        @Override
        public FamilyBaby2InfoParseBean[] newArray(int size) {
            return new FamilyBaby2InfoParseBean[size];
        }
    };
}
