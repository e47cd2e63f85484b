/*
 * Lets the user pick one of seven family role buttons and keeps the choice as a 1-based code in
 * titleInt, from 1 for father to 7 for other. setCardInfo paints the chosen button green with
 * white text and resets the others. It also hides every button whose role code was passed to
 * setHideTitles as taken. New hidden roles show only at the next setCardInfo run, which a click or
 * setBabyTitle triggers. userSelected tells a choice made by tapping apart from one set by
 * setBabyTitle.
 */
package com.ralvodor.v3.card;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.parseBean.FamilyBaby2InfoParseBean;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.view.RoundButton;

import java.util.ArrayList;

import mvp.card.base.BaseCard;

/**
 *
 * 宝宝的身份 => 爸爸、妈妈、爷爷、奶奶、外公、外婆
 *
 */
public class FamilyBabyTitleCard extends BaseCard implements View.OnClickListener {

	/**
	 * Index i holds the button for role code i + 1, so titleButtons.length is also the highest
	 * valid code.
	 */
	private RoundButton[] titleButtons = new RoundButton[7];
	/**
	 * Keyed by button index (role code minus one); a stored entry hides that button.
	 */
	private SparseArray<FamilyBaby2InfoParseBean.ParentBean> hiddenTitles = new SparseArray<>();
	private int titleInt;
	private int greenColor;
	private int selectedBarColor;
	private int whiteColor;
	private int selectedTextColor;
	/**
	 * Set to true only by a click and never reset, so setBabyTitle cannot clear it.
	 */
	private boolean userSelected = false;

	public FamilyBabyTitleCard(Context context) {
		super(context);
	}

	public FamilyBabyTitleCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FamilyBabyTitleCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initView(Context context) {

		titleButtons[0] = (RoundButton) findViewById(R.id.family_babyinfo_bt_father);
		titleButtons[1] = (RoundButton) findViewById(R.id.family_babyinfo_bt_mother);
		titleButtons[2] = (RoundButton) findViewById(R.id.family_babyinfo_bt_gfather);
		titleButtons[3] = (RoundButton) findViewById(R.id.family_babyinfo_bt_gmother);
		titleButtons[4] = (RoundButton) findViewById(R.id.family_babyinfo_bt_wgfather);
		titleButtons[5] = (RoundButton) findViewById(R.id.family_babyinfo_bt_wgmother);
		titleButtons[6] = (RoundButton) findViewById(R.id.family_babyinfo_bt_other);

		TextView reasonText = (TextView) findViewById(R.id.family_babyinfo_tv_reason);
		reasonText.setText(context.getString(R.string.family_baby_identity, context.getString(R.string.family_baby_me)));
		
		titleButtons[0].setOnClickListener(this);
		titleButtons[1].setOnClickListener(this);
		titleButtons[2].setOnClickListener(this);
		titleButtons[3].setOnClickListener(this);
		titleButtons[4].setOnClickListener(this);
		titleButtons[5].setOnClickListener(this);
		titleButtons[6].setOnClickListener(this);

		greenColor = getResources().getColor(R.color.base_green);
		selectedBarColor = getResources().getColor(R.color.toolbar_selected);
		whiteColor = getResources().getColor(R.color.white);
		selectedTextColor = getResources().getColor(R.color.family_textselect);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.family_babyinfo_bt_father:
				// Each button maps to its fixed code, and any other id falls back to 1.
				titleInt = 1;
				break;
			case R.id.family_babyinfo_bt_mother:
				titleInt = 2;
				break;
			case R.id.family_babyinfo_bt_gfather:
				titleInt = 3;
				break;
			case R.id.family_babyinfo_bt_gmother:
				titleInt = 4;
				break;
			case R.id.family_babyinfo_bt_wgfather:
				titleInt = 5;
				break;
			case R.id.family_babyinfo_bt_wgmother:
				titleInt = 6;
				break;
			case R.id.family_babyinfo_bt_other:
				titleInt = 7;
				break;
			default:
				titleInt = 1;
				break;
		}

		setCardInfo(titleInt-1);
		userSelected = true;
	}

	public int getTitleInt() {
		return titleInt;
	}

	/**
	 * An index outside 0–6, such as -1 for code 0, highlights no button but still applies the
	 * hiding rule. setBabyTitle("3") highlights index 2.
	 */
	private void setCardInfo(int buttonIndexSelected) {
		for (int i = 0; i < titleButtons.length; i++) {
			if (i == buttonIndexSelected) {
				titleButtons[i].setBackgroundColor(greenColor);
				titleButtons[i].setTextColor(whiteColor);
			} else {
				titleButtons[i].setBackgroundColor(selectedBarColor);
				titleButtons[i].setTextColor(selectedTextColor);
			}
			// 角色已经被占用，则隐藏该角色按钮
			FamilyBaby2InfoParseBean.ParentBean hiddenItem = hiddenTitles.get(i);
			titleButtons[i].setVisibility(hiddenItem == null ? View.VISIBLE : View.GONE);
			LogUtil.debug("index=" + buttonIndexSelected + ", " + hiddenItem + " " + hiddenTitles);
		}
	}

	public void setBabyTitle(String babyType) {

		try {
			// If ParseUtil.toInt throws, the code falls back to 0, so no button is highlighted.
			titleInt = ParseUtil.toInt(babyType);
		} catch (Exception e) {
			titleInt = 0;
		}

		setCardInfo(titleInt - 1);
	}

	public boolean isUserSelected(){
		return this.userSelected;
	}

	/**
	 * 设置不可选择的角色按钮
	 * @param items 已经选择过的角色列表
	 */
	public void setHideTitles(ArrayList<FamilyBaby2InfoParseBean.ParentBean> items) {
		// A null or empty list leaves the current hidden set unchanged. Entries added earlier are
		// never removed, and a second item with the same code replaces the stored bean.
		if (items == null || items.isEmpty()) {
			return;
		}
		for (FamilyBaby2InfoParseBean.ParentBean item : items) {
			if (item == null) {
				continue;
			}
			int titleInt = item.getTitleInt();
			// Codes outside 1–7 are ignored, which keeps hiddenTitles keys within the button
			// indexes.
			if (1 <= titleInt && titleInt <= titleButtons.length) {
				hiddenTitles.put(titleInt - 1, item);
			}
		}
	}
}
