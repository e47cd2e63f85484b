/*
 * Models a community home response from BaseBean: a channel name, a list of latest-activity
 * groups, each holding post summaries, and a list of plates. LatestsBean and its nested PostsBean
 * are plain field holders with no parceling. Only PlatesBean implements Parcelable, writing its
 * four strings and then reply_count and post_count in an order its Parcel constructor repeats.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class CommunityHomeBean extends BaseBean {

    public String channelName;
    public List<LatestsBean> latests;
    public List<PlatesBean> plates;

    /**
     * Groups a plate's id, name, description, photo and counts together with its list of post
     * summaries.
     */
    public static class LatestsBean {

        public String plate_id;
        public String name;
        public String desc;
        public String photo;
        public int post_count;
        public int reply_count;
        public List<PostsBean> posts;

        /**
         * One post summary; memberid, reply_date and createdatetime are ints here, unlike the
         * string ids of the other beans.
         */
        public static class PostsBean {

            public int pv;
            public String title;
            public String post_id;
            public int mtype;
            public String imid;
            public String nick;
            public String medal;
            public int pic_count;
            public int memberid;
            public String index_lazy;
            public String photo;
            public String color;
            public int reply_date;
            public int hot;
            public String plate_id;
            public int replys;
            public int likeCount;
            public String share_in;
            /**
             * Typed List<?>, so elements come back as Object and callers must cast them.
             */
            public List<?> cover;
            public int recommend;
            public int createdatetime;
        }
    }

    /**
     * Carries the same six plate fields as LatestsBean but no posts, and unlike it can be passed
     * through a Parcel.
     */
    public static class PlatesBean implements Parcelable {

        public String plate_id;
        public String name;
        public String desc;
        public String photo;
        public int reply_count;
        public int post_count;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes four strings and then reply_count before post_count; the constructor must
            // read them in this order.
            dest.writeString(this.plate_id);
            dest.writeString(this.name);
            dest.writeString(this.desc);
            dest.writeString(this.photo);
            dest.writeInt(this.reply_count);
            dest.writeInt(this.post_count);
        }

        /**
         * The public no-arg constructor allows creation without a Parcel.
         */
        public PlatesBean() {
        }

        /**
         * Reads in write order, so reply_count is read before post_count.
         */
        protected PlatesBean(Parcel in) {
            this.plate_id = in.readString();
            this.name = in.readString();
            this.desc = in.readString();
            this.photo = in.readString();
            this.reply_count = in.readInt();
            this.post_count = in.readInt();
        }

        public static final Parcelable.Creator<PlatesBean> CREATOR = new Parcelable.Creator<PlatesBean>() {
            @Override
            public PlatesBean createFromParcel(Parcel source) {
                return new PlatesBean(source);
            }

            @Override
            public PlatesBean[] newArray(int size) {
                return new PlatesBean[size];
            }
        };
    }
}
