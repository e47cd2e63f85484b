/*
 * Inflates the timeline header once and splits it among helpers: the banner strip, a
 * ProgrammePresenter working over the same view, and a text row for posts still being sent. The
 * owning screen pushes data in through the setters. Taps are dropped until setPresenter has been
 * called, because onClick returns early while the presenter is null. The constructor reads
 * VideoCompressor.publishItems straight away, so the pending-post row is correct before any later
 * update arrives.
 */
package com.ralvodor.module.home.presenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.parseBean.ParentBannersParseBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.v3.present.ProgrammePresenter;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.feature.ClassLifeBannerView;

import java.util.List;

/**
 * The header above the home timeline: the banners, the publish and more buttons, the next live
 * programme and how many posts are still being sent.
 */
public class TimelineListHeader implements View.OnClickListener {

    public final View itemView;
    public final ClassLifeBannerView banner;
    private final ProgrammePresenter programme;
    private final TextView publishingText;
    private TimelineListPresenter presenter;

    public TimelineListHeader(Context context) {
        itemView = View.inflate(context, R.layout.timeline_list_header, null);
        banner = (ClassLifeBannerView) itemView.findViewById(R.id.bannerView);
        // ProgrammePresenter is given the inflated itemView, so it has to be created after
        // inflation.
        programme = new ProgrammePresenter(itemView);
        publishingText = (TextView) itemView.findViewById(R.id.classchat_header_publishing_text);
        itemView.findViewById(R.id.classchat_header_publish).setOnClickListener(this);
        itemView.findViewById(R.id.timeline_header_more).setOnClickListener(this);
        setPublishes(VideoCompressor.publishItems);
    }

    public void setPresenter(TimelineListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setProgramme(String listPageUrl, LiveProgrammeBean next) {
        programme.setProgramme(listPageUrl, next);
    }

    /** The posts being sent; none hides the row. */
    public void setPublishes(List<ChatdetailPublish> publishes) {
        // A null list counts as zero and hides the row. For example, two pending posts show the
        // row with 2 filled into classchat_publishing_count.
        int count = publishes == null ? 0 : publishes.size();
        publishingText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            publishingText.setText(itemView.getContext().getString(R.string.classchat_publishing_count, count));
        }
    }

    /** Shows the banners of the answer; null (or none) hides the strip. */
    public void setBanners(ParentBannersParseBean banners) {
        banner.setBanners(banners != null ? banners.banner : null);
        // Visibility follows how many banners the banner view holds after setBanners, not the size
        // of the answer.
        banner.setVisibility(banner.getBannerCount() > 0 ? View.VISIBLE : View.GONE);
        // The carousel is resumed only with two or more banners; a single banner is shown without
        // resuming.
        if (banner.getBannerCount() > 1) {
            banner.resume();
        }
    }

    public void release() {
        // Pauses the carousel; only a later setBanners with two or more banners resumes it.
        banner.pause();
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        // Any other click, which here can only be the more button, opens the more menu.
        if (v.getId() == R.id.classchat_header_publish) {
            presenter.openClassInfo();
        } else {
            presenter.showMoreMenu();
        }
    }
}
