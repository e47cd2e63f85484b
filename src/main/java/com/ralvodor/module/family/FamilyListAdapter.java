/*
 * Binds family members into list rows, showing each member's photo, name and title label, and a
 * marker while the member's flag is 0. Taps and long presses on a row are passed to an
 * ItemClickListener together with that row's bean. getIdentityName turns the numeric title into a
 * display string, and the management screen uses it again for its delete dialog.
 */
package com.ralvodor.module.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.parseBean.FamilyMemberItemParseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.imageloader.ImageLoader;

import pull.adapter.HeaderFooterAdapter;

public class FamilyListAdapter extends HeaderFooterAdapter<FamilyMemberItemParseBean> {
    /**
     * Stays null when the one-argument constructor is used, and then rows ignore taps and long
     * presses.
     */
    private ItemClickListener itemListener;
    public FamilyListAdapter(Context cxt){
        super(cxt);
    }

    public FamilyListAdapter(Context cxt,ItemClickListener listener){
        super(cxt);
        itemListener = listener;
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup container, int viewType) {
        // Inflated with attachToRoot false so that the list, not the inflater, adds the row to its
        // parent.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_family_list_item, container, false);
        FamilyViewHolder holder = new FamilyViewHolder(itemView);
        return holder;
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        FamilyViewHolder viewHolder = (FamilyViewHolder) holder;
        // The item is read at bind time, so the listeners below capture the bean that currently
        // sits at this position.
        final FamilyMemberItemParseBean bean = getItems().get(position);
        if(bean != null){
            ImageLoader.displayImage(getContext(),bean.photo,viewHolder.leftIcon);
            viewHolder.nameText.setText(bean.name);
            viewHolder.identityText.setText(getIdentityName(bean.title));

            // Set in both directions because holders are recycled: a row that showed the marker
            // for one member must hide it when rebound to a member whose flag is not 0.
            viewHolder.waitConfirmText.setVisibility(bean.flag == 0? View.VISIBLE : View.GONE);

            ImageLoader.displayImage(getContext(),bean.photo,viewHolder.leftIcon);
            // New listeners are installed on every bind, which replaces the ones a recycled holder
            // still had from its previous bean.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        itemListener.onItemClick(bean);
                    }
                }
            });

            viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(itemListener != null){
                        itemListener.onItemLongClick(bean);
                    }
                    // Returning true consumes the long press, so the normal click does not
                    // also fire on release.
                    return true;
                }
            });
        }
    }

    /**
     * Maps title ids 1 to 7 to string resources, for example 3 to family_gfather_name and 7 to
     * family_other_name; any other id, including 0, returns an empty string.
     */
    public String getIdentityName(int titleId){
        String identityName = "";
        switch (titleId){
            case 1://爸爸
                identityName = getContext().getString(R.string.family_father_name);
                break;
            case 2://妈妈
                identityName = getContext().getString(R.string.family_mother_name);
                break;
            case 3://爷爷
                identityName = getContext().getString(R.string.family_gfather_name);
                break;
            case 4://奶奶
                identityName = getContext().getString(R.string.family_gmother_name);
                break;
            case 5://外公
                identityName = getContext().getString(R.string.family_wgfather_name);
                break;
            case 6://外婆
                identityName = getContext().getString(R.string.family_wgmother_name);
                break;
            case 7://其他
                identityName = getContext().getString(R.string.family_other_name);
                break;
        }

        return identityName;
    }



    /**
     * Caches the row's child views once per holder so that binding does no lookups.
     */
    public static class FamilyViewHolder extends HeaderFooterAdapter.ItemViewHolder{
        public RelativeLayout itemLayout;
        public RoundedCornerImageView leftIcon;
        public TextView waitConfirmText;
        /*分隔符*/
        public View dividerLine;
        public RelativeLayout infoLayout;
        public TextView identityText;
        public TextView nameText;

        public FamilyViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rel_item);
            leftIcon = (RoundedCornerImageView) view.findViewById(R.id.iv_left_icon);
            waitConfirmText = (TextView) view.findViewById(R.id.tv_wait_comfirm);
            dividerLine = (View) view.findViewById(R.id.divider_line);
            infoLayout = (RelativeLayout) view.findViewById(R.id.rel_info);
            identityText = (TextView) view.findViewById(R.id.tv_identity);
            nameText = (TextView) view.findViewById(R.id.tv_name);
        }
    }



    /**
     * Implemented by the management screen: a tap opens a member or the title choice, and a long
     * press opens the delete dialog.
     */
    interface ItemClickListener{
        void onItemClick(FamilyMemberItemParseBean bean);
        void onItemLongClick(FamilyMemberItemParseBean bean);
    }
}
