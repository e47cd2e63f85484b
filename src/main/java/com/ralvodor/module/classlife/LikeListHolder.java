/*
 * Shows the like line of a post: an icon glyph followed by the nicknames in data.like, separated
 * by commas. bind rebuilds the whole text from the bean each time.
 */
package com.ralvodor.module.classlife;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.TypefaceInSpan;

import java.util.ArrayList;

/**
 * 点赞的好友
 */
public class LikeListHolder extends BaseViewHolder<ClassLifeBean> {

    TextViewConsume likeText;

    public LikeListHolder(View itemView) {
        super(itemView);
        this.likeText = (TextViewConsume) itemView.findViewById(R.id.text_item_zanlist);
    }

    @Override
    public void bind(int position, ClassLifeBean childData) {
        final Context context = getContext();
        likeText.setText(buildLikeText(context, childData));
    }

    /**
     * Null entries are skipped, and the first flag puts a separator only between names. For
     * example, nicks A, null, B give icon, space, "A, B". An empty list leaves only the icon and a
     * space.
     */
    private CharSequence buildLikeText(Context context, ClassLifeBean childData) {
        ArrayList<ClassChatItemDataBean.LikeData> likes = childData.chatListBean.data.like;
        int nameCount = likes.size();
        StringBuilder str = new StringBuilder("S" + " ");
        boolean first = true;
        for (int i = 0; i < nameCount; i++) {
            ClassChatItemDataBean.LikeData like = likes.get(i);
            if (like != null) {
                if (first) {
                    first = false;
                    str.append(like.nick);
                } else {
                    str.append(", ").append(like.nick);
                }
            }
        }
        // The span covers just the first character, giving the icon the icon typeface in the nine6
        // colour while the names keep the view's font.
        SpannableStringBuilder likeSpan = new SpannableStringBuilder(str);
        String iconChar ="S";
        int iconLen = iconChar.length();
        TypefaceInSpan typeSpan = TextFont.IconFontHelper.getIconSpan(context);
        typeSpan.setColor(ContextCompat.getColor(context, R.color.nine6));
        likeSpan.setSpan(typeSpan, 0, iconLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return likeSpan;
    }
}
