/*
 * Sends the ids of the babies passed in as one comma-joined babyids parameter and lists the cards
 * the server returns. A tap either hands a card-less baby back to the caller or opens that baby's
 * card. An UnbindSuccessBean event reloads the list, so a card unbound elsewhere shows as unbound
 * here.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.AttenceCardInfoBean;
import com.ralvodor.bean.UnbindSuccessBean;
import com.ralvodor.bean.UserHomeItemBean;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.JsonUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The babies handed in as "baby" (UserHomeItemBean) with their attendance cards
 * (parent_card_list). A baby with a card opens the card (AttenceCardDetailAct); one without is
 * handed back as "baby" (AttenceCardInfoBean) to bind a card to.
 */
public class BabySelectActivity extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.parent_card_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.attence_baby_select_tip);
    }

    @Override
    protected boolean isPaged() {
        return false;
    }

    @Override
    protected void putParams(RequestParams params) {
        ArrayList<UserHomeItemBean> babies = getIntent().getParcelableArrayListExtra("baby");
        ArrayList<String> ids = new ArrayList<>();
        if (babies != null) {
            for (UserHomeItemBean baby : babies) {
                // Each baby's id is read from its checkinClassBean.
                ids.add(baby.checkinClassBean.babyId);
            }
        }
        // Example: babies with ids 12 and 15 give "12,15". A missing extra gives an empty string.
        params.put("babyids", TextUtils.join(",", ids));
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "baby_name");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        String card = text(item, "card_num_show");
        // Rows without a shown card number read as unbound.
        return TextUtils.isEmpty(card) ? getString(R.string.family_card_unbound) : card;
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        AttenceCardInfoBean bean = JsonUtil.fromJson(item.toString(), AttenceCardInfoBean.class);
        // The choice depends on card_num, not on the card_num_show used for the subtitle.
        if (TextUtils.isEmpty(bean.card_num)) {
            // Finishing with RESULT_OK hands the baby back for binding. For a baby with a card,
            // this screen stays open beneath the card detail.
            setResult(RESULT_OK, new Intent().putExtra("baby", bean));
            finish();
        } else {
            startActivity(new Intent(this, AttenceCardDetailAct.class).putExtra("baby", bean));
        }
    }

    public void onEvent(UnbindSuccessBean event) {
        reload();
    }
}
