package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.present.LifeManageItem;

import java.util.ArrayList;
import java.util.List;

import base.app.util.SharedPrefs;

/**
 * The class's other pages ("moreButtons", for the class "CheckinClassBean"): notices, habits,
 * attendance, watching the baby, the weekly recipes and the kindergarten's own pages.
 */
public class MoreActivity extends SimpleTitleActivity implements AdapterView.OnItemClickListener {

    private final List<LifeManageItem> items = new ArrayList<>();
    private CheckinClassBean checkin;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.h7_list_screen);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void findViewById() {
        setupTitle(R.string.timeline_more);
        checkin = getIntent().getParcelableExtra("CheckinClassBean");
        ArrayList<LifeManageItem> buttons = (ArrayList<LifeManageItem>) getIntent().getSerializableExtra("moreButtons");
        List<String> names = new ArrayList<>();
        if (buttons != null) {
            for (LifeManageItem item : buttons) {
                if (item.isVisible) {
                    items.add(item);
                    names.add(item.getShowName(this));
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LifeManageItem item = items.get(position);
        if (item.itemType == 1 || item.itemId == R.string.btn_watch_baby || item.itemId == R.string.btn_weekly_shipu) {
            UrlRouter.open(this, item.plateUrl);
        } else if (item.itemId == R.string.btn_notice) {
            startActivity(new Intent(this, ClassChatListActivity.class).putExtra("style", 2).putExtra("classInfo", checkin));
        } else if (item.itemId == R.string.btn_habit && checkin != null) {
            startActivity(new Intent(this, MyLessonActivity.class).putExtra("checkinid", checkin.checkinid)
                    .putExtra("babyid", checkin.babyId).putExtra("BABY_NAME", checkin.babyName)
                    .putExtra("BABY_AVATAR", checkin.babyPhoto).putExtra("CheckinClassBean", checkin));
        } else if (item.itemId == R.string.btn_attendance) {
            UrlRouter.open(this, String.format("%s?clientid=1&openid=%s&accesstoken=%s", ConfigUtil.getMetaData(this, "DakaUrl"),
                    SharedPrefs.getString("openid", ""), SharedPrefs.getString("accesstoken", "")));
        }
    }
}
