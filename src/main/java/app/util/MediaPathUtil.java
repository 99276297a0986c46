/*
 * Hands out new file paths for processed videos and keeps an area code, all in the preference
 * store named "version". Each path method deletes the file it recorded last time before it records
 * the new path.
 */
package app.util;

import android.text.TextUtils;

import com.lanlarex.qy.utils.common.BaseAppliction;

import prefs.PreferenceStore;
import locale.ContextWrapperFactory;

import java.io.File;

public abstract class MediaPathUtil {

    public static String newVideoTransPath() {
        PreferenceStore setting = PreferenceStore.of(BaseAppliction.a().getBaseContext(), "version");
        long time = System.currentTimeMillis();
        String lastLocalVideoPath = (String) setting.get("video_trans_path", "");
        // The name is the current time in milliseconds plus a suffix, "2" here and "1" for trim
        // paths, so a time of 1234 gives 12342.mp4 under videoDir.
        String localPath = PathConfig.videoDir + time + "2" + ".mp4";

        if (!TextUtils.isEmpty(lastLocalVideoPath)) {
            try {
                File file = new File(lastLocalVideoPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }
        setting.put("video_trans_path", localPath);
        return localPath;
    }

    public static String newVideoTrimPath() {
        PreferenceStore setting = PreferenceStore.of(BaseAppliction.a().getBaseContext(), "version");
        long time = System.currentTimeMillis();
        String lastLocalVideoPath = (String) setting.get("video_trim_path", "");
        String localPath = PathConfig.videoDir + time + "1" + ".mp4";

        if (!TextUtils.isEmpty(lastLocalVideoPath)) {
            try {
                File file = new File(lastLocalVideoPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }
        setting.put("video_trim_path", localPath);
        return localPath;
    }

    public static String getAreaCode() {
        String currentLanguage = ContextWrapperFactory.getInstance().getLanguage();

        // zh-TW and zh-CN each get their own default; a stored area_code always wins over any
        // default.
        String defaultAreaCode = "65";
        if (TextUtils.equals(currentLanguage, "zh-TW")) {
            defaultAreaCode = "886";
        } else if (TextUtils.equals(currentLanguage, "zh-CN")) {
            defaultAreaCode = "60";
        }

        return (String) PreferenceStore.of(BaseAppliction.a().getBaseContext(), "version").get("area_code", defaultAreaCode);
    }

    public static void setAreaCode(String areaCode) {
        PreferenceStore.of(BaseAppliction.a().getBaseContext(), "version").put("area_code", areaCode);
    }
}
