/*
 * Carries one chat list entry as parsed: string unread count, creation time and list id, a nested
 * data bean, int ad and type codes, and a localType that is only set locally. The read helpers
 * reach into the nested data and catch any exception, so a null link in the chain gives a default
 * of false or 0 instead of a crash. hasLikeButtons combines the raw type code with the style
 * checks of isAttendanceItem, isPostItem and isNewRecipe. All seven fields go to a Parcel in one
 * fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvodor.util.ParseUtil;

public class ClassChatListBean implements Parcelable {

    public ClassChatListBean() {
    }

    public String unread;
    public String createdatetime;
    public String listid;
    public ClassChatItemDataBean data;
    public int adid;
    public int type;

    //本地属性
    public int localType;
    /**
     * Any exception thrown while converting listid is swallowed and 0 is returned, so callers
     * cannot tell a real id of 0 from a failed parse.
     */
    public int getListId(){
        try {
            return ParseUtil.toInt(listid);
        }catch (Exception e){
        }
        return 0;
    }

    /**
     * Sets only localType; every server field stays null or 0, so the data-based helpers fall
     * through to their defaults.
     */
    public ClassChatListBean(int type) {
        localType = type;
    }

    @Override
    public String toString() {
        return "ClassChatListBean{" +
                "unread='" + unread + '\'' +
                ", createdatetime='" + createdatetime + '\'' +
                ", listid='" + listid + '\'' +
                ", data=" + data +
                ", localType=" + localType +
                '}';
    }

    //获取时间
    public long getTime() {
        // Long.valueOf throws NumberFormatException for null or non-numeric text such as "abc",
        // and that is caught, so the result is 0.
        try {
            return Long.valueOf(createdatetime);
        } catch (Exception e) {
            return 0;
        }
    }

    //检查是否有回复
    public boolean hasReply() {
        try {
            // If data or reply_data is null, the NullPointerException is caught and false is
            // returned.
            return !data.reply_data.isEmpty();
        } catch (Exception e) {
        }
        return false;
    }

    //习惯详情-参与人员
    public boolean hasHabitJoins() {
        try {
            // Walks four levels (data, ext, task, joins); a null at any level yields false.
            return !data.ext.task.joins.isEmpty();
        } catch (Exception e) {
        }
        return false;
    }

    //检查是否有了点赞
    public boolean hasLikes() {
        try {
            return !data.like.isEmpty();
        } catch (Exception e) {
        }
        return false;
    }

    //图片个数
    public int getPicSize() {
        try {
            // A null data or vpics gives 0 rather than an exception.
            return data.vpics.size();
        } catch (Exception e) {
        }
        return 0;
    }

    //视频
    public boolean hasVideo() {
        try {
            // TextUtils.isEmpty treats both null and "" as no video.
            return !TextUtils.isEmpty(data.video_url);
        } catch (Exception e) {
        }
        return false;
    }


    //建议反馈数据
    public boolean isFeed() {
        // Exactly two type codes count as feedback: 10 and 101.
        return type == 10 || type == 101;
    }

    /**
     * The exclusions are checked first, so a type below 7 can still lose its buttons, e.g. type 3
     * with style "20" and non-null attendance_info returns false. Otherwise type 3 gives true, 7
     * gives false, and 9 or 11 give true.
     */
    public boolean hasLikeButtons() {
        // 考勤、post、新版菜谱条目不显示点赞
        if (isAttendanceItem() || isPostItem() || isNewRecipe()) {
            return false;
        }
        return type < 7 || type == 9 || type == 11;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in the Parcel constructor, or
        // fields will be read into the wrong slots.
        dest.writeString(this.unread);
        dest.writeString(this.createdatetime);
        dest.writeString(this.listid);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.adid);
        dest.writeInt(this.type);
        dest.writeInt(this.localType);
    }

    protected ClassChatListBean(Parcel in) {
        this.unread = in.readString();
        this.createdatetime = in.readString();
        this.listid = in.readString();
        // The class loader of ClassChatItemDataBean is passed so that the nested parcelable can be
        // rebuilt.
        this.data = in.readParcelable(ClassChatItemDataBean.class.getClassLoader());
        this.adid = in.readInt();
        this.type = in.readInt();
        this.localType = in.readInt();
    }

    public static final Creator<ClassChatListBean> CREATOR = new Creator<ClassChatListBean>() {
        @Override
        public ClassChatListBean createFromParcel(Parcel source) {
            return new ClassChatListBean(source);
        }

        @Override
        public ClassChatListBean[] newArray(int size) {
            return new ClassChatListBean[size];
        }
    };

    public boolean isAttendanceItem() {
        // The style is compared as a string with the constant first, so a null style yields false
        // without an exception.
        return data != null && "20".equals(data.style) && data.attendance_info != null;
    }

    public boolean isPostItem() {
        // The same pattern as the attendance check, but with style "110" and a required non-null
        // post_info.
        return data != null && "110".equals(data.style) && data.post_info != null;
    }

    /**
     * 新版菜谱
     * @return
     */
    public boolean isNewRecipe(){
        // Depends on the type code alone and not on data, so it needs no null check.
        return type == 102;
    }
}
