package com.ralvodor.module.habit.helper;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvodor.module.habit.view.SerialAvatorView;

import java.util.List;

/**
 * Fills a SerialAvatorView with round avatars loaded from their addresses.
 */
public class AvatarsHelper {
    private static final int AVATAR_SIZE_DP = 28;

    private final SerialAvatorView avatarView;

    public AvatarsHelper(SerialAvatorView avatarView) {
        this.avatarView = avatarView;
    }

    /**
     * Replaces the avatars shown. A null or empty list just clears the row; avatars that no
     * longer fit are not added.
     */
    public void setAvatars(final List<String> avatars) {
        if (avatarView == null || avatarView.getContext() instanceof Activity
                && ((Activity) avatarView.getContext()).isDestroyed()) {
            return; // an answer that came after its screen closed
        }
        if (avatarView.getWidth() == 0) {
            // How many fit depends on the row's width: the row is filled once it is laid out.
            avatarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (avatarView.getWidth() > 0) {
                        avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setAvatars(avatars);
                    }
                }
            });
            return;
        }
        avatarView.removeAllViews();
        // The row reads its width when measured; measured now, it takes the avatars that fit it.
        avatarView.measure(View.MeasureSpec.makeMeasureSpec(avatarView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(avatarView.getHeight(), View.MeasureSpec.EXACTLY));
        if (avatars == null) {
            return;
        }
        Context context = avatarView.getContext();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AVATAR_SIZE_DP,
                context.getResources().getDisplayMetrics());
        for (String url : avatars) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!avatarView.addAvatar(imageView, AVATAR_SIZE_DP)) {
                break;
            }
            Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }
}
