/*
 * Drives the user home screen: loadInfo fetches a member's profile through MemberApi, and
 * InfoResponseHandler stores the parsed reply in memberInfo, refreshes the view and mirrors the
 * contact into the local ChatUserDao. setParams must run first so targetId, classId and checkinId
 * are set for requests and intents. The photo, history, chat, phone, more and add-type actions
 * read memberInfo and either do nothing or fall back to passed values until it has loaded.
 * Choosing an add type posts it to the server; only after a success reply is the type written into
 * memberInfo and saved.
 */
package com.ralvodor.activity.common.userhomeshow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.UserHomeHistoryAty;
import com.ralvodor.activity.UserSettingAct;
import com.ralvodor.activity.UserShowMoreActivity;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ContactAddEvent;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.MenuView;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserHomePresenter implements UserHomeShowContract.UserHomeActions {
	private Activity activity;
	private String targetId;
	private String classId;
	private String checkinId;
	private MemberInfoParseBean memberInfo;
	/**
	 * One handler serves both requests, so info and add-type replies are told apart only by
	 * requestCode.
	 */
	private HttpCallback responseHandler = new InfoResponseHandler();
	private UserHomeShowContract.MemberInfoView infoView;
	private boolean isMyself = false;

	private int addType = 0; // 当前选择的添加类型，如果没有选择类型，则request操作会使用默认值
	private UserHomeShowContract.MemberApi memberApi;

	private class InfoResponseHandler extends HttpCallback2 {

		@Override
		public void onSuccess(int requestCode, String response) {
			switch (requestCode) {
			case R.string.parent_member_info:
				LogUtil.info("familyListParseBean", "user-->" + response);
				MemberInfoParseBean parsed = JsonUtil.fromJson(response, MemberInfoParseBean.class);
				// A reply that fails to parse is mapped to code -1 so it reaches HttpErrorHandler
				// like a server error.
				int resCode = parsed == null ? -1 : parsed.errcode;
				String resMsg = parsed == null ? null : parsed.errmsg;
				if (resCode == 0) {
					memberInfo = parsed;
					infoView.refreshInfo(memberInfo);
					// saveContact runs after memberInfo is assigned because it builds the contact
					// from memberInfo.data.
					saveContact();
				} else {
					HttpErrorHandler.handle(activity.getApplication(), resCode, resMsg);
				}
				break;

			/**
			 * 通知服务器设置新的类型
			 */
			case R.string.parent_member_add:
				ErrorBean errorBean = JsonUtil.fromJson(response, ErrorBean.class);
				int resCode1 = errorBean == null ? -1 : errorBean.errcode;
				String resMsg1 = errorBean == null ? null : errorBean.errmsg;
				if (resCode1 == 0) {
					// Only applied when memberInfo and its data are loaded. The accepted type is stored
					// as text, e.g. 1 becomes "1".
					if (memberInfo != null && memberInfo.data != null) {
						memberInfo.data.type = "" + addType;
						infoView.refreshInfo(memberInfo);
					}
					// Called even when data is missing; saveContact then skips on its own null
					// check.
					saveContact();

					String toastMsg;
					if (1 == addType) {
						toastMsg = activity.getString(R.string.homeshow_addtype1);
						// 如果是设置为联系人，从黑名单中去移除对方
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Runs on a background thread; a null memberInfo or data at
									// this point raises NullPointerException, which is caught and
									// printed with the server error.
									EMContactManager.getInstance().deleteUserFromBlackList(memberInfo.data.imid);
								} catch (EaseMobException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						toastMsg = activity.getString(R.string.homeshow_addtype2);
					}
					ToastUtil.show(activity, toastMsg);
				} else {
					HttpErrorHandler.handle(activity.getApplication(), resCode1, resMsg1);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * The API client is created here rather than passed in, so every presenter talks to
	 * MemberApiClient.
	 */
	public UserHomePresenter(Activity activity, UserHomeShowContract.MemberInfoView infoView) {
		this.activity = activity;
		this.infoView = infoView;
		this.memberApi = new MemberApiClient();
	}

	@Override
	public void setParams(String targetid, String classid, String checkinid, boolean isMyself) {
		this.targetId = targetid;
		this.classId = classid;
		this.checkinId = checkinid;
		this.isMyself = isMyself;
	}

	@Override
	public void loadInfo(String targetId) {
		// A null or empty id only logs and sends nothing.
		if (TextUtils.isEmpty(targetId)) {
			LogUtil.error("targetid=" + targetId);
			return;
		}
		memberApi.loadMemberInfo(targetId, checkinId, classId, responseHandler);
	}

	@Override
	public void submitAddType() {
		// The type goes out as decimal text, e.g. 2 becomes "2".
		memberApi.addMemberType(activity, false, true, targetId, addType + "", responseHandler);
	}

	@Override
	public void openMore(MenuView menu, String imId) {
		// Viewing oneself or having no info chooses the settings screen, but it opens only when
		// memberInfo is non-null, so before loading nothing opens; both branches use request code
		// 1002.
		if (isMyself || memberInfo == null) {
			// 自己
			Intent intent = new Intent();
			intent.setClass(activity, UserSettingAct.class);
			intent.putExtra("infoBean", memberInfo);
			if (memberInfo != null) {
				activity.startActivityForResult(intent, 1002);
			}
		} else {
			// 其他人的信息
			Intent intent = new Intent();
			intent.setClass(activity, UserShowMoreActivity.class);
			intent.putExtra("targetid", targetId);
			intent.putExtra("checkinid", checkinId);
			intent.putExtra("classid", classId);
			intent.putExtra("showIconUrl", imId);
			intent.putExtra("infoBean", memberInfo);
			if (memberInfo != null) {
				activity.startActivityForResult(intent, 1002);
			}
		}
	}

	@Override
	public void viewPhoto() {

		// Opens the image viewer on a one-element list at position 0; without a photo nothing
		// happens.
		if (memberInfo != null) {
			if (memberInfo.data != null && !TextUtils.isEmpty(memberInfo.data.photo)) {
				Intent intent = new Intent();
				intent.setClass(activity, BigImageActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<String> pics = new ArrayList<String>();
				pics.add(memberInfo.data.photo);
				bundle.putSerializable("pics", pics);
				bundle.putInt("position", 0);
				bundle.putBoolean("from", true);
				intent.putExtras(bundle);

				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 查看历史说说
	 */
	@Override
	public void openHistory() {
		// No data or a social_count of 0 shows the empty-history toast instead of opening the
		// screen.
		if (memberInfo == null || memberInfo.data == null || memberInfo.data.social_count == 0) {
			ToastUtil.show(activity, R.string.userhome_history_empty);
		} else {
			Intent intent = new Intent(activity, UserHomeHistoryAty.class);
			intent.putExtra("username", memberInfo.data.name);
			intent.putExtra("targetid", targetId);
			intent.putExtra("isMyself", isMyself);
			activity.startActivity(intent);
		}
	}

	@Override
	public void openChat(String mtType, String imId, String className, String defaultName, String defaultAvatar) {
		LogUtil.info(getClass().getSimpleName(), "参数：" + "mttype=" + mtType + ",imid=" + imId + ",classid=" + classId
				+ ",classname=" + className + ",targetid=" + targetId + ",checkinid=" + checkinId + ",infoBean="
				+ memberInfo);

		// 已加载的成员信息优先，没有成员信息时使用传入的参数
		if (!(TextUtils.isEmpty(imId) && (memberInfo == null || memberInfo.data == null))
				&& (memberInfo == null || memberInfo.data == null || !TextUtils.isEmpty(memberInfo.data.imid))) {
			// Reached when loaded data has a non-empty imid, or when no data is loaded and a
			// non-empty imId was passed; loaded data with an empty imid opens nothing even if imId
			// is given.
			Intent intent = new Intent();
			IntentHelper.prepareChatIntent(activity, intent);

			intent.putExtra("targetid", targetId);
			intent.putExtra("infoBean", memberInfo);
			if (memberInfo != null && memberInfo.data != null) {
				intent.putExtra("userId", memberInfo.data.imid);
				// Prefers note, then nick, then name; e.g. empty note and nick "abc" shows "abc".
				intent.putExtra("showName", TextUtils.isEmpty(memberInfo.data.note) ? (TextUtils
						.isEmpty(memberInfo.data.nick) ? memberInfo.data.name : memberInfo.data.nick)
						: memberInfo.data.note);
				intent.putExtra("toAvatar", memberInfo.data.photo);
				intent.putExtra("intent_imsupport", memberInfo.data.imsupport);
			} else if (!TextUtils.isEmpty(imId)) {
				intent.putExtra("userId", imId);
				intent.putExtra("showName", defaultName);
				intent.putExtra("toAvatar", defaultAvatar);
			}
			intent.putExtra("intent_mtype", mtType);
			activity.startActivityForResult(intent, 888);
		}
	}

	@Override
	public void selectAddType(int addType) {
		// Ignored until memberInfo has loaded, so no add-type request goes out before the profile
		// is known.
		if (memberInfo != null) {
			this.addType = addType;
			submitAddType();
		}
	}

	@Override
	public void callPhone() {
		if (memberInfo != null && memberInfo.data != null) {
			MobclickAgent.onEvent(activity, "CLK_PHONECALL");
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + memberInfo.data.mobile));
			activity.startActivity(intent);
		}
	}

	@Override
	public void onEvent(ContactAddEvent ev) {
		if (ev == null) {
			return;
		}
		if (memberInfo != null && memberInfo.data != null ) {
			// Takes the event's type as given and redraws; unlike an add-type reply it does not
			// write the contact to the dao.
			memberInfo.data.type = ev.type;
			infoView.refreshInfo(memberInfo);
		}
	}

	@Override
	public void saveContact() {
		// Skips when there is no target id, no dao or no loaded data.
		if (!TextUtils.isEmpty(targetId)) {
			ChatUserDao dao = ChatLoginHelper.getChatUserDao(activity);
			if (dao != null && memberInfo != null && memberInfo.data != null) {
				String name = memberInfo.data.name;
				MemberInfoParseBean.Data data = memberInfo.data;
				// An existing contact stored under targetId is updated in place; otherwise a new
				// one is created with that id.
				ChatUser contacter = dao.findByUserId(targetId);
				if (null == contacter) {
					contacter = new ChatUser();
					// 新建的联系人需要保存targetId
					contacter.setUserId(targetId);
				}
				contacter.setHuanxinId(data.imid);
				contacter.setNick(name);
				contacter.setRemarkname(data.note);
				contacter.setHeadIcon(data.photo);
				contacter.setPhoneNum(data.mobile);

				// The text type is converted to an int through ParseUtil before storing.
				contacter.setIsConttacts(ParseUtil.toInt(data.type));
				dao.save(contacter);

				// 通知变更好友信息
				com.ralvodor.event.EventBus.post(new ChatContactEvent(memberInfo));
			}

		}

	}

	@Override
	public MemberInfoParseBean setMemberInfo(MemberInfoParseBean memberInfo) {
		this.memberInfo = memberInfo;
		return memberInfo;
	}

}
