package io.agora.vlive.utils;

import com.qy.vicq.R;

/** Placeholder profile icons for rooms and users without an avatar. */
public class UserUtil {
    private static final int[] ICONS = {
            R.drawable.live_profile_icon_1, R.drawable.live_profile_icon_2, R.drawable.live_profile_icon_3,
            R.drawable.live_profile_icon_4, R.drawable.live_profile_icon_5, R.drawable.live_profile_icon_6,
    };

    /** The same id always gets the same icon. */
    public static int getUserProfileIcon(String id) {
        int h = id == null ? 0 : id.hashCode();
        return ICONS[Math.floorMod(h, ICONS.length)];
    }
}
