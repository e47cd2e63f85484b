/*
 * Models one post in a class feed as a Parcelable, holding its poster, text, pictures or video,
 * link content, likes, replies and optional attachments. Three helper methods decide how a row is
 * drawn from these fields: the single-link layout, an icon instead of an avatar, and the ad
 * landing URL. The nested LikeData, ReplyData, Ext and Task types are parcelled inside the outer
 * bean. InsuranceBean, PostInfoBean and AttendanceBean go through writeSerializable. Every type
 * reads its Parcel in the same order it writes.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 班级动态的一条内容（ClassChatListBean.data）：发布人、正文、图片视频、点赞与回复。
 */
public class ClassChatItemDataBean implements Parcelable {
    public String timelineid;//动态id
    public String checkinid;//发布人签到id
    public String memberid;//发布人用户id
    public String nick;
    public String photo;
    public String imid;
    public String mtype;
    /**
     * useSpecialIcon tests "2", "3" and "4" from this list as exact strings.
     */
    public String style;//1：普通 2：通知 3：课程推荐 4：食谱 5：视频 20：考勤 110：帖子
    public String status;
    public String createdatetime;
    public String content;
    public String viewcount;//浏览数
    public String liked;//"1"：我已点赞
    public String reply_data_count;

    //图片、视频
    public ArrayList<String> vpics = new ArrayList<>();
    /**
     * Read in parallel with vpics, so each entry is meant to describe the picture at the same
     * index.
     */
    public ArrayList<String> size = new ArrayList<>();//每张图片的尺寸 "宽x高"
    public String unique_id;
    public String video_url;
    public String video_thum;
    public String video_length;
    public String video_size;
    public String video_status;
    public String original_definition;

    //链接内容
    public String fcontent;
    public ArrayList<String> links = new ArrayList<>();
    public ArrayList<String> ilinks = new ArrayList<>();
    public ArrayList<String> ficon = new ArrayList<>();
    public ArrayList<String> ftitle = new ArrayList<>();
    public ArrayList<String> ititle = new ArrayList<>();

    public ArrayList<LikeData> like = new ArrayList<>();
    public ArrayList<ReplyData> reply_data = new ArrayList<>();

    /**
     * Only one of the attachment objects is expected to be set for a given style; they are
     * parcelled whether null or not.
     */
    public Ext ext;//小习惯
    public InsuranceBean insurance;//保障信息
    public PostInfoBean post_info;//帖子
    public AttendanceBean attendance_info;//考勤

    //本地属性
    public boolean clickLiked;//本次刚点的赞
    public boolean server_liked;

    public ClassChatItemDataBean() {
    }

    /**
     * 标准化链接模式：纯图片 + 单链接，没有格式化内容和视频。
     */
    public boolean useLinkContent() {
        // True only when all four checks pass. For example, no fcontent, no video_url, links ["u"]
        // and vpics with one picture gives true. A second picture or a second link gives false. A
        // null vpics counts as no pictures, while a null links gives false.
        return TextUtils.isEmpty(fcontent) && TextUtils.isEmpty(video_url)
                && links != null && links.size() == 1
                && (vpics == null || vpics.size() <= 1);
    }

    /**
     * 通知、课程推荐、食谱以图标代替头像。
     */
    public boolean useSpecialIcon() {
        // Constant-first equals keeps a null style safe: it simply returns false.
        return "2".equals(style) || "3".equals(style) || "4".equals(style);
    }

    /**
     * 信息流广告的落地页，没有链接时为 ""。
     */
    public String getAdUrl() {
        // Takes the first link only. Links ["a","b"] gives "a". A null list, an empty list or
        // [null] all give "", so callers never receive null.
        return links == null || links.isEmpty() || links.get(0) == null ? "" : links.get(0);
    }

    @Override
    public String toString() {
        return "ClassChatItemDataBean{" +
                "timelineid='" + timelineid + '\'' +
                ", checkinid='" + checkinid + '\'' +
                ", nick='" + nick + '\'' +
                ", style='" + style + '\'' +
                ", content='" + content + '\'' +
                ", liked='" + liked + '\'' +
                '}';
    }

    /**
     * 点赞的人，以 memberid 区分。
     */
    public static class LikeData implements Parcelable {
        public String memberid;
        public String nick;
        public String photo;

        public LikeData() {
        }

        /**
         * Identity is memberid alone. Two likes with memberid "12" but different nick or photo are
         * equal, and two with null memberid are equal too. List contains and remove on like
         * therefore match by member.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LikeData)) return false;
            LikeData that = (LikeData) o;
            return memberid != null ? memberid.equals(that.memberid) : that.memberid == null;
        }

        @Override
        public int hashCode() {
            // Kept in step with equals: the same memberid gives the same hash, and a null memberid
            // hashes to 0.
            return memberid != null ? memberid.hashCode() : 0;
        }

        /**
         * Read order must match writeToParcel below: memberid, nick, photo.
         */
        protected LikeData(Parcel in) {
            memberid = in.readString();
            nick = in.readString();
            photo = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(memberid);
            dest.writeString(nick);
            dest.writeString(photo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LikeData> CREATOR = new Creator<LikeData>() {
            @Override
            public LikeData createFromParcel(Parcel in) {
                return new LikeData(in);
            }

            @Override
            public LikeData[] newArray(int size) {
                return new LikeData[size];
            }
        };
    }

    /**
     * 一条回复；quote* 为被回复的人。
     */
    public static class ReplyData implements Parcelable {
        public String replyid;
        public String checkinid;
        public String memberid;
        public String imid;
        public String mtype;
        public String mobile;
        public String nick;
        public String content;
        public String status;
        public String quoteid;
        public String quotename;
        public String quotememberid;
        public String quoteimid;
        public String quotemtype;

        public ReplyData() {
        }

        /**
         * All fourteen strings are read in the same order writeToParcel writes them; the quote
         * fields are null when the reply quotes nobody.
         */
        protected ReplyData(Parcel in) {
            replyid = in.readString();
            checkinid = in.readString();
            memberid = in.readString();
            imid = in.readString();
            mtype = in.readString();
            mobile = in.readString();
            nick = in.readString();
            content = in.readString();
            status = in.readString();
            quoteid = in.readString();
            quotename = in.readString();
            quotememberid = in.readString();
            quoteimid = in.readString();
            quotemtype = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(replyid);
            dest.writeString(checkinid);
            dest.writeString(memberid);
            dest.writeString(imid);
            dest.writeString(mtype);
            dest.writeString(mobile);
            dest.writeString(nick);
            dest.writeString(content);
            dest.writeString(status);
            dest.writeString(quoteid);
            dest.writeString(quotename);
            dest.writeString(quotememberid);
            dest.writeString(quoteimid);
            dest.writeString(quotemtype);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ReplyData> CREATOR = new Creator<ReplyData>() {
            @Override
            public ReplyData createFromParcel(Parcel in) {
                return new ReplyData(in);
            }

            @Override
            public ReplyData[] newArray(int size) {
                return new ReplyData[size];
            }
        };
    }

    /**
     * 扩展内容：小习惯打卡。
     */
    public static class Ext implements Parcelable {
        public Task task;

        public Ext() {
        }

        protected Ext(Parcel in) {
            // readParcelable needs a class loader able to find Task; with it, a null task written
            // by writeParcelable comes back as null.
            task = in.readParcelable(Task.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(task, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Ext> CREATOR = new Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel in) {
                return new Ext(in);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };
    }

    /**
     * 小习惯任务与参与的人。
     */
    public static class Task implements Parcelable {
        public String taskid;
        public String templateid;
        public String title;
        public String color;//背景色 "#RRGGBB"
        public String image_url;
        /**
         * Parcelled with writeTypedList using ClassChatItemHabitJoin.CREATOR, so it may come back
         * null.
         */
        public ArrayList<ClassChatItemHabitJoin> joins = new ArrayList<>();

        public Task() {
        }

        protected Task(Parcel in) {
            taskid = in.readString();
            templateid = in.readString();
            title = in.readString();
            color = in.readString();
            image_url = in.readString();
            joins = in.createTypedArrayList(ClassChatItemHabitJoin.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(taskid);
            dest.writeString(templateid);
            dest.writeString(title);
            dest.writeString(color);
            dest.writeString(image_url);
            dest.writeTypedList(joins);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Task> CREATOR = new Creator<Task>() {
            @Override
            public Task createFromParcel(Parcel in) {
                return new Task(in);
            }

            @Override
            public Task[] newArray(int size) {
                return new Task[size];
            }
        };
    }

    /**
     * Mirrors writeToParcel exactly, and the sequence matters. It runs strings, then string lists,
     * then typed lists, then ext, then the three Serializable attachments, then two flag bytes.
     * One read out of place misreads every later field.
     */
    protected ClassChatItemDataBean(Parcel in) {
        timelineid = in.readString();
        checkinid = in.readString();
        memberid = in.readString();
        nick = in.readString();
        photo = in.readString();
        imid = in.readString();
        mtype = in.readString();
        style = in.readString();
        status = in.readString();
        createdatetime = in.readString();
        content = in.readString();
        viewcount = in.readString();
        liked = in.readString();
        reply_data_count = in.readString();
        vpics = in.createStringArrayList();
        size = in.createStringArrayList();
        unique_id = in.readString();
        video_url = in.readString();
        video_thum = in.readString();
        video_length = in.readString();
        video_size = in.readString();
        video_status = in.readString();
        original_definition = in.readString();
        fcontent = in.readString();
        links = in.createStringArrayList();
        ilinks = in.createStringArrayList();
        ficon = in.createStringArrayList();
        ftitle = in.createStringArrayList();
        ititle = in.createStringArrayList();
        like = in.createTypedArrayList(LikeData.CREATOR);
        reply_data = in.createTypedArrayList(ReplyData.CREATOR);
        ext = in.readParcelable(Ext.class.getClassLoader());
        // The casts rely on writeToParcel having written these same three types in this order;
        // readSerializable also returns null for a null written value.
        insurance = (InsuranceBean) in.readSerializable();
        post_info = (PostInfoBean) in.readSerializable();
        attendance_info = (AttendanceBean) in.readSerializable();
        // Booleans are stored as bytes, where 1 is true and any non-zero byte reads back as true.
        clickLiked = in.readByte() != 0;
        server_liked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timelineid);
        dest.writeString(checkinid);
        dest.writeString(memberid);
        dest.writeString(nick);
        dest.writeString(photo);
        dest.writeString(imid);
        dest.writeString(mtype);
        dest.writeString(style);
        dest.writeString(status);
        dest.writeString(createdatetime);
        dest.writeString(content);
        dest.writeString(viewcount);
        dest.writeString(liked);
        dest.writeString(reply_data_count);
        dest.writeStringList(vpics);
        dest.writeStringList(size);
        dest.writeString(unique_id);
        dest.writeString(video_url);
        dest.writeString(video_thum);
        dest.writeString(video_length);
        dest.writeString(video_size);
        dest.writeString(video_status);
        dest.writeString(original_definition);
        dest.writeString(fcontent);
        dest.writeStringList(links);
        dest.writeStringList(ilinks);
        dest.writeStringList(ficon);
        dest.writeStringList(ftitle);
        dest.writeStringList(ititle);
        dest.writeTypedList(like);
        dest.writeTypedList(reply_data);
        // writeParcelable records the class name before the data, which is why the constructor
        // passes a class loader when reading it back.
        dest.writeParcelable(ext, flags);
        dest.writeSerializable(insurance);
        dest.writeSerializable(post_info);
        dest.writeSerializable(attendance_info);
        dest.writeByte((byte) (clickLiked ? 1 : 0));
        dest.writeByte((byte) (server_liked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassChatItemDataBean> CREATOR = new Creator<ClassChatItemDataBean>() {
        @Override
        public ClassChatItemDataBean createFromParcel(Parcel in) {
            return new ClassChatItemDataBean(in);
        }

        @Override
        public ClassChatItemDataBean[] newArray(int size) {
            return new ClassChatItemDataBean[size];
        }
    };
}
