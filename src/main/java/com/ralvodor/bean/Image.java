/*
 * Describes one picked local picture or video and works out its pixel size only when asked.
 * checkImageWidth decodes just the image bounds, and checkVideoWidth reads the video metadata and
 * swaps the sides for rotated recordings. Both return at once when a size is already known or
 * there is no path. equals and hashCode use path alone, so two objects with the same path count as
 * one in sets and lists whatever their other fields hold.
 */
package com.ralvodor.bean;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 选中的一张本地图片或一段本地视频。两个 Image 的 path 相同即视为同一个。
 */
public class Image implements Parcelable {
    public String thumbnail;//缩略图路径
    public boolean selected;
    public String path;//文件路径
    public String name;
    public boolean isVideo;
    public int width;
    public int height;

    public Image(String path) {
        this.path = path;
    }

    public Image(String thumbnail, boolean selected, String path, String name, boolean isVideo) {
        this.thumbnail = thumbnail;
        this.selected = selected;
        this.path = path;
        this.name = name;
        this.isVideo = isVideo;
    }

    /**
     * Reads the pixel size of the image file into width and height, once. A file that cannot be
     * decoded leaves both at 0.
     */
    public void checkImageWidth() {
        // A size already set, with both sides positive, is kept, so repeated calls cost nothing;
        // an empty path has nothing to decode.
        if ((width > 0 && height > 0) || TextUtils.isEmpty(path)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
        // pixels; the null bitmap it returns is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves these non-positive, so width and height keep their old values.
        if (options.outWidth > 0 && options.outHeight > 0) {
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    /**
     * Reads the frame size of the video file into width and height, as it is shown (a video
     * recorded at 90 or 270 degrees has its sides swapped). Unreadable files leave both at 0.
     */
    public void checkVideoWidth() {
        if ((width > 0 && height > 0) || TextUtils.isEmpty(path)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int w = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Example: a clip stored as 1920x1080 with rotation 90 gives width 1080 and height
            // 1920.
            if (rotation == 90 || rotation == 270) {
                width = h;
                height = w;
            } else {
                width = w;
                height = h;
            }
        } catch (RuntimeException e) {
            // 无法读取的视频，宽高保持为 0
        } finally {
            try {
                // Runs in finally so the retriever's native resources are freed even when
                // setDataSource throws; a failure of release itself is swallowed.
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Gives 0 for a null value (key missing) or non-numeric text; for example " 270 " gives 270
     * and "abc" gives 0.
     */
    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Image)) return false;
        Image image = (Image) o;
        // Compares path only, and two objects with a null path are equal; this must stay in step
        // with hashCode below.
        return path != null ? path.equals(image.path) : image.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Image{path='" + path + "', isVideo=" + isVideo + ", " + width + "x" + height + '}';
    }

    /**
     * Reads fields in the same order writeToParcel writes them; each boolean travels as one byte,
     * nonzero meaning true.
     */
    protected Image(Parcel in) {
        thumbnail = in.readString();
        selected = in.readByte() != 0;
        path = in.readString();
        name = in.readString();
        isVideo = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(path);
        dest.writeString(name);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
