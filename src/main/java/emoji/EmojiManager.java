/*
 * Builds an emoji lookup from two parallel resource arrays, code points and drawable ids, into a
 * static map keyed by code point and a list in array order, and records the display density. init
 * must run before EmojiSpan.getDrawable, which reads the same static map and Resources.
 */
package emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EmojiManager {

    private static Resources resources;
    private static Map emojiMap;
    private static List emojiList;
    private static float density;

    public static void init(Context context){
        emojiMap = new HashMap();
        emojiList = new ArrayList();

        resources  = context.getResources();
        int[] codes = resources.getIntArray(R.array.emoji_code);
        TypedArray emojiRes = resources.obtainTypedArray(R.array.emoji_res);
        // Entries are paired by index, so both arrays must be the same length; on a mismatch the
        // typed array is still recycled before the exception is thrown.
        if(codes.length != emojiRes.length()) {
            emojiRes.recycle();
            throw new RuntimeException("Emoji resource init fail.");
        }

        int i = -1;
        do{
            i++;
            if(i < codes.length){
                EmojiInfo entry = new EmojiInfo(codes[i], emojiRes.getResourceId(i, -1));
                // A repeated code keeps only its last entry in the map, while the list keeps every
                // entry.
                emojiMap.put(codes[i], entry);
                emojiList.add(entry);
            }else{
                break;
            }
        } while(true);
        emojiRes.recycle();
        density = context.getResources().getDisplayMetrics().density;
        Log.d("SystemUtils", "density:" + density);
    }

    public static abstract class EmojiSpan
            extends ReplacementSpan
    {

        public static Drawable getDrawable(int codePoint){
            // A code point with no entry yields null rather than a drawable.
            if(emojiMap.containsKey(codePoint)) {
                int resId = ((EmojiInfo) emojiMap.get(codePoint)).getResId();
                return resources.getDrawable(resId);
            }else{
                return null;
            }
        }

    }

}
