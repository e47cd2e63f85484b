package com.ralvodor.v3.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.activity.ClassChatListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.TitleBean;
import com.ralvodor.v3.present.TitlePresenter;

/**
 * The life (timeline) of the class in the "CheckinClassBean" extra, as a member's page opens it:
 * the class list screen for that class, going back with the TitleBean's back text.
 */
public class ClassLifeActivity extends ClassChatListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("classInfo", (CheckinClassBean) intent.getParcelableExtra("CheckinClassBean"));
        TitleBean title = (TitleBean) intent.getSerializableExtra(TitlePresenter.KEY_TITLE);
        if (title != null) {
            intent.putExtra("backString", title.getBackStr(null));
        }
        super.onCreate(savedInstanceState);
    }
}
