/*
 * Binds the class timeline's header view. The constructor looks up each child view once, routes
 * the clickable ones to onClick, hides the optional entries and fills the sending row. Callers
 * then push data in through the setters, which store urls for later taps and switch entries
 * between VISIBLE and GONE. onClick opens a stored url, starts the habit screen, or hands the tap
 * to the ClassHomeListener. refresh reads the shared VideoCompressor.publishItems list again, and
 * destroy pauses the banners and drops the listener.
 */
package com.ralvodor.v3.present;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.module.habit.activity.HabitBabySelectActivity;
import com.ralvodor.parseBean.ParentBannersParseBean;
import com.ralvodor.parseBean.PayNoticeParseBean;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.card.ClassHomeCard;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.feature.ClassLifeBannerView;

import java.util.List;

/**
 * The header above the class timeline (layout_classchatlist_headview): banners, the baby's photo,
 * the publish / album / what-to-do buttons, the attendance card, the online class, habit and
 * pay-notice entries, and how many posts are still being sent.
 */
public class ClassLifeHeader implements View.OnClickListener {

    public final View itemView;
    public final ClassLifeBannerView bannerView;

    /**
     * Any of these views is null when the inflated layout lacks its id, so each use below checks
     * for null first.
     */
    private final ImageView babyAvatar;
    private final View cardView;
    private final View watchView;
    private final TextView habitView;
    private final View payNoticeView;
    private final View publishingView;
    private final TextView publishingText;

    /**
     * Only the publish, album, avatar and what-to-do taps go through the listener; with it null
     * those taps do nothing.
     */
    private ClassHomeCard.ClassHomeListener listener;
    /**
     * The three urls are only stored by the setters and read at tap time; an empty one makes its
     * tap do nothing.
     */
    private String watchUrl;
    private String checkUrl;
    private String payUrl;

    public ClassLifeHeader(View view) {
        this.itemView = view;
        bannerView = (ClassLifeBannerView) view.findViewById(R.id.bannerView);
        babyAvatar = (ImageView) view.findViewById(R.id.home_baby_avatar);
        cardView = view.findViewById(R.id.ly_card);
        watchView = view.findViewById(R.id.iv_weike);
        habitView = (TextView) view.findViewById(R.id.tv_habit);
        payNoticeView = view.findViewById(R.id.view_pay_notice_item);
        publishingView = view.findViewById(R.id.rel_item_publish);
        publishingText = (TextView) view.findViewById(R.id.classchat_header_publishing_text);

        // listen skips ids missing from the layout, so a header without one of these buttons still
        // builds.
        listen(R.id.classchat_header_publish);
        listen(R.id.classchat_header_album);
        listen(R.id.text_classhome_dowhat);
        listen(R.id.home_baby_avatar);
        listen(R.id.ly_card);
        listen(R.id.iv_weike);
        listen(R.id.tv_habit);
        listen(R.id.view_pay_notice_item);

        // Starts with the card, online class, habit and pay-notice entries hidden until the
        // caller's data says otherwise.
        setCardVisible(false);
        setWatchUrl(null);
        setHabit(false, false);
        setPayNoticeVisible(false);
        refresh();
    }

    private void listen(int id) {
        View v = itemView.findViewById(id);
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    public void setListener(ClassHomeCard.ClassHomeListener listener) {
        this.listener = listener;
    }

    /** Shows the banners of the answer; null keeps the strip hidden. */
    public void setBanners(ParentBannersParseBean banners) {
        if (bannerView != null) {
            bannerView.setBanners(banners != null ? banners.banner : null);
            // Auto-turning only makes sense with at least two banners, so resume is called only
            // then.
            if (bannerView.getBannerCount() > 1) {
                bannerView.resume();
            }
        }
    }

    public void setBabyPhoto(String url) {
        if (babyAvatar == null) {
            return;
        }
        // An empty url clears the picture, so a recycled header does not keep the previous baby's
        // photo.
        if (TextUtils.isEmpty(url)) {
            babyAvatar.setImageDrawable(null);
        } else {
            ImageLoader.displayImage(babyAvatar.getContext(), url, babyAvatar);
        }
    }

    /** The attendance card entry, opened on the check url. */
    public void setCardVisible(boolean visible) {
        setVisible(cardView, visible);
    }

    public void setCheckUrl(String url) {
        this.checkUrl = url;
    }

    /** The online class entry shows only when there is a url to watch. */
    public void setWatchUrl(String url) {
        this.watchUrl = url;
        // A null or empty url both hides the entry and makes its tap do nothing.
        setVisible(watchView, !TextUtils.isEmpty(url));
    }

    /**
     * The habit entry; hasNew marks check-ins waiting for the parent.
     */
    public void setHabit(boolean visible, boolean hasNew) {
        setVisible(habitView, visible);
        if (habitView != null) {
            // The selected state stays as set even while the entry is hidden.
            habitView.setSelected(hasNew);
        }
    }

    public void setPayNoticeVisible(boolean visible) {
        setVisible(payNoticeView, visible);
    }

    /** The baby's first fee notice: its item and amount; a tap opens its payment page. */
    public void setPayNotice(PayNoticeParseBean.PayNoticeData notice) {
        // The stored url is what a later tap on the notice opens.
        payUrl = notice.url;
        ((TextView) payNoticeView).setText(notice.itemTitle + " " + notice.totalFee);
        setPayNoticeVisible(true);
    }

    /** Shows how many posts are being sent right now (none hides the row). */
    public void setPublishing(List<ChatdetailPublish> publishing) {
        // A null list counts as zero. For example, two items show the row with the count string
        // formatted with 2; zero hides the row and leaves the old text in place.
        int count = publishing == null ? 0 : publishing.size();
        setVisible(publishingView, count > 0);
        if (publishingText != null && count > 0) {
            publishingText.setText(itemView.getContext().getString(R.string.classchat_publishing_count, count));
        }
    }

    /** Brings the sending row up to date and restarts the banners. */
    public void refresh() {
        // VideoCompressor.publishItems is a static list shared with the sending side; its size at
        // call time is what the row shows.
        setPublishing(VideoCompressor.publishItems);
        if (bannerView != null && bannerView.getBannerCount() > 1) {
            bannerView.resume();
        }
    }

    /**
     * After this, taps that need the listener are ignored until setListener is called again.
     */
    public void destroy() {
        if (bannerView != null) {
            bannerView.pause();
        }
        listener = null;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        int id = v.getId();
        // The card, online class and pay-notice entries open their own stored url through
        // UrlRouter; a tap with no url is ignored.
        if (id == R.id.ly_card) {
            if (!TextUtils.isEmpty(checkUrl)) {
                UrlRouter.open(context, checkUrl);
            }
        } else if (id == R.id.iv_weike) {
            if (!TextUtils.isEmpty(watchUrl)) {
                UrlRouter.open(context, watchUrl);
            }
        } else if (id == R.id.view_pay_notice_item) {
            if (!TextUtils.isEmpty(payUrl)) {
                UrlRouter.open(context, payUrl);
            }
        } else if (id == R.id.tv_habit) {
            // The habit entry starts its screen directly, so it works even without a listener.
            context.startActivity(new Intent(context, HabitBabySelectActivity.class));
        } else if (listener != null) {
            if (id == R.id.classchat_header_publish) {
                listener.onSecondAction();
            } else if (id == R.id.classchat_header_album || id == R.id.home_baby_avatar) {
                listener.onThirdAction();
            } else if (id == R.id.text_classhome_dowhat) {
                listener.onDoWhatClick();
            }
        }
    }
}
