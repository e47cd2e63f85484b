/*
 * Holds one user's membership in a class and the baby bound there. String fields read as numbers,
 * babyId and unread, go through toInt, which turns empty or bad text into 0. hasBabyInfo builds on
 * that, clearBabyInfo empties the five baby fields, and isGraduated compares class_status with the
 * graduated constant.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 签到的班级：一个用户在一个班级里的身份，以及该班级下绑定的宝宝。
 * Passed between screens as a Parcelable ("CheckinClassBean", "classInfo", "checkin" extras).
 */
public class CheckinClassBean implements Parcelable {

    /**
     * class_status value of a class whose children have graduated; such a class is read only.
     */
    public static final int CLASS_STATUS_GRADUATED = 2;

    public String checkinid;//签到id
    public String memberid;//用户id
    public String kindergartenid;//幼儿园id
    public String kindergartenname;//幼儿园名称
    public String kindergartennametemp;//幼儿园名称（发布时使用）
    public String classid;//班级id
    public String classname;//班级名称
    public int class_status;//班级状态
    /**
     * A string, so compare it with "1" or "3" as text.
     */
    public String roleid;//角色 1：家长 3：老师
    public String nick;//用户在班级中的昵称
    public String memo;//备注名，优先于nick显示
    public String photo;//用户头像
    /**
     * Kept as a string; use getUnread to get a number.
     */
    public String unread;//未读数
    public String timelineid;//当前查看的动态id
    public String groupid;//话题组id

    //绑定的宝宝
    public String babyId;
    public String babyName;
    public String babyPhoto;
    public String babyBirth;
    public String babyTitle;//我的角色

    public CheckinClassBean() {
    }

    /**
     * 0 when no baby is bound or the id is not a number.
     */
    public int getBabyId() {
        return toInt(babyId);
    }

    /**
     * 0 when unread is missing or not a number.
     */
    public int getUnread() {
        return toInt(unread);
    }

    /**
     * A babyId that is null, empty, "0" or not a number counts as no baby, because getBabyId maps
     * each of these to 0.
     */
    public boolean hasBabyInfo() {
        return getBabyId() != 0;
    }

    /**
     * Leaves the class fields untouched, so the bean still names the class after its baby is
     * removed.
     */
    public void clearBabyInfo() {
        babyId = null;
        babyName = null;
        babyPhoto = null;
        babyBirth = null;
        babyTitle = null;
    }

    public boolean isGraduated() {
        return class_status == CLASS_STATUS_GRADUATED;
    }

    private static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Spaces around the number are trimmed, so " 12 " gives 12; "12a", a decimal or a
            // value above Integer.MAX_VALUE throws and is caught below, giving 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        // Leaves out nick, memo, photo, unread and most of the baby details.
        return "CheckinClassBean{" +
                "checkinid='" + checkinid + '\'' +
                ", kindergartenid='" + kindergartenid + '\'' +
                ", kindergartenname='" + kindergartenname + '\'' +
                ", classid='" + classid + '\'' +
                ", classname='" + classname + '\'' +
                ", class_status=" + class_status +
                ", babyId='" + babyId + '\'' +
                ", babyName='" + babyName + '\'' +
                '}';
    }

    /**
     * Reads in writeToParcel's order; class_status is the only int, so moving it or any string
     * shifts every later field.
     */
    protected CheckinClassBean(Parcel in) {
        checkinid = in.readString();
        memberid = in.readString();
        kindergartenid = in.readString();
        kindergartenname = in.readString();
        kindergartennametemp = in.readString();
        classid = in.readString();
        classname = in.readString();
        class_status = in.readInt();
        roleid = in.readString();
        nick = in.readString();
        memo = in.readString();
        photo = in.readString();
        unread = in.readString();
        timelineid = in.readString();
        groupid = in.readString();
        babyId = in.readString();
        babyName = in.readString();
        babyPhoto = in.readString();
        babyBirth = in.readString();
        babyTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkinid);
        dest.writeString(memberid);
        dest.writeString(kindergartenid);
        dest.writeString(kindergartenname);
        dest.writeString(kindergartennametemp);
        dest.writeString(classid);
        dest.writeString(classname);
        dest.writeInt(class_status);
        dest.writeString(roleid);
        dest.writeString(nick);
        dest.writeString(memo);
        dest.writeString(photo);
        dest.writeString(unread);
        dest.writeString(timelineid);
        dest.writeString(groupid);
        dest.writeString(babyId);
        dest.writeString(babyName);
        dest.writeString(babyPhoto);
        dest.writeString(babyBirth);
        dest.writeString(babyTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckinClassBean> CREATOR = new Creator<CheckinClassBean>() {
        @Override
        public CheckinClassBean createFromParcel(Parcel in) {
            return new CheckinClassBean(in);
        }

        @Override
        public CheckinClassBean[] newArray(int size) {
            return new CheckinClassBean[size];
        }
    };
}
