package com.ralvodor.helper;

import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.parseBean.ParentClassListParseBean;

import java.util.ArrayList;

/**
 * What the app holds in memory for the signed-in session: the sign-in answer, the classes the user
 * is checked in to, and whether the map feature works on this device.
 */
public class MapConfig {
    /** Schemes a web page may open in another app (after tel:, which the web screen handles itself). */
    public static final String[] CUSTOM_SCHEMES = new String[] { "weixin://", "alipays://", "taobao://" };
    /** Hosts whose pages count as the app's own. */
    public static final String INTERNAL_HOST_PATTERN = "^(.+\\.)?(app|web|img|m)\\.example$";

    public static LoginParseBean loginInfo;
    /** The classes the user is checked in to. Callers keep this object and update it in place. */
    public static ArrayList<CheckinClassBean> checkinClassList = new ArrayList<>();
    /** The classes that have a baby of the user in them. */
    public static ArrayList<CheckinClassBean> babyCheckinClassList = new ArrayList<>();
    public static ArrayList<ParentClassListParseBean.Checkin> checkinList = new ArrayList<>();
    /** The answer of the last check for a newer version. */
    public static com.ralvodor.bean.VersionBean latestVersion;

    private static volatile boolean enabled = true;

    /** Turns the map feature off, e.g. when the map library failed to load. */
    public static void setEnabled(boolean enabled) {
        MapConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** The checked-in class with this class id, or null. */
    public static CheckinClassBean getCheckinClass(String classId) {
        if (TextUtils.isEmpty(classId) || checkinClassList == null) {
            return null;
        }
        for (CheckinClassBean bean : checkinClassList) {
            if (bean != null && classId.equals(bean.classid)) {
                return bean;
            }
        }
        return null;
    }
}
