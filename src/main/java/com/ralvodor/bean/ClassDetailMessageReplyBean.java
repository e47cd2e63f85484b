/*
 * Holds one message reply: string fields that default to "", four image and link string lists that
 * start empty, and an optional QuoteBean. The Parcel constructor and writeToParcel follow one
 * fixed order. That order is eleven strings, fcontent, links, five more strings, the four lists
 * ilinks, ficon, ftitle and ititle, and finally quote, even though quote is declared earlier. The
 * nested QuoteBean parcels its eight strings in declaration order. Neither toString prints every
 * field: the outer one omits the four later lists, and QuoteBean's omits status.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClassDetailMessageReplyBean implements Parcelable{
	public String replyid="";
	public String floor="";
	public String checkinid="";
	public String nick="";
	public String photo="";
	public String roleid="";
	public String mobile="";
	public String role="";
	public String content="";
	public String createdatetime="";
	public String vpic="";

	/**
	 * Unlike the other fields this one has no initializer, so it stays null unless it is assigned
	 * or unparceled.
	 */
	public QuoteBean quote;//回复后检验成功返回给我的留言信息

	public String fcontent ="";//回复时间内容
	public ArrayList<String> links   = new ArrayList<>();// 链接地址
	public String memberid="";
	public String size="";
	public String imid="";
	public String mtype="";
	public String status="";

	//商务功能后的留言带链接和图片

	public ArrayList<String> ilinks=new ArrayList<>(); // 图片地址
	public ArrayList<String> ficon   = new ArrayList<>();// 链接文字前图标
	public ArrayList<String> ftitle  = new ArrayList<>();// 链接文字
	public ArrayList<String> ititle=new ArrayList<>(); // 图片标签

	/**
	 * Each read must match the write at the same position in writeToParcel; inserting a field in
	 * only one of the two methods shifts every later value.
	 */
	protected ClassDetailMessageReplyBean(Parcel in) {
		replyid = in.readString();
		floor = in.readString();
		checkinid = in.readString();
		nick = in.readString();
		photo = in.readString();
		roleid = in.readString();
		mobile = in.readString();
		role = in.readString();
		content = in.readString();
		createdatetime = in.readString();
		vpic = in.readString();
		fcontent = in.readString();
		// createStringArrayList returns null when a null list was written, so links can become
		// null after a round trip despite its initializer.
		links = in.createStringArrayList();
		memberid = in.readString();
		size = in.readString();
		imid = in.readString();
		mtype = in.readString();
		status = in.readString();
		ilinks = in.createStringArrayList();
		ficon = in.createStringArrayList();
		ftitle = in.createStringArrayList();
		ititle = in.createStringArrayList();
		// Read last to mirror writeParcelable(quote) at the end of writeToParcel.
		quote = in.readParcelable(QuoteBean.class.getClassLoader());
	}

	public static final Creator<ClassDetailMessageReplyBean> CREATOR = new Creator<ClassDetailMessageReplyBean>() {
		@Override
		public ClassDetailMessageReplyBean createFromParcel(Parcel in) {
			return new ClassDetailMessageReplyBean(in);
		}

		@Override
		public ClassDetailMessageReplyBean[] newArray(int size) {
			return new ClassDetailMessageReplyBean[size];
		}
	};

	@Override
	public String toString() {
		return "ClassDetailMessageReplyBean [replyid=" + replyid + ", floor="
				+ floor + ", checkinid=" + checkinid + ", nick=" + nick
				+ ", photo=" + photo + ", roleid=" + roleid + ", mobile="
				+ mobile + ", role=" + role + ", content=" + content
				+ ", createdatetime=" + createdatetime + ", vpic=" + vpic
				+ ", quote=" + quote + ", fcontent=" + fcontent + ", links="
				+ links + ", memberid=" + memberid + ", size=" + size
				+ ", imid=" + imid + ", mtype=" + mtype + ", status=" + status
				+ "]";
	}

	public ClassDetailMessageReplyBean() {
		super();
	}

	/**
	 * Describes the quoted message: its content, the sender's ids, nick and photo, the quote id
	 * and a status. Every field is a plain string that stays null until it is set.
	 */
	public static class QuoteBean implements Parcelable{
		public String content;
		public String memberid;
		public String nick;
		public String roleid;
		public String checkinid;
		public String photo;
		public String quoteid;
		public String status;

		public QuoteBean() {
		}

		/**
		 * Reads the eight strings back in the exact order writeToParcel writes them.
		 */
		protected QuoteBean(Parcel in) {
			content = in.readString();
			memberid = in.readString();
			nick = in.readString();
			roleid = in.readString();
			checkinid = in.readString();
			photo = in.readString();
			quoteid = in.readString();
			status = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(content);
			dest.writeString(memberid);
			dest.writeString(nick);
			dest.writeString(roleid);
			dest.writeString(checkinid);
			dest.writeString(photo);
			dest.writeString(quoteid);
			dest.writeString(status);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<QuoteBean> CREATOR = new Creator<QuoteBean>() {
			@Override
			public QuoteBean createFromParcel(Parcel in) {
				return new QuoteBean(in);
			}

			@Override
			public QuoteBean[] newArray(int size) {
				return new QuoteBean[size];
			}
		};

		/**
		 * Prints seven of the eight fields; status is left out.
		 */
		@Override
		public String toString() {
			return "QuoteBean{" +
					"content='" + content + '\'' +
					", memberid='" + memberid + '\'' +
					", nick='" + nick + '\'' +
					", roleid='" + roleid + '\'' +
					", checkinid='" + checkinid + '\'' +
					", photo='" + photo + '\'' +
					", quoteid='" + quoteid + '\'' +
					'}';
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write sequence defines the wire layout that the protected constructor above depends on;
	 * keep the two in lockstep when adding fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(replyid);
		dest.writeString(floor);
		dest.writeString(checkinid);
		dest.writeString(nick);
		dest.writeString(photo);
		dest.writeString(roleid);
		dest.writeString(mobile);
		dest.writeString(role);
		dest.writeString(content);
		dest.writeString(createdatetime);
		dest.writeString(vpic);
		dest.writeString(fcontent);
		dest.writeStringList(links);
		dest.writeString(memberid);
		dest.writeString(size);
		dest.writeString(imid);
		dest.writeString(mtype);
		dest.writeString(status);
		dest.writeStringList(ilinks);
		dest.writeStringList(ficon);
		dest.writeStringList(ftitle);
		dest.writeStringList(ititle);
		// A null quote is written as a null marker and comes back as null.
		dest.writeParcelable(quote, flags);
	}
}
