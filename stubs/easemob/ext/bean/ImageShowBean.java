// Stand-in for the chat SDK extension's ImageShowBean: one chat image for the big-image screen
// (its local file, remote and thumbnail addresses, and the size and place of the thumbnail it
// was opened from).
package easemob.ext.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sends one chat image's fields through a Parcel; the Parcel constructor reads them in exactly the
 * order writeToParcel writes them, so both must change together.
 */
public class ImageShowBean implements Parcelable {
    public String localPath;
    public String remoteUrl;
    public String thumbUrl;
    public int width;
    public int height;
    public int locationX;
    public int locationY;

    public ImageShowBean() {
    }

    protected ImageShowBean(Parcel in) {
        localPath = in.readString();
        remoteUrl = in.readString();
        thumbUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        locationX = in.readInt();
        locationY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(remoteUrl);
        dest.writeString(thumbUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(locationX);
        dest.writeInt(locationY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageShowBean> CREATOR = new Creator<ImageShowBean>() {
        @Override
        public ImageShowBean createFromParcel(Parcel in) {
            return new ImageShowBean(in);
        }

        @Override
        public ImageShowBean[] newArray(int size) {
            return new ImageShowBean[size];
        }
    };

    @Override
    public String toString() {
        return "ImageShowBean{localPath=" + localPath + ", remoteUrl=" + remoteUrl + ", thumbUrl=" + thumbUrl
                + ", " + width + "x" + height + " at " + locationX + "," + locationY + "}";
    }
}
