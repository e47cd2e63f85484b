/*
 * Lets the user choose their title toward a child on a card, seeded from the family info passed
 * under KEY_FAMILYINFO, and returns the choice when back is pressed. Without that extra the card
 * keeps its defaults.
 */
package com.ralvodor.activity;

import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.parseBean.FamilyBaby2InfoParseBean;
import com.ralvodor.v3.activity.BaseCardActivity;
import com.ralvodor.v3.card.FamilyBabyTitleCard;
import com.ralvodor.v3.card.TitleCard;
import com.ralvodor.v3.present.TitlePresenter;

public class MyIdentityAct extends BaseCardActivity {

	public static String KEY_FAMILYINFO = "MyIdentityAct";
	private FamilyBabyTitleCard babyIdentifyCard;
	private FamilyBaby2InfoParseBean familyInfo;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_identity);
	}
	
	@Override
	protected void findViewById() {
		final TitleCard titleCard = findViewById(R.id.babyinfo_title);
		babyIdentifyCard = findViewById(R.id.baby_identify);
		familyInfo = getIntent().getParcelableExtra(KEY_FAMILYINFO);
		if (familyInfo != null) {
			babyIdentifyCard.setHideTitles(familyInfo.getParents());
			babyIdentifyCard.setBabyTitle(familyInfo.getMyTitle());
		}
		titleCard.setTitleText(getString(R.string.babyinfo_act_title));
		titleCard.setPresent(new TitlePresenter(this, titleCard) {
			@Override
			public void onBackClick() {
				if (babyIdentifyCard.isUserSelected()) {
					Intent intent = new Intent();
					// A result is set only after a user selection: code 999 with the title number
					// as a string, e.g. 3 becomes "3". Otherwise the activity just finishes.
					intent.putExtra("title", "" + babyIdentifyCard.getTitleInt());
					setResult(999, intent);
				}
				MyIdentityAct.this.finish();
			}
		});
	}

}
