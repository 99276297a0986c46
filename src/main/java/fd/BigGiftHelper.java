package fd;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Local big-gift animations: files/gift/<giftId>.webp (animated drawee, for the special gifts)
 * and files/gift/<giftId>.svga. refresh scans the folder; lookups read the last scan.
 */
public class BigGiftHelper {
    /** Castle (two-phase with avatar photos), noble entries and the guard gift. */
    private static final int[] SPECIAL = {46, 48, 50, 84};
    private static final Map<String, File> FILES = new HashMap<>();

    public static synchronized void refresh(Context context) {
        FILES.clear();
        File[] files = new File(context.getFilesDir(), "gift").listFiles();
        if (files == null) return;
        for (File f : files) FILES.put(f.getName(), f);
    }

    public static boolean isSpecialGift(int giftId) {
        for (int id : SPECIAL) {
            if (id == giftId) return true;
        }
        return false;
    }

    /** The castle replays once more from the queue after its first run. */
    public static boolean isQueuedGift(int giftId) {
        return giftId == 46;
    }

    /** Play time of a special gift's animation in ms. */
    public static int getDuration(int giftId) {
        switch (giftId) {
            case 46: return 12000;
            case 48:
            case 50: return 6000;
            default: return 5000;
        }
    }

    private static synchronized File find(String name, Context context) {
        if (FILES.isEmpty()) refresh(context);
        File f = FILES.get(name);
        return f != null && f.isFile() ? f : null;
    }

    public static Uri getUri(int giftId, Context context) {
        File f = find(giftId + ".webp", context);
        return f == null ? null : Uri.fromFile(f);
    }

    public static String getSvgaPath(int giftId, Context context) {
        File f = find(giftId + ".svga", context);
        return f == null ? null : f.getAbsolutePath();
    }
}
