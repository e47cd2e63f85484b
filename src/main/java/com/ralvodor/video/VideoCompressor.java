/*
 * Decides for each video whether to upload it unchanged, reuse an earlier compressed copy, or
 * transcode it into a smaller MP4 in the tempCompress folder, and reports the chosen path and a
 * status through CompressCallback. compress picks a branch from the file size, the path and device
 * memory. enqueueCompress uses pendingPaths to drop repeated paths and then calls compressVideo,
 * which runs transcode and records the output in compressedFiles. Status 0 means the source was
 * not transcoded, 200 marks a skipped HEVC source, and 1 follows any other transcode result.
 */
package com.ralvodor.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpManager2;
import com.ralvodor.util.CompressConfig;
import com.ralvodor.util.DeviceUtil;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.FileNameUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtil;
import com.ibeiliao.transcode.Transcoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoCompressor {
    /**
     * Maps a source path to its transcoded file; read by findCompressedPath and by the tempPath
     * check in compress.
     */
    public static HashMap<String, String> compressedFiles = new HashMap<String, String>();
    /**
     * Paths passed to compressVideo that have not been reported yet.
     */
    public static ArrayList<String> pendingPaths = new ArrayList<String>();
    public static ArrayList<ChatdetailPublish> publishItems = new ArrayList<ChatdetailPublish>();
    /**
     * Compared by exact double equality in transcode; 1920x1080 divides to the same double as 16/9
     * and so matches.
     */
    static double RATIO_4_3 = 4.0d / 3.0d;
    static double RATIO_16_9 = 16.0d / 9.0d;
    public static VideoCompressor instance;
    String[] tempFiles;
    com.ibeiliao.transcode.Transcoder transcoder;
    public Handler handler;
    ArrayList<Image> images;
    /**
     * The same folder compressVideo writes into; compress looks here for a file with the source's
     * name.
     */
    String tempDir = StorageUtil.getRootDir() + File.separator + "tempCompress/";
    public int statusIdle = 0;
    public int statusBusy = 1;
    public String sourcePath;
    /**
     * Set by compressVideo to the timestamped output file before transcoding starts.
     */
    public String outputPath;
    public String statusMessage;
    public long createdTime;
    public long modifiedTime;
    File tempDirFile = null;
    int frameWidth, frameHeight;
    private int retryCount;

    public VideoCompressor() {
        super();
    }

    /**
     * Created on the first call and reused after that.
     */
    public static VideoCompressor getInstance() {
        if (instance == null) {
            instance = new VideoCompressor();
        }

        return instance;
    }


    /**
     * compressVideo runs inside this synchronized call, so a transcode holds the instance lock and
     * other compress calls on the same instance wait until it ends.
     */
    public synchronized void compress(String path, Context context, CompressCallback callback) {
        try {
            // Size in whole megabytes by integer division, so a 1.9 MB file counts as 1.
            long videoSize = (new File(path).length()) / 1024 / 1024;
            // Threshold for CompressConfig.shouldCompress: over 400 MB gives 200, over 200 gives
            // 150, under 100 gives 60, and 100 to 200 gives 80; for example, 150 MB gives 80.
            long needSize = 0;
            if (videoSize > 400) {
                needSize = 200;
            } else if (videoSize > 200) {
                needSize = 150;
            } else if (videoSize < 100) {
                needSize = 60;
            } else {
                needSize = 80;
            }
            LogUtil.error("ffmpeg", "====>" + CompressConfig.getSetting(), new Object[0]);
            LogUtil.error("ffmpeg", "====>" + CompressConfig.shouldCompress(needSize), new Object[0]);
            LogUtil.error("ffmpeg", "video size====>" + videoSize, new Object[0]);

            if (CompressConfig.shouldCompress(needSize)) {
                LogUtil.error("ffmpeg", "video path====>" + path, new Object[0]);

                String compressedPath = "";
                String tempPath = tempDir + FileNameUtil.getFileName(path);
                File tempFile = new File(tempPath);

                // Looked up before the branches but used only in the last else.
                compressedPath = this.findCompressedPath(path);
                // contains is case-sensitive, so matchesPattern adds a case-insensitive check for
                // the same names.
                if (path.contains("faceu") || path.contains("B612") || matchesPattern(path, "faceu") || matchesPattern(path, "B612")) { //跳过 faceu、B612 的视频
                    LogUtil.debug("ffmpeg", "faceu----b612", new Object[0]);
                    if (null != callback) {
                        callback.onResult(path, 0);
                    }

                } else if (path.contains(StorageUtil.getVideoDir())) {
                    // Devices reporting more than 2000 from getTotalMemory always queue the file;
                    // others may send small files unchanged.
                    if (DeviceUtil.getTotalMemory(context) > 2000) {
                        enqueueCompress(path, context, callback);
                    } else {
                        if (videoSize <= 35 && null != callback) { //35M以下 不压缩直接传原图
                            notifyResult(callback, path, null, 0);
                        } else {
                            enqueueCompress(path, context, callback);
                        }
                    }

                } else {
                    // A non-empty file in tempDir with the source's name wins over the map lookup
                    // when compressedFiles records it for this path. It is the rename target in
                    // compressVideo.
                    if (null != tempFile && tempFile.exists() && tempFile.length() > 0 && tempPath.equals(compressedFiles.get(path))) {
                        notifyResult(callback, tempPath, null, 0);
                    } else if (!TextUtils.isEmpty(compressedPath)) {
                        notifyResult(callback, compressedPath, null, 0);
                    } else {
                        if (videoSize <= 30 && null != callback) { //30M以下 直接传原视频
                            callback.onResult(path, 0);
                        } else {
                            enqueueCompress(path, context, callback);
                        }
                    }
                }
            } else { //设置压缩条件==>false 不压缩
                notifyResult(callback, path, null, 0);
            }
        } catch (Throwable throwable) {
            // Any failure while deciding reports the original path with status 0.
            notifyResult(callback, path, null, 0);
        }
    }

    public static boolean matchesPattern(String path, String reg) {
        // A null or empty path returns false before any pattern is compiled.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // find matches anywhere in the path, ignoring case, so "FaceU" matches the reg "faceu",
        // which contains misses.
        Pattern pattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(path);
        return matcher.find();
    }

    private void enqueueCompress(final String videoPath, final Context context, final CompressCallback callback) {
        try {
            // A second request for a path that is still pending returns without calling its
            // callback.
            if (!pendingPaths.contains(videoPath)) {
                pendingPaths.add(videoPath);
                compressVideo(videoPath, context, callback);
            }
        } catch (Throwable t) {
            // Throwables from compressVideo end here: the source path is reported with status 0
            // and an error report is sent.
            notifyResult(callback, videoPath, null, 0);
            ErrorReporter.getInstance().report("视频压缩失败 " + t, "200");
        }
    }

    private String findCompressedPath(String path) {
        // Returns the recorded file's absolute path only if it still exists and is non-empty;
        // otherwise it returns the empty string, which compress treats as no copy.
        for (String oriPath : compressedFiles.keySet()) {
            if (oriPath.equals(path)) {
                File tempFile = new File(compressedFiles.get(oriPath));
                if (null != tempFile && tempFile.exists() && tempFile.length() > 0) {
                    return tempFile.getAbsolutePath();
                }
            }
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public synchronized void compressVideo(String videoPath, Context context,
                                           CompressCallback callback) throws Throwable {

        File appdataF = new File(context.getApplicationInfo().dataDir);
        // The millisecond timestamp gives each call its own output name.
        String outFile = "ffmpegvbl" + System.currentTimeMillis() + ".mp4";
        String dir = StorageUtil.getRootDir() + File.separator + "tempCompress/";
        tempDirFile = new File(dir);
        if (!tempDirFile.exists()) {
            // mkdir creates only the last folder, so the root folder must already exist.
            tempDirFile.mkdir();
        }

        outputPath = dir + outFile;
        Long startTime = System.currentTimeMillis() / 1000;

        LogUtil.error("ffmpeg", "videoResult=====>file pre size" + (new File(videoPath).length()) / 1024 / 1024, new Object[0]);
        // Blocks until transcode returns: 0 is success, 200 is an HEVC source, and anything else
        // counts as failure.
        int videoResult = transcode(videoPath, outputPath);
        Long DF = System.currentTimeMillis() / 1000 - startTime;
        // Called after every transcode, whatever the result.
        HttpManager2.getInstance().resume();
        LogUtil.error("ffmpeg", "videoResult=====>" + videoResult + "path" + outputPath + "time " + DF + "file size" + (new File(outputPath).length()) / 1024 / 1024, new Object[0]);
        if (videoResult == 0) {
            File file = new File(outputPath);
            LogUtil.error("ffmpeg", "videoResult=====>1", new Object[0]);
            // A zero result still needs a non-empty output file; otherwise the source path is
            // reported with status 1.
            if (file.exists() && file.length() > 0) {
                LogUtil.error("ffmpeg", "videoResult=====>2", new Object[0]);
                // With no callback, nothing is recorded in compressedFiles and the output keeps
                // its timestamped name.
                if (null != callback) {
                    LogUtil.error("ffmpeg", "videoResult=====>3", new Object[0]);
                    String fileName = FileNameUtil.getFileName(videoPath);
                    // Renaming to the source's file name lets a later compress call find the
                    // result through the tempPath check. If that name is taken or the rename
                    // fails, the timestamped path goes into compressedFiles instead.
                    if (!new File(dir + fileName).exists() && file.renameTo(new File(dir + fileName))) {
                        LogUtil.error("ffmpeg", "videoResult=====>4" + dir + fileName, new Object[0]);
                        compressedFiles.put(videoPath, dir + fileName);
                        notifyResult(callback, videoPath, dir + fileName, 1);
                    } else {
                        LogUtil.error("ffmpeg", "videoResult=====>5", new Object[0]);
                        compressedFiles.put(videoPath, outputPath);
                        notifyResult(callback, videoPath, outputPath, 1);
                    }
                }
            } else {
                notifyResult(callback, videoPath, null, 1);
            }
            Long end = System.currentTimeMillis() / 1000 - startTime;
        } else if (videoResult == 200) {
            notifyResult(callback, videoPath, null, 200);
        } else {
            notifyResult(callback, videoPath, null, 1);
        }
        // Empties the whole list, not just this path, whenever compressVideo returns normally.
        pendingPaths.clear();
    }

    /**
     * Passes outPath when it is non-empty, else the source path; with a null callback it neither
     * reports nor removes the path from pendingPaths.
     */
    private void notifyResult(CompressCallback callback, String videoPath, String outPath, int status) {
        if (null != callback) {
            pendingPaths.remove(videoPath);
            callback.onResult(TextUtils.isEmpty(outPath) ? videoPath : outPath, status);
        }
    }

    public int transcode(String videoFile, String outFile) {
        // 2 stays the result for every skip and error, including any source that is not AAC audio
        // with H.264 video.
        int videoResult = 2;
        try {
            transcoder = new Transcoder();
            transcoder.initTranscoder();
            int intputRet = transcoder.openInputFile(videoFile);
            LogUtil.error("ffmpeg", " openInputFile===>" + videoFile + "=intputRet===>" + intputRet, new Object[0]);
            // A negative result from openInputFile ends the call with 2.
            if (intputRet < 0) {
                return 2;
            }


            int w = transcoder.getWidth();
            int h = transcoder.getHeight();

            LogUtil.error("ffmpeg", "path....>" + videoFile, new Object[0]);
            LogUtil.error("ffmpeg", "transcoder w==>" + w + "h===>" + h, new Object[0]);

            transcoder.initOptions();

            String vCodeName = transcoder.getVideoCodecName();

            // HEVC returns 200 before any output file is opened, and compressVideo passes it on.
            if (vCodeName.equals("hevc") || vCodeName.equals("h265")) { //H265 跳过
                LogUtil.error("ffmpeg", "h265 video===>" + vCodeName, new Object[0]);
                return 200;
            }

            double ratio_w_h = (double) w / (double) h;
            double ratio_h_w = (double) h / (double) w;
            LogUtil.error("ffmpeg", "===transcoder scale w:h==>" + ratio_w_h + "====h:w===>" + ratio_h_w, new Object[0]);
            LogUtil.error("ffmpeg", "===transcoder scale 4:3==>" + RATIO_4_3 + "====16:9===>" + RATIO_16_9, new Object[0]);


            // A source whose ratio is neither 4:3 nor 16:9, in either orientation, is skipped with
            // 2 unless one side reaches 1280.
            if (ratio_w_h != RATIO_4_3
                    && ratio_h_w != RATIO_4_3
                    && ratio_h_w != RATIO_16_9
                    && ratio_w_h != RATIO_16_9) {
                LogUtil.error("ffmpeg", "not 4:3 or 16 : 9 video size==>" + w + "h===>" + h, new Object[0]);
                if (h < 1280 && w < 1280) {
                    return 2;
                }
            }

            // For paths containing "beiliao", sources under 1280 high are skipped unless they
            // already lie in its tempCompress folder.
            if (videoFile.contains("beiliao")) {
                if (h < 1280 && !videoFile.contains("beiliao/tempCompress/")) { //h 本身就小
                    return 2; //这种情况跳过
                }
            }

            String aCodeName = transcoder.getAudioCodecName();

            if (aCodeName.equals("aac") && vCodeName.equals("h264")) { //只处理aac h264

                // Heights 1920, 1280, 720 and 960 go to 368x640 or 640x368 by orientation; for
                // example, 1080x1920 becomes 368x640 and 1280x720 becomes 640x368.
                if (h == 1920 || h == 1280 || h == 720 || h == 960) {

                    if (h > w) {

                        transcoder.optSetWidth(368);
                        transcoder.optSetHeight(640);
                    } else {
                        transcoder.optSetWidth(640);
                        transcoder.optSetHeight(368);

                    }


                } else if (h == 2560) {

                    // For a height of 2560, a width of 1600 gives 408x640, a width of 1440 gives
                    // 368x640, and any other width is cut to a quarter plus 8.
                    if (w == 1600) {
                        transcoder.optSetWidth(408);
                        transcoder.optSetHeight(640);
                    } else if (w == 1440) {

                        transcoder.optSetWidth(368);
                        transcoder.optSetHeight(640);

                    } else {

                        transcoder.optSetWidth(8 + w / 4);
                        transcoder.optSetHeight(h / 4);

                    }


                } else if (h >= 3000 && w >= 2000) {

                    // Example: 4000x3000 becomes 8 + 666 = 674 wide and 500 high, since integer
                    // division drops the remainder.
                    transcoder.optSetWidth(8 + w / 6);
                    transcoder.optSetHeight(h / 6);

                } else if (h > 1280 && w > 1280) { //大于720P

                    // Example: 2560x1600 becomes 8 + 640 = 648 wide and 400 high.
                    transcoder.optSetWidth(8 + w / 4);
                    transcoder.optSetHeight(h / 4);

                } else if (h >= 720 && w >= 720) { //720p 起步

                    // Example: 1920x1080 misses the first branch because 1080 is not listed, and
                    // becomes 8 + 960 = 968 wide and 540 high.
                    transcoder.optSetWidth(8 + w / 2);
                    transcoder.optSetHeight(h / 2);
                    LogUtil.error("ffmpeg", "transcoder init 386 w==>" + w + "h===>" + h, new Object[0]);

                } else if (h == 640 && w == 480) {
                    // Fixed sizes for four small frame shapes, checked before the general halving
                    // below.
                    transcoder.optSetWidth(384);
                    transcoder.optSetHeight(512);
                } else if (h == 480 && w == 640) {
                    transcoder.optSetWidth(512);
                    transcoder.optSetHeight(384);
                } else if (h == 540 && w == 960) {
                    transcoder.optSetWidth(640);
                    transcoder.optSetHeight(480);
                } else if (h == 960 && w == 540) {
                    transcoder.optSetWidth(480);
                    transcoder.optSetHeight(640);
                } else if (h > 480 && w > 480) {
                    // Example: 800x600 becomes 400 wide and 300 high.
                    transcoder.optSetWidth(w / 2);
                    transcoder.optSetHeight(h / 2);
                    LogUtil.error("ffmpeg", "video final select---->", new Object[0]);
                } else {
                    // Frames 480 or less on a side keep their size but are still re-encoded.
                    transcoder.optSetWidth(w);
                    transcoder.optSetHeight(h);
                }


                // Opened only after the size options are set; initFilters follows, and then
                // transcode gives the value returned to compressVideo.
                transcoder.openOutputFile(outFile);
                LogUtil.error("ffmpeg", "audio====>" + aCodeName + "video===>" + vCodeName, new Object[0]);
                transcoder.initFilters();
                int transcode = transcoder.transcode();
                videoResult = transcode;
            }
        } catch (Throwable e) {
            videoResult = 2;

            LogUtil.error("ffmpeg", "====>" + e.getMessage(), new Object[0]);
            LogUtil.error("ffmpege", e, new Object[0]);
        } finally {
            // Runs on every return path, including the early returns of 2 and 200.
            transcoder.freeObject();
        }
        return videoResult;
    }


    /**
     * oldFile receives the path to use: the output file when one was produced, otherwise the
     * source.
     */
    public interface CompressCallback {
        void onResult(String oldFile, int status);
    }

}
