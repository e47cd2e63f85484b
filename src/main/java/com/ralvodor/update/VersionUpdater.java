/*
 * The constructor shows the update prompt, so creating an instance is the whole use.
 */
package com.ralvodor.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.util.DialogUtil;

/** Offers the newer version at once: its name and notes; "update" opens its download address. */
public class VersionUpdater {

    public VersionUpdater(final Activity activity, final VersionBean version) {
        // version.latest must be non-null. The update button opens its url with ACTION_VIEW, and
        // the cancel button gets no listener.
        DialogUtil.showConfirmDialog(activity, version.latest.note,
                activity.getString(R.string.family_new_version, version.latest.versionName),
                R.string.family_update, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.latest.url)));
                    }
                }, null);
    }
}
