/*
 * Shows the PDF at the "INTENT_SHARE_URL" extra. The file is kept in the cache under a name
 * derived from the URL; it is downloaded only when that file is missing or empty, and then opened
 * with PdfRenderer. PageAdapter draws each page into a bitmap as its row is shown. renderer and
 * descriptor are shared by open, the adapter and onDestroy, which closes them.
 */
package com.ralvodor.activity.webview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.http.DownloadListener;
import com.ralvodor.http.HttpManager;

import java.io.File;

/**
 * Shows a PDF document ("INTENT_SHARE_URL", titled "title"): it is downloaded to the cache, then
 * its pages are drawn one under the other.
 */
public class PDFViewParentActivity extends SimpleTitleActivity {

    private ListView listView;
    private TextView tipView;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_list);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.pdf_title);
        listView = (ListView) findViewById(R.id.list);
        tipView = (TextView) findViewById(R.id.text_empty);
    }

    @Override
    protected void processBiz() {
        String url = getIntent().getStringExtra("INTENT_SHARE_URL");
        if (TextUtils.isEmpty(url)) {
            showTip(getString(R.string.pdf_failed));
            return;
        }
        showTip(getString(R.string.pdf_loading));
        // The name comes from the URL's hash in hex, so opening the same URL again finds the same
        // cached file.
        final File file = new File(getCacheDir(), "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
        // length() is 0 both for a missing file and for an empty one, and either case leads to a
        // download.
        if (file.length() > 0) {
            open(file);
            return;
        }
        HttpManager.getInstance().download(url, file, new DownloadListener() {
            @Override
            public void onSuccess(int id, String path) {
                open(file);
            }

            @Override
            public void onFailure(int id, Throwable error) {
                // A failed download deletes the file, so no partial file is taken for a cached one
                // next time.
                file.delete();
                showTip(getString(R.string.pdf_failed));
            }
        });
    }

    private void open(File file) {
        try {
            // The descriptor must stay open while the renderer reads from it; both are closed only
            // in onDestroy.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            // A file the renderer cannot open is deleted, so the next visit downloads it again.
            file.delete();
            showTip(getString(R.string.pdf_failed));
            return;
        }
        tipView.setVisibility(View.GONE);
        listView.setAdapter(new PageAdapter());
    }

    private void showTip(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception ignored) {
            // closing a read-only file
        }
        super.onDestroy();
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is 0 until open has set renderer; the adapter is set only after that.
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // At least 480 px wide, so a row still gets a usable bitmap when the parent has not
            // been laid out yet (width 0).
            int width = Math.max(parent.getWidth(), 480);
            PdfRenderer.Page page = renderer.openPage(position);
            // Keeps the page's aspect ratio: a 612 by 792 page at width 1080 gives 1080 * 792 /
            // 612 = 1397 in integer division. The max(1, ...) guards against a zero width or
            // height.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Painted white first, because the renderer draws the page content onto the bitmap as
            // it is.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The page is closed before returning, because PdfRenderer allows only one open page
            // at a time and the next getView opens another.
            page.close();
            image.setImageBitmap(bitmap);
            return image;
        }
    }
}
