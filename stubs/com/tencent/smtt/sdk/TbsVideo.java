// Stand-in for the X5 web view SDK's TbsVideo player: plays a video file or URL in the video player
// that Android offers for an ACTION_VIEW of type video/*.
package com.tencent.smtt.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class TbsVideo {

    /** True when some installed player can show a video. */
    public static boolean canUseTbsPlayer(Context context) {
        Intent probe = videoIntent("http://localhost/video.mp4");
        return !context.getPackageManager().queryIntentActivities(probe, 0).isEmpty();
    }

    /** Opens the video at a local path or a URL. */
    public static boolean openVideo(Context context, String videoUrl) {
        Intent intent = videoIntent(videoUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static Intent videoIntent(String videoUrl) {
        Uri uri = videoUrl.startsWith("/") ? Uri.fromFile(new File(videoUrl)) : Uri.parse(videoUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }
}
