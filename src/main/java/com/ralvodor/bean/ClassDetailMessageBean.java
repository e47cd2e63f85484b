/*
 * Bundles the logged-in teacher's role id, a page number, a reply and the quote returned after a
 * reply succeeds. The reply and quote start as empty instances, not null. The Parcel order is
 * roleid, page, reply, quote, in both directions.
 */
package com.ralvodor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassDetailMessageBean implements Parcelable{
	public String roleid="";//当前登录老师角色ID
	public int page;
	public ClassDetailMessageReplyBean reply= new ClassDetailMessageReplyBean();

	public ClassDetailMessageReplyBean.QuoteBean quote= new ClassDetailMessageReplyBean.QuoteBean(); //回复后检验成功返回给我的留言信息

	protected ClassDetailMessageBean(Parcel in) {
		roleid = in.readString();
		page = in.readInt();
		// The default instances from the field initializers are replaced by whatever was
		// unparceled, which is null if null was written.
		reply = in.readParcelable(ClassDetailMessageReplyBean.class.getClassLoader());
		quote = in.readParcelable(ClassDetailMessageReplyBean.QuoteBean.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(roleid);
		dest.writeInt(page);
		dest.writeParcelable(reply, flags);
		dest.writeParcelable(quote, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ClassDetailMessageBean> CREATOR = new Creator<ClassDetailMessageBean>() {
		@Override
		public ClassDetailMessageBean createFromParcel(Parcel in) {
			return new ClassDetailMessageBean(in);
		}

		@Override
		public ClassDetailMessageBean[] newArray(int size) {
			return new ClassDetailMessageBean[size];
		}
	};

	@Override
	public String toString() {
		return "ClassDetailMessageBean [reply=" + reply + ", quote=" + quote
				+ "]";
	}

	/**
	 * Leaves the field defaults in place: an empty roleid, page 0, and empty reply and quote
	 * objects.
	 */
	public ClassDetailMessageBean() {
		super();
	}

}
