package com.ralvodor.activity;

import android.os.Parcelable;

/**
 * Opened from the home page's guide: completes the baby given as "BabyInfoBean" (its class and
 * baby), the way FamilyBabyInfoFinishActivity does.
 */
public class BabyInfoAct extends FamilyBabyInfoFinishActivity {

    @Override
    protected void findViewById() {
        Parcelable baby = getIntent().getParcelableExtra("BabyInfoBean");
        getIntent().putExtra("CheckinClassBean", baby);
        super.findViewById();
    }
}
