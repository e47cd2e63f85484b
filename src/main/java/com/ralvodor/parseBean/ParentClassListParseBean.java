/*
 * Holds the classes a user has checked in to, each as a Checkin that can carry several linked
 * babies and entry tabs. Each Checkin can be flattened into CheckinClassBean objects in two ways:
 * a single bean built from the first baby, or one bean per baby. All nested types are
 * Serializable, so they can be passed in a Bundle.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.util.ParseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的页已签到班级列表数据
 */
@SuppressWarnings("serial")
public class ParentClassListParseBean extends BaseBean {
    public String loadingImg;
    public ArrayList<Checkin> checkins;
    public boolean hasEnroll;//有进行中的报名

    public static class Checkin implements Serializable {
        public String checkinid;//签到id
        public String kindergartenid;//幼儿园id
        public String kindergartenname;//幼儿园名称
        public KindergartenStyleBean style;//幼儿园皮肤，没有时为null
        public String classid;//班级id
        public String classname;//班级名称
        public int class_status;//班级状态
        public String photo;//用户头像
        public String nick;//用户姓名
        /**
         * Kept as a String; getUnread converts it to a number.
         */
        public String unread;
        //绑定多个宝宝
        public ArrayList<BabyBean> babys;
        //mine--各DO入口
        public List<PlateTabBean> plateTab;

        /**
         * Whatever ParseUtil.toInt returns is passed on, but if it throws for any reason the count
         * falls back to 0.
         */
        public int getUnread() {
            try {
                return ParseUtil.toInt(unread);
            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Builds one bean from this check-in, and only the first baby in babys fills the baby
         * fields; numbers become strings, so babyId 12 and title 3 give "12" and "3". When babys
         * is null or empty, the baby fields keep the CheckinClassBean defaults.
         */
        public CheckinClassBean getCheckinClassBean() {
            CheckinClassBean item = new CheckinClassBean();
            item.kindergartenid = kindergartenid;
            item.kindergartenname = kindergartenname;
            item.classname = classname;
            item.classid = classid;
            item.class_status = class_status;
            item.checkinid = checkinid;
            item.nick = nick;
            item.photo = photo;

            if (babys != null && !babys.isEmpty()) {
                BabyBean bean = babys.get(0);
                item.babyId = String.valueOf(bean.babyId);
                item.babyName = bean.babyName;
                item.babyPhoto = bean.babyPhoto;
                item.babyTitle = String.valueOf(bean.title);
            }
            item.class_status = class_status;
            item.unread = unread;
            return item;
        }

        /**
         * Returns one bean per baby, each repeating the same check-in fields; two babies give two
         * beans with the same checkinid. A null or empty babys gives an empty list, never null.
         */
        public List<CheckinClassBean> getCheckinClassListAsBaby() {
            List<CheckinClassBean> list = new ArrayList<>();
            if (babys != null && !babys.isEmpty()) {
                for (BabyBean bean : babys) {
                    CheckinClassBean item = new CheckinClassBean();
                    item.kindergartenid = kindergartenid;
                    item.kindergartenname = kindergartenname;
                    item.classname = classname;
                    item.classid = classid;
                    item.class_status = class_status;
                    item.checkinid = checkinid;
                    item.nick = nick;
                    item.photo = photo;

                    //一个checkin下多个baby不区分和checkinId的对应
                    item.babyId = String.valueOf(bean.babyId);
                    item.babyName = bean.babyName;
                    item.babyPhoto = bean.babyPhoto;
                    item.babyTitle = String.valueOf(bean.title);
                    item.class_status = class_status;
                    item.unread = unread;
                    list.add(item);
                }
            }
            return list;
        }
    }

    //一个Checkin下多个宝宝
    public static class BabyBean implements Serializable {
        public int babyId;//宝宝 id
        public String babyPhoto;
        public String babyName;
        /**
         * Stored as an int and turned into a string when copied to CheckinClassBean.babyTitle.
         */
        public int title;//我的角色
    }

    public static class PlateTabBean implements Serializable {
        public String name;
        public String eventId;
        public String url;
    }
}
