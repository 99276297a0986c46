package gf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Puts the unread count on the launcher icon. Launchers that listen for the common badge broadcast
 * show it; the count is also kept for readers of getBadgeCount.
 */
public final class BadgeUpdater {
	private static int badgeCount;

	private BadgeUpdater() {
	}

	public static void setBadgeCount(Context context, int count) {
		badgeCount = Math.max(0, count);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launch == null ? null : launch.getComponent();
		if (component == null) {
			return;
		}
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", badgeCount);
		badge.putExtra("badge_count_package_name", context.getPackageName());
		badge.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(badge);
	}

	public static int getBadgeCount() {
		return badgeCount;
	}
}
