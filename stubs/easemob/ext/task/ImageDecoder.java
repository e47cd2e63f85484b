// Part of the chat SDK extension stand-in: decodes an image file scaled down by a power of two
// to about the size asked for.
package easemob.ext.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

class ImageDecoder {

    static Bitmap decode(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
