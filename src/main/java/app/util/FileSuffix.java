package app.util;

import android.content.Context;

import java.io.File;

import dd.AppContext;

/**
 * File suffixes, the video recording folders (in the app cache) and a few shared timings.
 */
public final class FileSuffix {
    public static final String SVGA = ".svga";
    public static final String IMAGE_SVGA = SVGA;
    public static final String svgaSuffix = SVGA;

    /** Folder for recording parts and the file the recorder writes. */
    public static final String VIDEO_CACHE_DIR;
    public static final String VIDEO_FILE_PATH;
    public static final String videoCacheDir;
    public static final String videoFilePath;

    /** Seconds after which the caller sees the "still calling" hint. */
    public static final int callHintSeconds = 15;
    /** Seconds between two ticks of the mission countdown. */
    public static final int tickSeconds = 1;

    /** Own avatar URL as last shown on the home page. */
    public static volatile String appface = "";

    static {
        Context c = AppContext.getContext();
        File base = c != null ? c.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "video_record");
        VIDEO_CACHE_DIR = dir.getAbsolutePath();
        VIDEO_FILE_PATH = new File(dir, "record.mp4").getAbsolutePath();
        videoCacheDir = VIDEO_CACHE_DIR;
        videoFilePath = VIDEO_FILE_PATH;
    }

    private FileSuffix() {
    }
}
