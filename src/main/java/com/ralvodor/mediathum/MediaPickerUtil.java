package com.ralvodor.mediathum;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralvodor.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos picked in the media picker, shared by the picker and the screens that
 * open it, and the temporary copies (compressed pictures) made from them.
 */
public final class MediaPickerUtil {

    private static final ArrayList<Image> selected = new ArrayList<>();

    /** Files made from picked media (e.g. compressed copies), deleted by clearCache. */
    public static final ArrayList<String> pickedPaths = new ArrayList<>();

    private MediaPickerUtil() {
    }

    public static synchronized void clearSelection() {
        selected.clear();
    }

    /** Replaces the selection with these items (null clears it). */
    public static synchronized void setSelectedImages(List<Image> images) {
        selected.clear();
        if (images != null) {
            for (Image image : images) {
                if (image != null && !selected.contains(image)) {
                    selected.add(image);
                }
            }
        }
    }

    /** A copy of the selection, in the order it was picked. */
    public static synchronized ArrayList<Image> getSelectedImages() {
        return new ArrayList<>(selected);
    }

    public static synchronized void add(Image image) {
        if (image != null && !selected.contains(image)) {
            selected.add(image);
        }
    }

    public static synchronized void remove(Image image) {
        selected.remove(image);
    }

    public static synchronized boolean contains(Image image) {
        return selected.contains(image);
    }

    public static synchronized int count() {
        return selected.size();
    }

    /** The picked files as file uris, or null when nothing is picked. */
    public static synchronized Uri[] getImageUris() {
        if (selected.isEmpty()) {
            return null;
        }
        Uri[] uris = new Uri[selected.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = Uri.fromFile(new File(selected.get(i).path));
        }
        return uris;
    }

    /** The first picked file as a file uri, or null. */
    public static synchronized Uri getImageUri() {
        return selected.isEmpty() ? null : Uri.fromFile(new File(selected.get(0).path));
    }

    /** Deletes the temporary copies and clears the selection. */
    public static synchronized void clearCache(Context context) {
        for (String path : pickedPaths) {
            if (path != null) {
                File file = new File(path);
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        pickedPaths.clear();
        selected.clear();
    }

    /**
     * The list of images an intent carries under key, whether it was put as a parcelable list or
     * as a serializable ArrayList; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Image> readImages(Intent intent, String key) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Object value = extras == null ? null : extras.get(key);
        if (!(value instanceof List)) {
            return null;
        }
        ArrayList<Image> images = new ArrayList<>();
        for (Object o : (List<Object>) value) {
            if (o instanceof Image) {
                images.add((Image) o);
            }
        }
        return images;
    }
}
