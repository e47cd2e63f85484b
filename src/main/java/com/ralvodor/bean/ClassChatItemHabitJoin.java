/*
 * Holds one person who joined a habit, shown in the avatar grid under a habit item, and is
 * parcelled as part of Task.joins. Its Parcel constructor and writeToParcel use the same field
 * order.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 参与小习惯打卡的人，显示在习惯条目下方的头像格子里。
 */
public class ClassChatItemHabitJoin implements Parcelable {
    public String memberid;
    public String babyid;
    public String nick;
    public String photo;

    public ClassChatItemHabitJoin() {
    }

    /**
     * Reads memberid, babyid, nick and photo in the order writeToParcel writes them. Changing one
     * side without the other mixes up the fields.
     */
    protected ClassChatItemHabitJoin(Parcel in) {
        memberid = in.readString();
        babyid = in.readString();
        nick = in.readString();
        photo = in.readString();
    }

    /**
     * Each element of Task.joins goes through this method when writeTypedList is called on the
     * list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberid);
        dest.writeString(babyid);
        dest.writeString(nick);
        dest.writeString(photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassChatItemHabitJoin> CREATOR = new Creator<ClassChatItemHabitJoin>() {
        @Override
        public ClassChatItemHabitJoin createFromParcel(Parcel in) {
            return new ClassChatItemHabitJoin(in);
        }

        @Override
        public ClassChatItemHabitJoin[] newArray(int size) {
            return new ClassChatItemHabitJoin[size];
        }
    };

    /**
     * babyid is left out of this text, so two joins that differ only by baby print the same.
     */
    @Override
    public String toString() {
        return "ClassChatItemHabitJoin{" +
                "memberid='" + memberid + '\'' +
                ", nick='" + nick + '\'' +
                ", photo='" + photo + '\'' +
                '}';
    }
}
