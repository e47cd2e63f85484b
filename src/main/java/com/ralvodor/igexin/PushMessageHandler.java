/*
 * Takes one push payload as a JSON string, acts on it at once on the calling thread, then stores
 * it on a background task. handlePush parses the "aps" part into a PushMessageBean and passes it
 * to dispatchPush. dispatchPush reads the leading type code of the bean's pipe-separated data
 * field, calls any registered PushListener, builds the Intent a tap should open and may pass it on
 * to prepareNotification and showNotification. The "customMsg" part is then saved to the database
 * by savePublicMessage or saveClassMessage, chosen by its type string, and refresh events are
 * posted once that task ends. The context that handlePush stores is used by every later step, so
 * handlePush has to run first.
 */
package com.ralvodor.igexin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.ClassAndCommunityMsgBean;
import com.ralvodor.bean.DataListBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.bean.PushMessageBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.report.CrashReporter;
import com.ralvodor.report.ExceptionLogger;
import com.ralvodor.sharelibrary.constant.ShareExtras;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.sharelibrary.event.MessageRefreshEvent;
import com.ralvodor.sharelibrary.event.NoticeRefreshEvent;
import com.ralvodor.sharelibrary.event.NotificationRefreshEvent;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.NotificationHelper;
import com.ralvodor.util.HandlerUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.UrlRouter;
import com.imageloader.ImageLoader;
import base.app.util.SharedPrefs;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import easemob.ext.settings.NotifySettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息处理类,接受推送后，将消息写入本地并给出相关通知
 */

public class PushMessageHandler {

    //上下文对象
    private Context context;

    //单例
    private static PushMessageHandler instance = null;

    /**
     * Each listener is a single slot: a setter replaces any earlier one and null turns that
     * callback off, since dispatchPush checks each for null before calling it on the thread that
     * called handlePush.
     */
    private PushListener classListener;
    private PushListener communityListener;
    private PushListener chatHomeListener;
    /**
     * Created on the first type-104 push and then reused for every later logout post.
     */
    private LogoutEvent logoutEvent;

    /**
     * Locking on the class for each call keeps two threads from each building their own instance
     * on first use.
     */
    public static PushMessageHandler getInstance() {
        synchronized (PushMessageHandler.class) {
            if (instance == null) {
                instance = new PushMessageHandler();
            }
            return instance;
        }
    }

    /**
     * Returns without doing anything when no DbUtils is given. Any exception from parsing the
     * top-level JSON or from starting the task is printed and swallowed, so a bad payload never
     * reaches the caller.
     */
    public void handlePush(final Context appContext, final String jsonString, final DbUtils mDbUtils) {
        if (null == mDbUtils) {
            return;
        }
        // Each call overwrites this field, which dispatchPush, the notification methods and the
        // background task's error reporting all read.
        this.context = appContext;
        final Gson mGson = new Gson();
        try {
            JSONObject json = new JSONObject(jsonString);
            final JSONObject customMsg = json.optJSONObject("customMsg");
            // A missing customMsg gives an empty type and url, so nothing is saved below and
            // dispatchPush has no url to route to.
            final String type = customMsg == null ? "" : customMsg.optString("type", "");
            NotificationEventTrackBean trackBean = new NotificationEventTrackBean();
            // The tracking bean starts with the customMsg type; dispatchPush adds the numeric
            // code, time and alert, and prepareNotification puts it on the tap intent.
            trackBean.classType = type;
            final String url = customMsg == null ? "" : customMsg.optString("url");
            // Only the "aps" object drives the immediate handling; if it yields null, no listener,
            // intent or notification is produced, but customMsg is still saved below.
            final PushMessageBean pushBean = JsonUtil.fromJson(json.optString("aps"), PushMessageBean.class);
            if (pushBean != null) {
                // The top-level "image" value is kept on the bean so showNotification can try a
                // picture notification for code 108.
                pushBean.blimage = json.optString("image");
                try {
                    // Errors here are only logged, so a malformed data field still lets the
                    // database save below go ahead.
                    dispatchPush(pushBean, url, trackBean);
                } catch (Exception e) {
                    LogUtil.error("", e);
                }
            }
            // The database writes run off the calling thread, working on the final locals captured
            // from this call.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (customMsg != null) {
                            // Both "public" and "notify" payloads take the public-message path,
                            // and "class" and "community" share the class path; any other type is
                            // not stored.
                            if ("public".equals(type) || "notify".equals(type)) {
                                final PublicMsgBean itemMsg = JsonUtil.fromJson(customMsg.toString(), PublicMsgBean.class);
                                savePublicMessage(pushBean, itemMsg, mDbUtils);
                            } else if ("class".equals(type) || "community".equals(type)) {
                                final ClassAndCommunityMsgBean tempBean = JsonUtil.fromJson(customMsg.toString(), ClassAndCommunityMsgBean.class);
                                saveClassMessage(pushBean, tempBean, mDbUtils);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.error("", e);
                        // The raw payload is logged so the failing JSON can be seen, and the crash
                        // report is tagged with an integer resource marking a JSON error.
                        ExceptionLogger.log("Json解析异常", "jsonString=" + jsonString);
                        CrashReporter.report(context, context.getResources().getInteger(R.integer.tag_json_exception), e);
                    } catch (DbException e) {
                        LogUtil.error("", e);
                        CrashReporter.report(context, context.getResources().getInteger(R.integer.tag_db_exception), e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs after the background work even when nothing was saved or a JSON or
                    // database error was caught, so these two events follow every push that gets
                    // this far.
                    EventBus.post(new ChatNewMessageEvent());
                    EventBus.post(new MessageRefreshEvent());
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存班级信息
     */
    private void saveClassMessage(PushMessageBean mPushMsgEntity, ClassAndCommunityMsgBean tempBean, DbUtils mDbUtils) throws JSONException, DbException {
        // Copies the nested customMsg fields into one flat database row, and saves nothing unless
        // the bean exists and a non-empty openid is stored in preferences.
        String name = "openid";
        String mOpenId = SharedPrefs.getString(name, "");
        ClassAndCommunityMessageBean mClassMsg = new ClassAndCommunityMessageBean();
        if (tempBean != null && !TextUtils.isEmpty(mOpenId)) {
            // Rows saved here always get isRead set to 1.
            mClassMsg.isRead = 1;
            mClassMsg.openId = mOpenId;
            mClassMsg.url = tempBean.url;
            mClassMsg.type = tempBean.type;
            // The data level and the inner data level are each optional; a missing level leaves
            // those columns at their defaults instead of throwing.
            if (tempBean.data != null) {
                mClassMsg.dataType = tempBean.data.type;
                mClassMsg.quoteid = tempBean.data.quoteid;
                mClassMsg.postid = tempBean.data.postid;
                mClassMsg.createdatetime = tempBean.data.createdatetime;
                if (tempBean.data.data != null) {
                    mClassMsg.timelineid = tempBean.data.data.timelineid;
                    mClassMsg.content = tempBean.data.data.content;
                    mClassMsg.photo = tempBean.data.data.photo;
                    mClassMsg.nick = tempBean.data.data.nick;
                    mClassMsg.floor = tempBean.data.data.floor;
                    mClassMsg.classname = tempBean.data.data.classname;
                    mClassMsg.memberid = tempBean.data.data.memberid;
                    mClassMsg.mobile = tempBean.data.data.mobile;
                    mClassMsg.roleid = tempBean.data.data.roleid;
                    mClassMsg.style = tempBean.data.data.style;
                    mClassMsg.replyid = tempBean.data.data.replyid;
                    mClassMsg.quotecontent = tempBean.data.data.quotecontent;
                    mClassMsg.classid = tempBean.data.data.classid;
                    // The inner quoteid goes to replyquoteid so it does not overwrite the outer
                    // quoteid stored above.
                    mClassMsg.replyquoteid = tempBean.data.data.quoteid;
                    mClassMsg.plateid = tempBean.data.data.plateid;
                    mClassMsg.platename = tempBean.data.data.platename;
                    mClassMsg.channelname = tempBean.data.data.channelname;
                }
            }
            // With no content text in the payload, the push alert is used instead, so the row
            // still has text.
            if (TextUtils.isEmpty(mClassMsg.content) && mPushMsgEntity != null) {
                mClassMsg.content = mPushMsgEntity.alert;
            }
            mDbUtils.save(mClassMsg);
        }
    }

    /**
     * 保存公众号数据
     *
     * @throws JSONException
     */
    private void savePublicMessage(PushMessageBean mPushMsgEntity, PublicMsgBean itemMsg, DbUtils mDbUtils) throws JSONException, DbException {
        // Builds a PublicMessageBean row for the current user; a payload with an nt part is handed
        // to MessageDbCache instead, and no row is written here.
        String openId = "openid";
        String mOpenId = SharedPrefs.getString(openId, "");
        PublicMessageBean mPublicMsg = new PublicMessageBean();
        DataListBean mDataList = new DataListBean();
        boolean isHandled = false;
        if (itemMsg != null && !TextUtils.isEmpty(mOpenId)) {
            mPublicMsg.urlLink = itemMsg.url;
            mPublicMsg.type = itemMsg.type;

            mPublicMsg.openId = mOpenId;
            mPublicMsg.isRead = 1;
            if (itemMsg.data != null) {
                mPublicMsg.cid = itemMsg.data.cid;
                mPublicMsg.dataType = itemMsg.data.type;

                mPublicMsg.name = itemMsg.data.name;
                mDataList.name = itemMsg.data.name;
                mDataList.cid = itemMsg.data.cid;
                mDataList.photo = itemMsg.data.photo;
                mDataList.createdatetime = itemMsg.data.createdatetime;

                mPublicMsg.photo = itemMsg.data.photo;
                // A data type of 0 keeps the payload text; any other type stores the push alert,
                // or an empty string with no push bean. For example, type 2 with alert "New post"
                // stores "New post".
                mPublicMsg.text = itemMsg.data.type == 0 ? itemMsg.data.text : (mPushMsgEntity != null ? mPushMsgEntity.alert : "");

                mPublicMsg.createdatetime = itemMsg.data.createdatetime;
                if (itemMsg.data.dp != null) {
                    // Nested structures are written as JSON text so each fits in a single column.
                    mPublicMsg.data = JsonUtil.toJson(itemMsg.data.dp.data);
                }

                if (itemMsg.data.mb != null) {
                    mPublicMsg.head_image = itemMsg.data.mb.head_image;
                    mPublicMsg.head_text = itemMsg.data.mb.head_text;
                    mPublicMsg.url = itemMsg.data.mb.url;
                    mPublicMsg.tail_text = itemMsg.data.mb.tail_text;
                    if (itemMsg.data.mb.data != null) {
                        mPublicMsg.content = itemMsg.data.mb.data.content;
                        mPublicMsg.keywords = JsonUtil.toJson(itemMsg.data.mb.data.keywords);
                    }

                    if (itemMsg.data.mb.head_card != null) {
                        mPublicMsg.image = itemMsg.data.mb.head_card.image;
                        mPublicMsg.text1 = itemMsg.data.mb.head_card.text1;
                        mPublicMsg.text2 = itemMsg.data.mb.head_card.text2;
                    }
                }
                // The partly filled row goes to MessageDbCache with the nt part,
                // NoticeRefreshEvent is posted here, and isHandled blocks the plain save below.
                if (itemMsg.data.nt != null) {
                    final PublicMsgBean.NtBean nt = itemMsg.data.nt;
                    MessageDbCache.getInstance().saveNotification(mOpenId, nt, mPublicMsg);
                    EventBus.post(new NoticeRefreshEvent());
                    isHandled = true;
                }
            }
        }

        // The openid and payload checks are repeated because mPublicMsg is only filled inside
        // them; without them a blank row would be saved.
        if (!isHandled && itemMsg != null && !TextUtils.isEmpty(mOpenId)) {
            mDbUtils.save(mPublicMsg);
        }
    }

    /**
     * 跳转处理推送消息
     *
     * @param mPushMsgEntity 推送消息实体
     */
    private void dispatchPush(PushMessageBean mPushMsgEntity, String uri, NotificationEventTrackBean trackBean) {
        // Returns early for a null bean or when the hasLogin preference is false, so a logged-out
        // user gets no listener calls, intents or notifications.
        if (null == mPushMsgEntity) {
            return;
        }
        boolean isLogined = SharedPrefs.getBoolean("hasLogin", false);
        //未登录不处理任何推送信息
        if (!isLogined) {
            return;
        }

        // The data field is pipe separated with the numeric type first; codes 10 and 50 also read
        // slots 1 and 2, so "10|55|77" gives type 10, checkinid "55" and timelineid "77".
        String[] data1 = mPushMsgEntity.data.split("\\|");
        LogUtil.info("推送消息：" + mPushMsgEntity);
        Intent mJumpIntent = new Intent();
        final int type = ParseUtil.toInt(data1[0]);
        trackBean.type = type;
        trackBean.timestamp = mPushMsgEntity.time;
        trackBean.title = mPushMsgEntity.alert;
        // Each branch picks which listeners hear of the push and what a tap opens; 104 and 108
        // only post events, and 105 builds a routed intent that is not kept.
        switch (type) {
            // For these codes both the community and class listeners are told, and the tap opens
            // the main screen with the "ClassHome" extra.
            case 0:
            case 6:
            case 9:
            case 27:
            case 28:
            case 30:
                if (null != communityListener) {
                    communityListener.onPushMessage(mPushMsgEntity);
                }
                if (null != classListener) {
                    classListener.onPushMessage(mPushMsgEntity);
                }
                setClassHomeTarget(mJumpIntent);
                break;
            // For these codes only the chat home listener is told, and the main intent gets the
            // "ChatHome" extra.
            case 1:
            case 11:
            case 13:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 80:
                IntentHelper.prepareMainIntent(context, mJumpIntent);
                if (null != chatHomeListener) {
                    chatHomeListener.onPushMessage(mPushMsgEntity);
                }
                mJumpIntent.putExtra("Class", "ChatHome");
                break;
            // Check-in codes open the class chat detail screen with a CheckinClassBean built from
            // slots 1 and 2, so the data field must have at least three slots.
            case 10:
            case 50:
                mJumpIntent.setClass(context, ClassChatDetailActivity.class);
                CheckinClassBean ccbq = new CheckinClassBean();
                ccbq.timelineid = data1[2];
                ccbq.checkinid = data1[1];
                mJumpIntent.putExtra("classInfo", ccbq);

                if (null != communityListener) {
                    communityListener.onPushMessage(mPushMsgEntity);
                }
                if (null != classListener) {
                    classListener.onPushMessage(mPushMsgEntity);
                }
                break;
            case 103:
                setClassHomeTarget(mJumpIntent);
                break;
            case 104:
                if (null == logoutEvent) {
                    logoutEvent = new LogoutEvent();
                }
                EventBus.post(logoutEvent);
                break;
            case 105:
                UrlRouter.buildIntent(context, uri, false, "");
                break;
            case 108:
                EventBus.post(new NotificationRefreshEvent());
                break;
            // Unlisted codes, 108 and 104 included in the later notification step, fall back to
            // the class home intent here only when not matched above.
            default:
                setClassHomeTarget(mJumpIntent);
                break;
        }

        // A non-empty customMsg url replaces whatever intent the switch built; the one attendance
        // url gets an extra holding the attendance-click string resource id, and any other url is
        // routed with the post source tag.
        if (!TextUtils.isEmpty(uri)) {
            if ("ibeiliao://public?id=18".equals(uri)) {
                String str = ShareExtras.EXTRA_EVENT;
                mJumpIntent = UrlRouter.buildIntent(context, uri, false, "").putExtra(str, R.string.event_push_attendance_click);
            } else {
                mJumpIntent = UrlRouter.buildIntent(context, uri, false, "post_source_8");
            }
        }

        // Type 99 switches ErrorReporter off and shows nothing; other types notify only when the
        // bean asks for it, using an empty Intent if routing returned null.
        if (type == 99) {
            ErrorReporter.getInstance().setEnabled(false);
        } else {
            if (mPushMsgEntity.isNotify()) {
                prepareNotification(data1[0], mPushMsgEntity, mJumpIntent != null ? mJumpIntent : new Intent(), trackBean);
            }
        }

    }

    /**
     * 让intent跳转到班级首页
     */
    private void setClassHomeTarget(Intent intent) {
        // IntentHelper fills the given intent in place, and the "ClassHome" extra then picks the
        // class home page.
        IntentHelper.prepareMainIntent(context, intent);
        intent.putExtra("Class", "ClassHome");
    }


    /**
     * 准备消息通知
     *
     * @param type           推送的消息类型
     * @param mPushMsgEntity 推送的消息实体
     * @param intent         点击通知时使用的intent
     */
    private void prepareNotification(String type, PushMessageBean mPushMsgEntity, Intent intent, NotificationEventTrackBean trackBean) {
        // Maps the code to a settings group: 1 for comment notices, 2 for class notices, 3 for
        // chat, with unlisted codes in group 1; for example code 22 goes to group 2. The tracking
        // bean is put on the intent first so every notification carries it.
        final int realType = ParseUtil.toInt(type);
        intent.putExtra("NotificationEventTrackBean", trackBean);
        switch (realType) {
            case 1:
            case 10:
            case 26:
            case 27:
            case 28:
            case 29:
                showNotification(mPushMsgEntity, realType, 1, intent);
                break;
            case 11:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 80:
                showNotification(mPushMsgEntity, realType, 2, intent);
                break;
            case 40:
                showNotification(mPushMsgEntity, realType, 3, intent);
                break;
            default:
                showNotification(mPushMsgEntity, realType, 1, intent);
                break;


        }
    }

    /**
     * 弹出通知窗口
     *
     * @param mPushMsgEntity 推送的消息实体
     * @param id             推送的消息类型
     * @param type           通知开关的分类
     * @param intent         点击通知时使用的intent
     */
    private void showNotification(final PushMessageBean mPushMsgEntity, int id, int type, Intent intent) {
        // Shows nothing unless the user's switch for this group is on; a group outside 1 to 3
        // leaves enable false.
        boolean enable = false;
        switch (type) {
            case 1:
                enable = NotifySettings.getInstance(context).isCommentNotifyEnabled();
                break;
            case 2:
                enable = NotifySettings.getInstance(context).isClassNotifyEnabled();
                break;
            case 3:
                enable = NotifySettings.getInstance(context).isChatNotifyEnabled();
                break;
            default:
                break;
        }
        if (!enable) {
            return;
        }

        final String name = context.getString(R.string.app_name);
        final String alert = mPushMsgEntity.alert;
        final String blimage = mPushMsgEntity.blimage;

        // Only code 108 with an image url gets a picture notification, loaded through ImageLoader
        // inside the posted Runnable; a failed load falls back to a plain text notification.
        if (id == 108 && !TextUtils.isEmpty(blimage)) {
            HandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.loadImage(context, blimage, 0, 0, new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            // The picture notification uses the alert as title and blcontent as
                            // body, while the text form uses the app name and alert.
                            NotificationHelper.getInstance(context).showImageNotification(9, mPushMsgEntity.alert, mPushMsgEntity.blcontent, resource, intent);
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            NotificationHelper.getInstance(context).showNotification(9, name, alert, intent);
                        }
                    });
                }
            });
        } else {
            NotificationHelper.getInstance(context).showNotification(9, name, alert, intent);
        }
    }


    public void setClassListener(PushListener classListener) {
        this.classListener = classListener;
    }

    public void setCommunityListener(PushListener communityListener) {
        this.communityListener = communityListener;
    }

    public void setChatHomeListener(PushListener chatHomeListener) {
        this.chatHomeListener = chatHomeListener;
    }

    /**
     * 推送消息监听器，收到消息后调用
     */
    public interface PushListener {
        /**
         * Called synchronously from dispatchPush with the parsed aps bean, before any notification
         * is built for it.
         */
        void onPushMessage(PushMessageBean bean);
    }

}
