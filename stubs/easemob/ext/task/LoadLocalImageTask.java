// Stand-in for the chat SDK extension's LoadLocalImageTask: decodes a local chat image in the
// background, scaled down to about the size asked for, keeps it in ImageCache and shows it.
package easemob.ext.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import easemob.ext.cache.ImageCache;

public class LoadLocalImageTask extends AsyncTask<Void, Void, Bitmap> {
    private final Activity activity;
    private final String path;
    private final ImageView imageView;
    private final View progressBar;
    private final int width;
    private final int height;

    public LoadLocalImageTask(Activity activity, String path, ImageView imageView, View progressBar,
                              int width, int height) {
        this.activity = activity;
        this.path = path;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = ImageDecoder.decode(path, width, height);
        ImageCache.getInstance().put(path, bitmap);
        return bitmap;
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
}
