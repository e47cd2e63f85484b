package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family message to answer: subType 1 is someone's request to join the baby's family (applyId,
 * from memberName), any other an invitation to join it (inviteId).
 */
public class FamilyMessageItemParseBean implements Parcelable {
    public int msgId;
    public int babyId;
    public int subType;
    public int applyId;
    public int inviteId;
    public String memberName;

    public FamilyMessageItemParseBean() {
    }

    protected FamilyMessageItemParseBean(Parcel in) {
        msgId = in.readInt();
        babyId = in.readInt();
        subType = in.readInt();
        applyId = in.readInt();
        inviteId = in.readInt();
        memberName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgId);
        dest.writeInt(babyId);
        dest.writeInt(subType);
        dest.writeInt(applyId);
        dest.writeInt(inviteId);
        dest.writeString(memberName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FamilyMessageItemParseBean> CREATOR = new Creator<FamilyMessageItemParseBean>() {
        @Override
        public FamilyMessageItemParseBean createFromParcel(Parcel in) {
            return new FamilyMessageItemParseBean(in);
        }

        @Override
        public FamilyMessageItemParseBean[] newArray(int size) {
            return new FamilyMessageItemParseBean[size];
        }
    };
}
