/*
 * Groups the three interfaces of the user home screen: MemberApi sends the network requests,
 * UserHomeActions is what the screen calls on its presenter, and MemberInfoView receives member
 * info to redraw. The presenter passes its own HttpCallback into MemberApi and pushes parsed
 * results back through refreshInfo.
 */
package com.ralvodor.activity.common.userhomeshow;

import android.app.Activity;

import com.ralvodor.event.ContactAddEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.view.MenuView;

public class UserHomeShowContract {
	public interface MemberApi {
		/**
		 * The reply is delivered to cb under the member-info request code.
		 */
		void loadMemberInfo(String targetid, String checkid, String classid, HttpCallback cb);

		/**
		 * 通知服务器设置新的类型
		 */
		void addMemberType(Activity ctx, boolean canShowErrorDialog, boolean showNetToastFlag, String targetid,
				String type, HttpCallback cb);

	}

	public interface UserHomeActions {
		public void setParams(String targetid, String classid, String checkinid, boolean isMyself);

		public void loadInfo(String targetid);

		MemberInfoParseBean setMemberInfo(MemberInfoParseBean memberInfo);

		/**
		 * 打开聊天信息
		 */
		void openChat(String mtType, String imId, String className, String defaultName, String defaultAvatar);

		/**
		 * 保存类型 同时会向服务器提交
		 * @param addType
		 */
		void selectAddType(int addType);

		void openMore(MenuView menu, String imId);

		/**
		 * Sends whatever type is currently selected.
		 */
		void submitAddType();
		void saveContact();

		/**
		 * 监听联系人添加事件
		 * @param event
		 */
		public void onEvent(ContactAddEvent event);

		public void viewPhoto();

		void callPhone();
		void openHistory();
	}

	public interface MemberInfoView {
		/**
		 * Receives the whole bean again each time it is loaded or its type changes.
		 */
		public void refreshInfo(MemberInfoParseBean memberInfoParseBean);
	}
}
