/*
 * Collects the string keys, page and event names, broadcast actions, storage paths, request and
 * result codes and a few numeric limits that other classes share, so that a value written under
 * one name is read back under the identical string elsewhere. The class has no methods. Most
 * fields are static final compile-time constants, which Java copies into each class that reads
 * them; reading those never initializes AppConstants, and changing one needs its readers
 * recompiled. BEAN_CLASSES, FLAG_ENABLED and the two outbox keys instead live in the class, and
 * the first read of any of them runs its static initialization, which calls SharedPrefs.getString.
 * FLAG_ENABLED and the outbox keys are not final and can be reassigned at run time.
 */
package com.ralvodor.common;

import base.app.util.SharedPrefs;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.constants.Constants;

public class AppConstants {

    /**
     * These COMMUNITY_* strings are keys, not content: whatever stores a value under one must read
     * it back with the identical string, so the value, not the field name, is what has to stay
     * stable.
     */
    public static final String COMMUNITY_TOPIC_KEY = "COMMUNITY_TOPIC";
    public static final String COMMUNITY_REPLY_KEY = "COMMUNITY_REPLY";
    public static final String COMMUNITY_IS_NEW_KEY = "COMMUNITY_IS_NEW";
    public static final String COMMUNITY_ESSENCE_TOPIC_KEY = "COMMUNITY_ESSENCE_TOPIC";
    /**
     * Holds "replyid", the same string as REPLY_ID_ALT_KEY further down, so a value put under
     * either field is found under the other; editing one value alone would split them apart.
     */
    public static final String REPLY_ID_KEY = "replyid";

    public static final String COMMUNITY_SHARE_NEW_COMMUNITY_KEY = "COMMUNITY_SHARE_NEWCOMMUNITY";
    public static final String COMMUNITY_SHARE_OLD_NEW_COMMUNITY_KEY = "COMMUNITY_SHARE_OLD_NEWCOMMUNITY";
    public static final String COMMUNITY_SHARE_URL_KEY = "COMMUNITY_SHARE_URL";
    public static final String COMMUNITY_KEY = "COMMUNITY";
    public static final String COMMUNITY_SHARE_ID_KEY = "COMMUNITY_SHARE_ID";
    public static final String COMMUNITY_SHARE_CONTENT_KEY = "COMMUNITY_SHARE_CONTENT";
    public static final String COMMUNITY_JS_PARSE_BEAN_KEY = "COMMUNITY_JSCOMMUNITYPARSEBEAN";
    public static final String COMMUNITY_JS_CLICK_KEY = "COMMUNITY_JS_CLICK";
    public static final String HUANXIN_LOGIN_SUCCESS_KEY = "HUANXIN_LOGIN_SUCCESS";
    /**
     * A compile-time constant true, so any test on it is fixed when the reader is compiled;
     * FLAG_ENABLED further down is the non-final counterpart that is read from the class at run
     * time.
     */
    public static final boolean ENABLED_FLAG = true;
    public static final String PLATE_ID_KEY = "plate_id";
    public static final String POST_ID_KEY = "post_id";
    public static final String POST_OLD_ID_KEY = "post_old_id";
    /**
     * Several stored values differ in spelling from their field names, as here where the value
     * ends in "_KYE"; keep each value exactly as written, because anything already saved under the
     * old string would no longer be found after a change.
     */
    public static final String AD_SP_IMG_URL_KEY = "AD_SP_IMG_URL_KYE";
    public static final String AD_IMG_LAST_TIME_KEY = "AD_IMG_LAST_TIME";
    /**
     * Five minutes in milliseconds: 1000 × 60 × 5 = 300000. The product is computed in int and
     * only then widened to long, which is fine at this size but would overflow before widening if
     * the factors grew past the int limit of about 2.1 billion.
     */
    public static final long CACHE_TIMEOUT_MS = 1000 * 60 * 5;
    public static final String SERVER_API_KEY = "SERVER_API";
    public static final String SERVER_API2_KEY = "SERVER_API2";
    public static final String SERVER_API3_KEY = "SERVER_API3";
    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";
    public static final String BUGLY_ID_KEY = "BUGLY_ID";
    public static final String LOGIN_PHONE_NUMBER_KEY = "LOGIN_PHONENUMBER";
    public static final String BEILIAO_PARENT_DB_NAME = "beiliao_parent.db";
    public static final int DB_VERSION = 1;
    public static final String CHAT_HUANLIAO_USERNAME_KEY = "CHAT_HUANLIAO_USERNAME";
    public static final String H5_PAY_KEY = "H5_PAY";
    public static final String TITLE_KEY = "title";
    public static final String CITY_KEY = "city";
    public static final String PROVINCE_KEY = "province";
    public static final String CNAME_KEY = "cname";
    public static final String EMAIL_KEY = "email";
    public static final String MOBILE_KEY = "mobile";
    public static final String PHOTO_KEY = "photo";

    public static final String CHECKIN_ID_KEY = "checkinid";
    public static final String BABY_ID_KEY = "babyid";
    public static final String HABIT_SELECTED_BABY_ID_KEY = "HABIT_SELECTED_BABY_ID";
    public static final String HABIT_SELECTED_BABY_KEY = "HABIT_SELECTED_BABY";
    public static final String BABY_NAME_KEY = "BABY_NAME";
    public static final String BABY_INFO_KEY = "BABY_INFO";
    public static final String BABY_AVATAR_KEY = "BABY_AVATAR";
    public static final String NOTICE_ID_KEY = "noticeid";
    public static final String CLASS_ID_KEY = "classid";
    public static final String CLASS_NAME_KEY = "classname";
    public static final String COURSE_ID_KEY = "courseid";
    public static final String MEMBER_ID_KEY = "memberid";
    public static final String ROLE_ID_KEY = "roleid";
    public static final String TYPE_444_KEY = "444";
    public static final String TIMELINE_ID_KEY = "timelineid";
    public static final String REPLY_ID_ALT_KEY = "replyid";
    public static final String NICK_KEY = "nick";
    public static final String UNREAD_MESSAGE_KEY = "UNRENADMESS";
    public static final String MESSAGE_BOX_COUNT_KEY = "MESSBOXCOUNT";
    public static final String CHAT_HUANLIAO_PASSWORD_KEY = "CHAT_HUANLIAO_PASSWORD";
    public static final String WX_APP_ID_KEY = "WX_APP_ID";
    public static final String WX_APP_SECRET_KEY = "WX_APP_SECRET";
    /**
     * When a file name is appended to these, only some carry their own separator:
     * TEMP_COMPRESS_DIR_NAME, CAMERA_PRTSRC_DIR_PATH and BEILIAO_DIR_PATH end in "/", the rest do
     * not. For example BEILIAO_DIR_PATH + "a.jpg" gives "beiliao/a.jpg", while BEILIAO_DIR_NAME +
     * "a.jpg" gives "beiliaoa.jpg", so a slash has to be added only for the names without one.
     */
    public static final String CAMERA_DIR_PATH = "DCIM/Camera";
    public static final String CROP_IMAGE_DIR_NAME = "CropImage";
    public static final String TEMP_COMPRESS_DIR_NAME = "tempCompress/";
    public static final String BEILIAO_PIC_DIR_NAME = "beiliaopic";
    public static final String SHARE_PIC_DIR_NAME = "SharePic";
    public static final String HABIT_PIC_DIR_NAME = "habitPic";
    public static final String CAMERA_PRTSRC_DIR_PATH = "Camera/Prtsrc/";
    public static final String BEILIAO_DIR_PATH = "beiliao/";
    /**
     * VIDEO_CACHE_DIR_PATH and IMAGE_CACHE_DIR_PATH already start with "beiliao/", so they sit
     * under the same parent as BEILIAO_DIR_NAME; appending them to BEILIAO_DIR_PATH would give
     * "beiliao/beiliao/VideoCache".
     */
    public static final String VIDEO_CACHE_DIR_PATH = "beiliao/VideoCache";
    public static final String IMAGE_CACHE_DIR_PATH = "beiliao/imageCache";
    public static final String BEILIAO_DIR_NAME = "beiliao";
    public static final String ACTION_KEY = "action";
    public static final String CLIENT_ID_KEY = "clientid";
    public static final String USER_NAME_KEY = "userName";
    public static final String DEVICE_ID_KEY = "deviceid";
    public static final String ACCESS_TOKEN_KEY = "accesstoken";
    /**
     * The value stored in SharedPrefs under this "openid" key is also appended to OUTBOX_COUNT_KEY
     * and OUTBOX_DETAIL_KEY when this class is initialized.
     */
    public static final String OPEN_ID_KEY = "openid";
    public static final String CAMERA_KEY = "CAMERA";
    public static final String BABYMGMT_BABY_ID_KEY = "babymgmt_baby_id";
    public static final String TEST_PHONE_NUMBER = "10000000000";
    public static final String TEST_PASSWORD = "123456";
    public static final String H5_IMG_VIEWER_KEY = "H5_IMG_VIEWER";
    /**
     * The ST_PAGE_* and CLK_* values name pages and clicks, and again the string is the
     * identifier; a few differ from their field names, for example CLK_CONTACT_SAVE holds
     * "CLK_CONTACESAVE" and CLK_TIME_ALBUM_UPLOAD holds "CLK_TIME_ABLUM_UPLOAD".
     */
    public static final String ST_PAGE_BIG_PHOTO = "ST_PAGE_BIGPHOTO";
    public static final String ST_PAGE_SETTING = "ST_PAGE_SETTING";
    public static final String ST_PAGE_CONTACT_LIST = "ST_PAGE_CONTACTLIST";
    public static final String CLK_CONTACT_CARD = "CLK_CONTACT_CARD";
    public static final String CLK_SEND_MESSAGE = "CLK_SENDMESSAGE";
    public static final String CLK_SEND_SCHEDULE = "CLK_SENDSCHEDULE";
    public static final String CLK_MESSAGE_REPLY = "CLK_MESSAGE_REPLY";
    public static final String CLK_SEND_SMS = "CLK_SENDSMS";
    public static final String CLK_PHONE_CALL = "CLK_PHONECALL";
    public static final String CLK_CONTACT_SAVE = "CLK_CONTACESAVE";
    public static final String CLK_PIC_DOWNLOAD = "CLK_PICDOWNLOAD";
    public static final String CLK_SAVE_TO_CALENDAR = "CLK_SAVETOCALENDAR";
    public static final String CLK_SCAN_CODE_JOIN = "CLK_SCANCODEJOIN";
    public static final String CLK_QRCODE_UPDATE = "CLK_QRCODEUPDATE";
    public static final String CLK_CHANGE_CLASS = "CLK_CHANGE_CLASS";
    public static final String CLK_TRND_QUICK_REPLY = "CLK_TRND_QUICK_REPLY";
    public static final String CLK_SUBSCRIBE_MESSAGE = "CLK_SUBSCRIBE_MESSAGE";
    public static final String CLK_HANDY_CLASS = "CLK_HANDY_CLASS";
    public static final String CLK_SOUND_STORY = "CLK_SOUND_STORY";
    public static final String CLK_TIME_ALBUM_UPLOAD = "CLK_TIME_ABLUM_UPLOAD";
    /**
     * The six EVENT_MESSAGE_* names follow one pattern, scope (class or community) then action
     * (item click, reply, detail); the two _REPLY_SUCCESS names further down extend the same
     * pattern.
     */
    public static final String EVENT_MESSAGE_CLASS_MSG_ITEM_CLICK = "event_message_class_msg_item_click";
    public static final String EVENT_MESSAGE_COMMUNITY_MSG_ITEM_CLICK = "event_message_community_msg_item_click";
    public static final String EVENT_MESSAGE_CLASS_MSG_ITEM_CLICK_REPLY = "event_message_class_msg_item_click_reply";
    public static final String EVENT_MESSAGE_COMMUNITY_MSG_ITEM_CLICK_REPLY = "event_message_community_msg_item_click_reply";
    public static final String EVENT_MESSAGE_CLASS_MSG_ITEM_CLICK_DETAIL = "event_message_class_msg_item_click_detail";
    public static final String EVENT_MESSAGE_COMMUNITY_MSG_ITEM_CLICK_DETAIL = "event_message_community_msg_item_click_detail";
    /**
     * PUBLISH_TYPE_KEY names an entry, and the five TYPE_* strings below are candidate values for
     * it; each value is distinct, so a check against one never matches another, and a new type
     * needs its own distinct string.
     */
    public static final String PUBLISH_TYPE_KEY = "PUBLISH_TYPE";
    public static final String TYPE_DONGTAI = "TYPE_DONGTAI";
    public static final String TYPE_HUATI = "TYPE_HUATI";
    public static final String TYPE_CAIPU = "TYPE_CAIPU";
    public static final String TYPE_KECHENG = "TYPE_KECHENG";
    public static final String TYPE_TONGZHI = "TYPE_TONGZHI";
    public static final String CATEGORY_KEY = "CATEGORY";
    public static final String INTENT_SELECT_PUBLISH = "INTENT_SELECT_PUBLISH";
    public static final String INTENT_SELECT_VIDEO_ONLY = "INTENT_SELECT_VIDEO_ONLY";
    public static final String SHOW_ATTENCE_KEY = "SHOW_ATTENCE";
    public static final String PIC_NAME_KEY = "PIC_NAME";
    public static final String CHECKIN_CLASS_BEAN_NAME = "CheckinClassBean";
    public static final String SERIALIZABLE_BEAN_NAME = "SerializableBean";
    public static final String QRCODE_KEY = "qrcode";
    public static final String VIDEO_TIP_COUNT_KEY = "videotip_count";
    public static final String IS_MANAGER_KEY = "is_manager";
    public static final String KINDERGARTEN_ID_KEY = "kindergartenid";
    public static final String KINDERGARTEN_NAME_TEMP_KEY = "kindergartennametemp";
    public static final String USER_NICK_TEMP_KEY = "user_nick_temp";
    public static final String USER_PHOTO_TEMP_KEY = "user_photo_temp";
    public static final String ST_PAGE_INDEX = "ST_PAGE_INDEX";
    public static final String ST_PAGE_HOME = "ST_PAGE_HOME";
    public static final String ST_PAGE_CALENDAR = "ST_PAGE_CALENDAR";
    public static final String ST_PAGE_MORE = "ST_PAGE_MORE";
    public static final String ST_PAGE_MESSAGE = "ST_PAGE_MESSAGE";
    public static final String ST_PAGE_MESSAGE_DETAIL = "ST_PAGE_MESSAGE_DETAIL";

    /**
     * 请求码 返回码
     */
    public static final int REQUEST_CODE_1000 = 1000;
    /**
     * All sixteen REQUEST_CODE_* values in this class are distinct from one another and carry no
     * order, only identity. REQUEST_CODE_1000 and RESULT_CODE_1000 are both 1000, as are the 1002
     * and 1003 pairs, so a request code and a result code cannot be told apart by value alone.
     */
    public static final int REQUEST_CODE_3000 = 3000;
    public static final int REQUEST_CODE_888 = 888;
    public static final int REQUEST_CODE_999 = 999;
    public static final int REQUEST_CODE_5001 = 5001;
    public static final int REQUEST_CODE_1005 = 1005;
    public static final int REQUEST_CODE_1011 = 1011;
    public static final int REQUEST_CODE_1012 = 1012;
    public static final int REQUEST_CODE_1013 = 1013;
    public static final int REQUEST_CODE_1014 = 1014;
    /**
     * 创建视频动态参数
     */
    public static final String TS_CHECKIN_ID_KEY = "ts_checkinid";
    public static final String TS_TIMELINE_ID_KEY = "ts_timelineid";
    /**
     * Sender and receiver match on the whole action string. The shared
     * "android.ralvodor.publishdetail." prefix and the exact suffix therefore have to stay
     * identical on both sides.
     */
    public static final String ACTION_VIEW_PROGRESS_UPDATE = "android.ralvodor.publishdetail.viewprogressUpdate";
    public static final String ACTION_VIEW_UPDATE = "android.ralvodor.publishdetail.viewUpdate";
    public static final String ACTION_PAUSE = "android.ralvodor.publishdetail.pause";
    public static final String ACTION_CANCEL = "android.ralvodor.publishdetail.cancel";
    public static final String ACTION_RESTART = "android.ralvodor.publishdetail.restart";

    /**
     * 首页自定义埋点
     */
    public static final String EVENT_MESSAGE_CLASS_MSG_ITEM_CLICK_REPLY_SUCCESS = "event_message_class_msg_item_click_reply_success";
    public static final String EVENT_MESSAGE_COMMUNITY_MSG_ITEM_CLICK_REPLY_SUCCESS = "event_message_community_msg_item_click_reply_success";

    /**
     * 拍微视动态自定义埋点
     */
    public static final String EVENT_CLICK_TAKE_VIDEO = "event_click_take_video";
    public static final String EVENT_CLICK_TAKE_VIDEO_USE = "event_click_take_video_use";
    public static final String EVENT_SEND_TIMELINE_WITH_VIDEO = "event_send_timeline_with_video";
    public static final String EVENT_START_DOWNLOAD_VIDEO = "event_start_download_video";
    public static final String FINISHED_REQUEST_VIDEO_KEY = "FINISHED_REQUEST_VIDEO";
    public static final String EVENT_PLAY_VIDEO = "event_play_video";

    /**
     * 我的贝卡积分
     */
    public static final String EVENT_CLICK_MY_CARD = "event_click_my_card";
    public static final String EVENT_CARD_UNBIND = "event_card_unbind";
    public static final String EVENT_CARD_BIND = "event_card_bind";
    public static final String EVENT_CARD_ADD_CARD = "event_card_add_card";
    /**
     * Holds the same string as EVENT_CARD_ADD_CARD, so both fields stand for one event name.
     */
    public static final String EVENT_CARD_ADD_CARD_ALT = "event_card_add_card";
    public static final String EVENT_CARD_BIND_TIP = "event_card_bind_tip";
    public static final String BABY_LOST_NEED_HELP = "baby_lost_need_help";
    public static final String PERFECT_BABY_DATA = "perfect_baby_data";
    public static final String UNDERSTAND_THE_YELLOW_CHICKEN = "understand_the_yellow_chicken";
    public static final String FILL_IN_THE_MISSING_CHILDREN = "fill_in_the_missing_children";
    public static final String SUBMITTED_SUCCESSFULLY = "submitted_successfully";
    public static final String NOTICE_FOR_MISSING_PERSONS = "notice_for_missing_persons";
    public static final String SEARCH_FOR_SCHEDULE = "search_for_schedule";
    public static final String HELP_SPREAD = "help_spread";
    public static final String REVOCATION_HELP = "revocation_help";
    public static final String PROVIDE_THREAD = "provide_thread";
    public static final String MY_HELP = "my_help";
    public static final String REAL_NAME_THE_AUTHENTICATION = "real_name_the_authentication";
    public static final int REQUEST_CODE_10003 = 10003;
    public static final int REQUEST_CODE_1003 = 1003;
    public static final int REQUEST_CODE_1002 = 1002;
    public static final int REQUEST_CODE_10013 = 10013;

    public static final String BACK_STRING_KEY = "backString";
    public static final String ZOOM_ENABLE_KEY = "zoomenable";
    public static final String IS_GPS_KEY = "IS_GPS";
    public static final String IS_FRAGMENT_GPS_KEY = "IS_FRAGMENT_GPS";
    public static final String IS_NEARBY_KINDERGARTEN_KEY = "IS_NEARBY_KINDERGARTEN";
    public static final String IS_APPLICATION_PROGRESS_KEY = "IS_APPLICATION_PROGRESS";
    public static final String NEARBY_KINDERGARTEN_PID_KEY = "NEARBYKINDERGARTEN_PID";
    public static final String NEARBY_KINDERGARTEN_CID_KEY = "NEARBYKINDERGARTEN_CID";
    public static final String NEARBY_KINDERGARTEN_TID_KEY = "NEARBYKINDERGARTEN_TID";
    public static final String NEARBY_KINDERGARTEN_CNAME_KEY = "NEARBYKINDERGARTEN_CNAME";
    public static final String NEARBY_KINDERGARTEN_TNAME_KEY = "NEARBYKINDERGARTEN_TNAME";
    public static final String NEARBY_KINDERGARTEN_IS_GPS_KEY = "NEARBYKINDERGARTEN_IS_GPS";
    public static final String NEARBY_KINDERGARTEN_LOCATION_CURRENT_KEY = "NEARBYKINDERGARTEN_LOCATION_CURRENT";
    public static final String IS_SWITCH_CLASS_KEY = "IS_SWITCH_CLASS";
    public static final int REQUEST_CODE_10001 = 10001;
    public static final int REQUEST_CODE_10002 = 10002;
    /**
     * The four RESULT_CODE_* values run consecutively from 1000 to 1003 and are told apart only by
     * equality.
     */
    public static final int RESULT_CODE_1000 = 1000;
    public static final int RESULT_CODE_1001 = 1001;
    public static final int RESULT_CODE_1002 = 1002;
    public static final int RESULT_CODE_1003 = 1003;
    public static final String MEMBER_IM_KEY = "MEMBER_IM";
    public static final String USER_BAN_ID_KEY = "USER_BAN_ID";
    public static final String CHAT_KEYWORD_ID_KEY = "CHAT_KEYWOEDID";
    public static final String CHAT_HAS_KEYWORD_MESSAGE_ID_KEY = "CHAT_HAS_KEYWOED_MESSAGEID";
    public static final String FIRST_DISPLAY_FLOAT_VIEW_KEY = "firstDisplayFloatView";
    public static final String IM_USER_LIST_STRING_KEY = "im_user_list_string";
    public static final String MANAGE_OPTION_FIRST_KEY = "manageOptionFirst";
    /**
     * Repeats Constants.SHARED_CONFIG_VALUE under this name, so readers of either class see the
     * same value.
     */
    public static final String SHARED_CONFIG_VALUE = Constants.SHARED_CONFIG_VALUE;
    public static final String QUICK_REPLY_CONTENT_KEY = "quickReplyContent";
    public static final String QUICK_REPLY_IMAGES_KEY = "quickReplyImages";
    public static final String DO_NOT_LOAD_THE_LAST_KEY = "DO_NOT_LOAD_THE_LAST";
    public static final String NEED_LOGIN_NEW_VERSION_AGAIN_KEY = "neadLoginNewVersionAgain";
    public static final String BLUR_URI_KEY = "blur_uri";
    public static final int LIMIT_300 = 300;
    public static final int DEFAULT_ZERO = 0;
    public static final String VIDEO_DEFINITION_KEY = "video_definition";
    /**
     * Starts with a slash, unlike the directory names above, so appended to a base without a
     * trailing slash it gives base + "/h5_icon_font", and appended to one with a trailing slash,
     * such as BEILIAO_DIR_PATH, it gives a doubled "//".
     */
    public static final String H5_ICON_FONT_PATH = "/h5_icon_font";

    /**
     * CLASS_TAB_NAME and CLASS_KEY further down both hold "Class", so a comparison against one
     * also matches the other.
     */
    public static final String CLASS_TAB_NAME = "Class";
    public static final String CLASS_HOME_TAB_NAME = "ClassHome";
    public static final String COMMUNITY_TAB_NAME = "Community";
    public static final String CHAT_HOME_TAB_NAME = "ChatHome";
    public static final String USER_HOME_TAB_NAME = "UserHome";
    /**
     * Shares the "android.ralvodor.publishdetail." prefix with the action strings declared
     * earlier; its suffix "ENDUPDATE" is upper case, and since actions match as whole
     * case-sensitive strings, a receiver must use exactly this value.
     */
    public static final String ACTION_END_UPDATE = "android.ralvodor.publishdetail.ENDUPDATE";
    public static final String EXPRESSION_FIRST_KEY = "ExpressionFirst";
    public static final String ADDTO_BABYMEMORY_FIRST_KEY = "addto_babymemory_first";
    public static final String HUATI_PAGE_SELECT_FIRST_KEY = "huati_page_select_first";
    public static final String CHATHOME_FIRST_KEY = "chathome_first";
    public static final String CHATHOME_DAKA_KEY = "CHATHOME_DAKA";
    public static final String CHANGE_CLASS_FIRST_KEY = "change_class_first";
    public static final String NOTI_CHATMESSAGE_CLEAR_KEY = "noti_chatmessage_clear";
    public static final String CLIENT_RESTART_CTIME_KEY = "client_restart_ctime";
    public static final String CLIENT_RESTART_CONTACT_KEY = "client_restart_contact";
    public static final String COMMUNITY_INFO_KEY = "COMMUNITY_INFO";
    public static final String COMMUNITY_PLATE_KEY = "COMMUNITY_PLATE";
    /**
     * cache size 10m
     */
    public static final long CACHE_SIZE_BYTES = 1024 * 1024 * 10;
    public static final String CACHE_RECOMMEND_MEMBER_KEY = "cache_recommend_member";
    /**
     * Carries the scheme, a host and a trailing slash, while IBEILIAO_SCHEME_PREFIX below is the
     * scheme alone; a prefix test against this one therefore matches only links under that host.
     */
    public static final String BABYWEB_SCHEME_PREFIX = "babyweb://com.ralvodor/";
    public static final String IBEILIAO_SCHEME_PREFIX = "ibeiliao://";

    public static final String CLK_CHANGE_LOCATION = "CLK_CHANGELOCATION";
    public static final String CLK_UNJOIN_KINDERGARTEN = "CLK_UNJOINKINGARDEN";

    /**
     * 首页发布按钮
     */
    public static final String CLK_PUBLISH_BTN = "CLK_PUBLISH_BTN";
    public static final String CLK_PUBLISH_VIDEO = "CLK_PUBLISH_VIDEO";
    public static final String CLK_PUBLISH_TXT = "CLK_PUBLISH_TXT";
    public static final String CLK_MAP_CONVERT = "CLK_MAPCONVERT";

    /**
     * 活动详情标识
     */
    public static final String YELLOW_CHICKEN_GUARDIAN_PLAN_KEY = "yellow_chicken_guardian_plan";
    public static final String LOST_INFORMATION_KEY = "lost_information";

    /**
     * Lists three bean classes in a fixed index order. Not a compile-time constant, so its first
     * read triggers the static initialization of AppConstants, including the SharedPrefs lookups
     * for the outbox keys.
     */
    public static final Class[] BEAN_CLASSES = new Class[]{MpQrBtnBean.class, PublicMessageBean.class, ClassAndCommunityMessageBean.class};

    public static final String TOPIC_DETAIL_TAB_NEW_EAT = "TOPIC_DETAIL_TAB_NEWEAT";
    public static final String GOOD_HABIT_GUIDE_HAS_SHOW_KEY = "GOOD_HABIT_GUIDE_HAS_SHOW";
    public static final String WLK_URL_KEY = "WLK_URL";
    public static final String PHONE_VERIFICATION_LAST_TIME_EXIT_KEY = "PHONE_VERIFICATION_LAST_TIME_EXIT";
    public static final String PHONE_VERIFICATION_REMAIN_TIME_KEY = "PHONE_VERIFICATION_REMAIN_TIME";
    public static final String REQUEST_CHECK_BABY_INFO_COUNT_KEY = "REQUEST_CHECK_BABY_INFO_COUNT";
    public static final String SHOW_BABY_INFO_DIALOG_COUNT_KEY = "SHOW_BABY_INFO_DIALOG_COUNT";
    public static final String SHOW_APP_GUIDE_FLAG_1_KEY = "SHOW_APP_GUIDE_FLAG_1";

    /**
     * 前台Push 推送数据标识key
     */
    public static final String NOTIFICATION_KEY = "Notification";
    public static final String HAS_CLICK_AD_KEY = "HAS_CLICK_AD";
    public static final String FAMILY_MESSAGE_ITEM_ID_KEY = "FAMILY_MESSAGE_ITEM_ID";
    public static final String ATY_BABYMEMORY_KEY = "ATY_BABYMEMORY";

    /**
     * Not final, unlike ENABLED_FLAG, so there is one shared copy that any code may change at run
     * time. It is not volatile, so without synchronization a change made on one thread is not
     * guaranteed to be seen by another.
     */
    public static boolean FLAG_ENABLED = true;
    public static final String SELECT_MODE_KEY = "select_mode";
    public static final String SELECT_IMAGE_MAX_KEY = "select_image_max";
    public static final String SELECT_IMAGES_KEY = "selectImages";
    public static final String SELECT_IMAGES_PREVIEW_MODE_KEY = "SELECT_IMAGES_PRIVEW_MODE";

    public static final String EVENT_DISCOVER_SPECIAL_MORE = "EVENT_DISCOVER_SPECIAL_MORE";
    public static final String EVENT_DISCOVER_PLATE = "EVENT_DISCOVER_PLATE";

    public static final String EXPERT_ID_KEY = "expertid";
    public static final String TOPIC_ID_KEY = "topicid";
    public static final String TOPIC_NAME_KEY = "topic_name";
    public static final String TOPIC_COVER_KEY = "topic_cover";
    public static final String EXPERT_COVER_KEY = "expert_cover";
    public static final String EXPERT_NAME_KEY = "expert_name";
    public static final String HABIT_TASK_KEY = "HABIT_TASK";
    public static final String HABIT_TASK_ID_KEY = "HABIT_TASKID";
    public static final String HABIT_STATE_KEY = "HABIT_STATE";
    public static final String HABIT_TEMPLATE_ID_KEY = "HABIT_TEMPLATEID";
    public static final String HABIT_TASK_NAME_KEY = "HABIT_TASK_NAME";
    public static final String HABIT_SUBTASK_ID_KEY = "HABIT_SUBTASKID";
    public static final String SHOW_UNREAD_CLASS_MESSAGE_KEY = "SHOW_UNREAD_CLASS_MESSAGE";
    public static final String HABIT_HOME_GUIDE_HAS_SHOW_KEY = "HABIT_HOME_GUIDE_HAS_SHOW";
    public static final String HABIT_HOME_TIPS_KEY = "HABIT_HOME_TIPS";
    public static final String H5_TTF_URL_KEY = "H5_TTF_URL";
    public static final String IS_MY_LIFE_KEY = "isMyLife";
    public static final String LOCAL_H5_URL_KEY = "LOCAL_H5_URL";
    public static final String WEB_VIEW_PARAM_KEY = "WebViewParm";

    /**
     * Built once, when AppConstants is initialized: the "OUTBOX_COOUNT" prefix plus whatever
     * SharedPrefs holds under "openid" at that moment, so an open id of "u1" gives
     * "OUTBOX_COOUNTu1". A later change of the stored open id does not update this field unless
     * code assigns it again.
     */
    public static String OUTBOX_COUNT_KEY = "OUTBOX_COOUNT" + SharedPrefs.getString(AppConstants.OPEN_ID_KEY, "");
    /**
     * Same pattern with the "OUTBOX_DETAIL_" prefix, which, unlike the count key, ends in an
     * underscore, so "u1" gives "OUTBOX_DETAIL_u1"; both keys are fixed together at class load.
     */
    public static String OUTBOX_DETAIL_KEY = "OUTBOX_DETAIL_" + SharedPrefs.getString(AppConstants.OPEN_ID_KEY, "");
    public static final String GENERIC_KEY = "generic";
    public static final String CLASS_KEY = "Class";
    public static final String FRAGMENT_TAB_TYPE_KEY = "FRAGMENT_TAB_TYPE";
    public static final String MYBEIMIAO_TYPE_KEY = "MYBEIMIAO_TYPE";
    public static final String MYBEIMIAO_REWARD_KEY = "MYBEIMIAO_REWARD";
    public static final String MYBEIMIAO_LOGIN_TIME_KEY = "MYBEIMIAO_LOGIN_TIME";
    public static final String MYBEIMIAO_LOGIN_OPENID_KEY = "MYBEIMIAO_LOGIN_OPENID";
}
