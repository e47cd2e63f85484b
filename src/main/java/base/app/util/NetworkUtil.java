package base.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Device and display helpers: network state, app state, screen sizes, and the text of the
 * common title bar and setting rows.
 */
public class NetworkUtil {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork(Context context) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /**
     * Whether text is a mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    /**
     * Whether none of this app's activities is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Sets the text of the title bar's back label (R.id.text_back).
     */
    public static void setBackText(Activity activity, String text) {
        View view = activity.findViewById(R.id.text_back);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Sets the texts of a setting row: its icon (R.id.tv_icon), title (R.id.tv_left) and value
     * (R.id.tv_right). A null text leaves that view as it is.
     */
    public static void setHint(View row, String icon, String title, String value) {
        setText(row, R.id.tv_icon, icon);
        setText(row, R.id.tv_left, title);
        setText(row, R.id.tv_right, value);
    }

    private static void setText(View row, int id, String text) {
        if (row == null || text == null) {
            return;
        }
        View view = row.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * A byte count for display: "850B", "12.3K", "4.5M", "1.2G".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"K", "M", "G"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * A length in seconds (as text) as "m:ss", or "h:mm:ss" from an hour on; text that is not a
     * number is returned as it is.
     */
    public static String formatLength(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        long total;
        try {
            total = Math.round(Double.parseDouble(seconds.trim()));
        } catch (NumberFormatException e) {
            return seconds;
        }
        return formatSeconds(total);
    }

    private static String formatSeconds(long total) {
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * The duration of the video at uri, formatted as formatLength does; "" when it cannot be read.
     */
    public static String getVideoDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(ms)) {
                return "";
            }
            return formatSeconds(Math.round(Long.parseLong(ms) / 1000.0));
        } catch (RuntimeException e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }
}
