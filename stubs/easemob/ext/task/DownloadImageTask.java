// Stand-in for the chat SDK extension's DownloadImageTask: shows the thumbnail (when it is a local
// file), downloads the chat image with okhttp3 to its local path, keeps it in ImageCache and
// shows it.
package easemob.ext.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import easemob.ext.cache.ImageCache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
    private static OkHttpClient client;

    private final Activity activity;
    private final String url;
    private final String localPath;
    private final String thumbUrl;
    private final ImageView imageView;
    private final View progressBar;
    private final int maxWidth;
    private final int maxHeight;

    public DownloadImageTask(Activity activity, String url, String localPath, String thumbUrl,
                             ImageView imageView, View progressBar) {
        this.activity = activity;
        this.url = url;
        this.localPath = localPath != null ? localPath
                : new File(activity.getCacheDir(), "chat_images/" + Integer.toHexString(url.hashCode())).getPath();
        this.thumbUrl = thumbUrl;
        this.imageView = imageView;
        this.progressBar = progressBar;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Bitmap thumb = ImageCache.getInstance().get(thumbUrl);
        if (thumb == null && thumbUrl != null && new File(thumbUrl).isFile()) {
            thumb = ImageDecoder.decode(thumbUrl, 0, 0);
        }
        if (thumb != null) {
            imageView.setImageBitmap(thumb);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        File target = new File(localPath);
        File part = new File(localPath + ".part");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Response response = client().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (!part.renameTo(target)) {
                return null;
            }
            Bitmap bitmap = ImageDecoder.decode(localPath, maxWidth, maxHeight);
            ImageCache.getInstance().put(localPath, bitmap);
            return bitmap;
        } catch (Exception e) {
            part.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (bitmap != null && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
