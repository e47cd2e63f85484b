/*
 * Screen for inviting a relative to a baby's family. It reads the kindergarten, class and baby ids
 * and the identity indices already in use from the launching intent, then offers the remaining
 * identities in a single-choice grid. The add button checks the phone through the presenter,
 * requires a chosen identity, and asks for confirmation in a tips dialog before the presenter
 * submits the invite. The identity list is the same instance the adapter holds, so selection
 * changes made here appear after notifyDataSetChanged. On success a change event is posted and the
 * screen closes.
 */
package com.ralvodor.module.addfamily;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.FamilyIdentifyBean;
import com.ralvodor.event.FamilyChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.dialog.TipsDialog;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.CustomGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加亲人。
 */
public class AddFamilyMemberActivity extends FrameBaseActivity implements
		AddFamilyContract.AddFamilyView,
		FamilyIdentityAdapter.OnIdentityClickListener {
	private CusRelativeLayout rootLayout;// 头部标题
	private EditText contentEdit;// 输入框
	private ImageView cancelButton;// 取消按钮
	private View dividerLine;// 分割线
	private TextView identityText;// 身份提示
	private CustomGridView identityGrid;// 身份列表
	private Button addButton;// 添加家人

	private FamilyIdentityAdapter identityAdapter;
	private String[] tipContents;// 添加家人提示内容

	private AddFamilyContract.AddFamilyPresenterContract presenter;

	private String kindergartenId, classId;
	private int babyId;
	private List<FamilyIdentifyBean> identityList = new ArrayList<>();// 可选的身份
	private ArrayList<Integer> selectedIdentities = new ArrayList<>();// 宝宝下已选择的身份列表

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_add_family_member);
	}

	@Override
	protected void findViewById() {
		rootLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		dividerLine = findViewById(R.id.view_line_1);
		identityText = (TextView) findViewById(R.id.tv_select_identity);
		identityGrid = (CustomGridView) findViewById(R.id.gridView);
		addButton = (Button) findViewById(R.id.btn_add);
	}

	@Override
	protected void setListener() {
		addButton.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override protected void processBiz() {
		// Created with this activity as both context and view, and onClick relies on it for
		// validation and submission.
		presenter = new AddFamilyPresenter(this, this);

		rootLayout.titleView.setText(R.string.add_family_member);
		contentEdit.setHint(getString(R.string.input_family_member_phone));
		// This only restricts the keyboard to numbers; the format is still checked by
		// isPhoneValid.
		contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Must be read before initIdentityList, which filters against it. babyId falls back to 0
		// when that extra is absent.
		selectedIdentities = (ArrayList<Integer>) getIntent()
				.getSerializableExtra("identityList");
		kindergartenId = getIntent().getStringExtra("INTENT_KINDERGARDEN_ID");
		classId = getIntent().getStringExtra("INTENT_CLASS_ID");
		babyId = getIntent().getIntExtra("INTENT_BABY_ID", 0);

		initTipContents();
		initIdentityList();
	}

	private void initTipContents() {
		tipContents = new String[] {
				getString(R.string.add_family_tip_content_1),
				getString(R.string.add_family_tip_content_2) };
	}

	private void initIdentityList() {
		// Identity indices run from 1 to 7, and any index the baby already has is skipped: a taken
		// list of [1, 2] leaves beans for 3 through 7.
		for (int index = 0; index < 7; index++) {
			if (selectedIdentities.contains(index + 1)) {
				continue;
			}

			FamilyIdentifyBean bean = new FamilyIdentifyBean(index + 1,
					getIdentityName(index + 1), false);
			identityList.add(bean);
		}
		identityAdapter = new FamilyIdentityAdapter(this, identityList, this);
		identityGrid.setAdapter(identityAdapter);
	}

	@Override public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			final String phone = contentEdit.getText().toString();
			// isPhoneValid shows its own toast, so a failed check simply returns.
			if (!presenter.isPhoneValid(phone)) {
				return;
			}
			final FamilyIdentifyBean selected = identityAdapter.getSelectedIdentity();
			if (null == selected) {
				ToastUtil.show(this,R.string.select_family_identity_tip);
				return;
			}

			// The phone and the selected bean are captured as finals, so the confirm callback
			// submits exactly what was checked.
			new TipsDialog.Builder(this)
					.setTitle(getString(R.string.add_family_tip_title))
					.setContents(Arrays.asList(tipContents))
					.setOnConfirmListener(new TipsDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							presenter.submitInvite(phone, kindergartenId, classId, babyId, selected.identifyIndex);
						}
					}).build().showDialog();

			break;
		}
	}

	public String getIdentityName(final int index) {
		// Indices outside 1 to 7 fall through and return an empty name.
		String name = "";
		switch (index) {
		case 1:
			name = getString(R.string.family_father_name);
			break;
		case 2:
			name = getString(R.string.family_mother_name);
			break;
		case 3:
			name = getString(R.string.family_gfather_name);
			break;
		case 4:
			name = getString(R.string.family_gmother_name);
			break;
		case 5:
			name = getString(R.string.family_wgfather_name);
			break;
		case 6:
			name = getString(R.string.family_wgmother_name);
			break;
		case 7:
			name = getString(R.string.family_other_name);
			break;
		}
		return name;
	}

	@Override
	public void onItemClick(FamilyIdentifyBean bean) {
		for (FamilyIdentifyBean temp : identityList) {
			// Marks only the tapped index as selected and clears the rest, so getSelectedIdentity
			// sees at most one selection.
			temp.selected = (temp.identifyIndex == bean.identifyIndex);
		}
		identityAdapter.notifyDataSetChanged();
	}

	@Override
	public void showLoadingView() {

	}

	@Override
	public void stopLoadingView() {

	}

	@Override
	public void setReTryView() {

	}

	@Override
	public void inviteFamilyMemberSuccess() {
		ToastUtil.showLong(this, R.string.invite_family_member_success_tip);
		// 告诉亲人页刷列表
		EventBus.post(new FamilyChangedEvent());
		finish();
	}
}
