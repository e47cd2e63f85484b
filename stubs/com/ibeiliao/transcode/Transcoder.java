// Stand-in for the native video transcoder: the input is read with Android's MediaExtractor and
// MediaMetadataRetriever (size and codecs), and "transcoding" copies the input file to the output
// unchanged, since the native library is not available.
package com.ibeiliao.transcode;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Transcoder {
    private String inputPath;
    private String outputPath;
    private int width;
    private int height;
    private String videoCodec = "";
    private String audioCodec = "";
    private int outWidth;
    private int outHeight;

    public void initTranscoder() {
        inputPath = null;
        outputPath = null;
    }

    /** Opens the source; a negative answer means it cannot be read. */
    public int openInputFile(String path) {
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return -1;
        }
        inputPath = path;
        readSize(path);
        readCodecs(path);
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void initOptions() {
        outWidth = width;
        outHeight = height;
    }

    /** "h264", "hevc" ... or "" when the source has no video track. */
    public String getVideoCodecName() {
        return videoCodec;
    }

    /** "aac" ... or "" when the source has no audio track. */
    public String getAudioCodecName() {
        return audioCodec;
    }

    public void optSetWidth(int w) {
        outWidth = w;
    }

    public void optSetHeight(int h) {
        outHeight = h;
    }

    public int openOutputFile(String path) {
        outputPath = path;
        return 0;
    }

    public void initFilters() {
        // A copy needs no scaling filter; the size asked for is kept only for the log.
        android.util.Log.d("Transcoder", "copy " + inputPath + " (asked " + outWidth + "x" + outHeight + ")");
    }

    /** 0 when the output was written, a negative number otherwise. */
    public int transcode() {
        if (inputPath == null || outputPath == null) {
            return -1;
        }
        try {
            InputStream in = new FileInputStream(inputPath);
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return 0;
        } catch (IOException e) {
            new File(outputPath).delete();
            return -2;
        }
    }

    public void freeObject() {
        inputPath = null;
        outputPath = null;
    }

    private void readSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            width = 0;
            height = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void readCodecs(String path) {
        videoCodec = "";
        audioCodec = "";
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && videoCodec.isEmpty()) {
                    videoCodec = codecName(mime);
                } else if (mime.startsWith("audio/") && audioCodec.isEmpty()) {
                    audioCodec = codecName(mime);
                }
            }
        } catch (Exception e) {
            // Not a media file Android can read: no codecs known.
        } finally {
            extractor.release();
        }
    }

    private static String codecName(String mime) {
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            return "h264";
        } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
            return "hevc";
        } else if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
            return "aac";
        }
        return mime.substring(mime.indexOf('/') + 1);
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
