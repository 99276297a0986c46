/*
 * Writes plain text to the system clipboard and reads a fromuid value back from it.
 * getClipboardFromUid relies on readClipboardText, which returns null when there is no clipboard
 * service or the text is empty.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qy.vicq.R;

public abstract class ClipboardUtil {

    /**
     * Assumes the clipboard service exists and always uses the label "Label". It then shows
     * copy_success centered for the long duration.
     */
    public static void copyToClipboard(String id, Context context) {
        Log.e("copy","copycopycopy    "+id+"");
        ClipboardManager systemService = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData label = ClipData.newPlainText("Label", id);
        systemService.setPrimaryClip(label);
        Toast toast = Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public static void setClip(Context context, String label, String content){
        // 获取剪切板管理器
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText(label, content);
            // 放入剪切板
            clipboardManager.setPrimaryClip(mClipData);
        }
    }

    /**
     * Expects text such as fromuid=value and splits on every '='. "fromuid=123" gives "123" and
     * "fromuid=a=b" gives only "a". "uid=5", a bare "fromuid" or an empty clipboard give an empty
     * string, never null.
     */
    public static String getClipboardFromUid(Context context) {
        String clipBoardText = readClipboardText(context);
        if (clipBoardText == null) {
            return "";
        }

        String[] values = clipBoardText.split("=");
        if (values.length > 1 && "fromuid".equals(values[0])) {
            return values[1];
        }
        return "";
    }

    private static String readClipboardText(Context context) {
        String clipboardText = null;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            CharSequence description = clipboard.getText();
            if (description != null && !TextUtils.isEmpty(description)) {
                clipboardText = description.toString();
                if (!TextUtils.isEmpty(clipboardText)) {
                    return clipboardText;
                }
            }
        }
        return null;
    }
}
