/*
 * Lists lost-child records taken from a WarningHistoryBabyBean passed as an intent extra. The base
 * activity's hooks set the layout, bind the list, title and back button, attach the click listener
 * and, in processBiz, pad the list and attach the adapter. MissingPersonAdapter fills one row per
 * record with the child's details, photos and a status badge, and it resets the badge on reused
 * rows before applying the record's status.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.base.BaseListAdapter;
import com.ralvodor.bean.WarningHistoryBabyBean;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.ImageLoadUtil;
import com.ralvodor.util.ViewHolder;

import java.util.ArrayList;

public class MyHelpHistoryActiivity extends FrameBaseActivity{
	private ListView lostList;
	private TextView titleText;
	private View leftButton;
	private WarningHistoryBabyBean warningHistory;
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_search_for_process);
		
	}

	@Override
	protected void findViewById() {
		this.lostList = (ListView) this.findViewById(R.id.lv_clues);
		this.titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
		this.leftButton = this.findViewById(R.id.navi_bar_leftbtn);
	}

	@Override
	protected void setListener() {
		this.leftButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		this.titleText.setText(R.string.my_help);
		this.leftButton.setVisibility(View.VISIBLE);
		this.lostList.setVisibility(View.VISIBLE);
		// Two empty layouts serve as header and footer. Their 20 px top padding adds space
		// above and below the list.
		LinearLayout view = new LinearLayout(this);
		lostList.addHeaderView(view);
		view.setPadding(0, 20, 0, 0);
		LinearLayout footer = new LinearLayout(this);
		footer.setPadding(0, 20, 0, 0);
		lostList.addFooterView(footer);
		// Without the extra, or with no record list, no adapter is set and the list stays empty.
		this.warningHistory = (WarningHistoryBabyBean) getIntent().getParcelableExtra("WarningHistoryBabyBean");
		if(warningHistory != null && warningHistory.babyLosts != null){
			MissingPersonAdapter adapter = new MissingPersonAdapter(this, warningHistory.babyLosts, R.layout.warning_missing_person);
			lostList.setAdapter(adapter);
		}
	}
	
	class MissingPersonAdapter extends BaseListAdapter<WarningHistoryBabyBean.MyBabyLostBean> {
		private ArrayList<WarningHistoryBabyBean.MyBabyLostBean> babyLosts;
		private Activity activity;
		/**
		 * Keeps the record list and the activity; the activity is later used to load each row's
		 * images.
		 */
		public MissingPersonAdapter(final Activity activity, final ArrayList<WarningHistoryBabyBean.MyBabyLostBean> data, final int item) {
			super(activity, data, item);
			babyLosts = data;
			this.activity = activity;
		}
		@Override
		public void convert(ViewHolder holder, WarningHistoryBabyBean.MyBabyLostBean sms, final int position) {
			LinearLayout iconsContent;
			TextView babyName, babyGender, babyAge, lostPosition, lostFeature, contactNumber;
			ImageView lostStatus;
			iconsContent = (LinearLayout) holder.getView(R.id.img_content);
			babyName  = (TextView) holder.getView(R.id.baby_name);
			babyGender = (TextView) holder.getView(R.id.baby_gender);
			babyAge = (TextView) holder.getView(R.id.baby_age);
			lostPosition = (TextView) holder.getView(R.id.lose_position);
			lostFeature = (TextView) holder.getView(R.id.lose_feature);
			contactNumber = (TextView) holder.getView(R.id.phone_number);
			lostStatus = (ImageView) holder.getView(R.id.progress_indicator);
			lostFeature.setText(sms.lost_desc);
			// Expects contact_member and baby to be set on every record. A mobile "555" with name
			// "Mum" shows as "555    (Mum)", with four spaces in between.
			contactNumber.setText(sms.contact_member.mobile + "    (" + sms.contact_member.name + ")");
			// Reads as "on <formatted date> lost near <address>", built from lost_time and
			// lost_addr.
			lostPosition.setText("于" + DateUtil.formatDate(sms.lost_time) + "在" + sms.lost_addr + "附近走失");
			babyName.setText(sms.baby.nick);
			babyGender.setText(sms.baby.gender);
			// Age is followed by the years unit.
			babyAge.setText(sms.baby.age + "岁");
			// Images load only when there is at least one; otherwise the image area is hidden.
			// The view's tag holds the first image.
			if (sms.baby_img != null && sms.baby_img.size() > 0){
				iconsContent.setVisibility(View.VISIBLE);
				iconsContent.setTag(sms.baby_img.get(0));
				if (iconsContent.getTag() != null && iconsContent.getTag().equals(sms.baby_img.get(0))) {
					ImageLoadUtil.loadImages(sms.baby_img, activity, iconsContent);
				}
			} else {
				iconsContent.setVisibility(View.GONE);
			}
			// The indicator's layout image and visibility are kept in its tag and restored first.
			if (lostStatus.getTag() == null) {
				// Rows are reused through ViewHolder, so without this snapshot an oppose or revoke
				// image from an earlier record would remain on a row whose status is 0 or 1.
				lostStatus.setTag(new Object[] { lostStatus.getDrawable(), lostStatus.getVisibility() });
			}
			Object[] initialStatus = (Object[]) lostStatus.getTag();
			lostStatus.setImageDrawable((Drawable) initialStatus[0]);
			lostStatus.setVisibility((Integer) initialStatus[1]);
			// Statuses 0 and 1 show the indicator's layout image, 2 shows oppose and 6 shows
			// revoke. Any other status keeps the indicator's layout state.
			switch (sms.status) {
			case 0:
			case 1:
				lostStatus.setVisibility(View.VISIBLE);
				break;
			case 2:
				lostStatus.setImageBitmap(BitmapFactory.decodeResource(MyHelpHistoryActiivity.this.getResources(),
						R.drawable.oppose));
				lostStatus.setVisibility(View.VISIBLE);
				break;
			case 6:
				lostStatus.setImageBitmap(BitmapFactory.decodeResource(MyHelpHistoryActiivity.this.getResources(),
						R.drawable.revoke));
				lostStatus.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
		
		
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the activity, and any other id is ignored.
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		}
	}
	

}
