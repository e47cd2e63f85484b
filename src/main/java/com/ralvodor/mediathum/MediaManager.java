package com.ralvodor.mediathum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralvodor.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos on the device (the media store), newest first. The lists are read once
 * and kept until reset.
 */
public class MediaManager {

    private static MediaManager instance;

    private List<Image> images;
    private List<Image> videos;

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /** Forgets the lists, so the next read sees new pictures and videos. */
    public synchronized void reset() {
        images = null;
        videos = null;
    }

    public synchronized List<Image> getImages(Context context) {
        if (images == null) {
            images = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        }
        return images;
    }

    public synchronized List<Image> getVideos(Context context) {
        if (videos == null) {
            videos = query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        return videos;
    }

    private static List<Image> query(Context context, Uri uri, boolean video) {
        List<Image> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    result.add(new Image(path, false, path, cursor.getString(1), video));
                }
            }
        } catch (RuntimeException e) {
            // No access to the media store: no media to offer.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
