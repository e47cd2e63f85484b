/*
 * Fills the header's live programme row and handles its tap. setProgramme stores the list url and
 * programme and shows "start time + title", or hides the row when there is no titled programme. A
 * tap opens the programme in the landscape or portrait live player by its orientation, and falls
 * back to the stored list url when the programme has no id.
 */
package com.ralvodor.v3.present;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.liveplayer.business.LivePlayerLandscapeActivity;
import com.ralvodor.liveplayer.business.LivePlayerPortraitActivity;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.util.UrlRouter;

/**
 * The live programme row of the class home header: the next programme's title and time. A tap
 * opens the programme in the live player, or the programme list page when there is no programme.
 */
public class ProgrammePresenter implements View.OnClickListener {

    private final TextView programmeView;
    private LiveProgrammeBean programme;
    private String listPageUrl;

    public ProgrammePresenter(View headerView) {
        programmeView = (TextView) headerView.findViewById(R.id.classchat_header_programme);
        if (programmeView != null) {
            programmeView.setOnClickListener(this);
        }
        // Starts hidden until a programme with a title arrives.
        setProgramme(null, null);
    }

    public void setProgramme(String listPageUrl, LiveProgrammeBean programme) {
        // The url and programme are kept even when the row is hidden or missing, since onClick
        // reads them.
        this.listPageUrl = listPageUrl;
        this.programme = programme;
        if (programmeView == null) {
            return;
        }
        if (programme == null || TextUtils.isEmpty(programme.title)) {
            programmeView.setVisibility(View.GONE);
            return;
        }
        // The time, when present, is joined by a space: startTime "19:30" and title "Story time"
        // give "19:30 Story time".
        String time = TextUtils.isEmpty(programme.startTime) ? "" : programme.startTime + " ";
        programmeView.setText(time + programme.title);
        programmeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // The row is only visible with a titled programme, so the list url is reached when that
        // programme has no programmeId.
        if (programme != null && !TextUtils.isEmpty(programme.programmeId)) {
            // Orientation 1 picks the landscape player; any other value picks the portrait one.
            Intent intent = new Intent(context, programme.orientation == 1
                    ? LivePlayerLandscapeActivity.class : LivePlayerPortraitActivity.class);
            intent.putExtra("programmeId", programme.programmeId);
            intent.putExtra("liveStreaming", programme.livestreaming);
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(listPageUrl)) {
            UrlRouter.open(context, listPageUrl);
        }
    }
}
