/*
 * Grid adapter for the identity choices, where each cell is a button whose text, background and
 * text colour follow the bean's name and selected flag. Taps are forwarded to the listener with
 * the tapped bean, and the adapter never changes selection itself, so the listener must update the
 * flags and call notifyDataSetChanged.
 */
package com.ralvodor.module.addfamily;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvodor.R;
import com.ralvodor.base.BaseListAdapter;
import com.ralvodor.bean.FamilyIdentifyBean;

import java.util.List;

public class FamilyIdentityAdapter extends BaseListAdapter {

	private Context context;
	private List<FamilyIdentifyBean> identities;
	private OnIdentityClickListener listener;

	public FamilyIdentityAdapter(Context context,
			List<FamilyIdentifyBean> identities, OnIdentityClickListener listener) {
		this.context = context;
		this.identities = identities;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.identities.size();
	}

	@Override
	public Object getItem(final int position) {
		return identities.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// IdentityClickListener also serves as the view holder: it is created with a new cell,
		// stored in the cell's tag, and reused when the cell is recycled.
		IdentityClickListener clickListener = null;
		if (null == convertView) {
			clickListener = new IdentityClickListener();
			convertView = View.inflate(this.context,
					R.layout.layout_identity_item, null);
			clickListener.button = (Button) convertView.findViewById(R.id.btn_identity);
			clickListener.button.setOnClickListener(clickListener);
			convertView.setTag(clickListener);
		} else {
			clickListener = (IdentityClickListener) convertView.getTag();
		}

		FamilyIdentifyBean bean = identities.get(position);
		clickListener.button.setText(bean.IdentifyName);
		clickListener.button.setBackgroundResource(bean.selected ? R.drawable.shape_btn_tag_selected : R.drawable.shape_btn_tag_not_selected);
		clickListener.button.setTextColor(bean.selected ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color._333333));

		// The bean is attached again on every bind, so a recycled button reports the bean now at
		// this position and not the one it first showed.
		clickListener.button.setTag(R.id.btn_identity, bean);

		return convertView;
	}

	public FamilyIdentifyBean getSelectedIdentity() {
		// Returns the first bean marked selected, or null when none is, which the activity treats
		// as no choice made.
		for (FamilyIdentifyBean i : identities) {
			if (i.selected) {
				return i;
			}
		}

		return null;
	}

	private class IdentityClickListener implements View.OnClickListener {

		private Button button;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_identity:
				FamilyIdentifyBean bean = (FamilyIdentifyBean) view.getTag(R.id.btn_identity);
				if (null != listener) {
					listener.onItemClick(bean);
				}
				break;
			}
			
		}
		
	}

	interface OnIdentityClickListener {
		void onItemClick(FamilyIdentifyBean identity);
	}
}
