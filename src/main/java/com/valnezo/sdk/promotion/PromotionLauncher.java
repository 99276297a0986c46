/*
 * Logs a launch event, then starts the screen or app that matches promotion.type. Page opens
 * DTWebViewActivity with the URL; app hands a deep link or download URL to IntentUtils.openApp;
 * popup and video open ImageDetail with the media's URL and size. Each started screen or app call
 * gets the guid and root id, so later events are reported under the same promotion.
 */
package com.valnezo.sdk.promotion;

import android.app.Activity;
import android.content.Intent;

import com.valnezo.promotion.Promotion;
import com.valnezo.promotion.PromotionImage;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.util.IntentUtils;

/** Opens what a promotion points at: a web page, an app, a popup image or a video. */
public final class PromotionLauncher {
    private PromotionLauncher() {
    }

    public static void launch(Activity activity, Promotion promotion, PromotionImage image, String entrance,
                              String guid, String rootId) {
        // Nothing is logged or opened without an activity, a promotion and its type.
        if (activity == null || promotion == null || promotion.type == null) {
            return;
        }
        // The launch event is logged before the switch, so it is recorded even when the type is
        // unknown or its content is missing and nothing opens.
        SdkCore.trackPromotionEvent(guid, "launch", promotion.type, entrance, rootId);
        switch (promotion.type) {
            case "page": {
                Intent intent = new Intent(activity, DTWebViewActivity.class);
                intent.putExtra("url", promotion.pageUrl);
                intent.putExtra("promotion_guid", guid);
                intent.putExtra("promotion_root_id", rootId);
                activity.startActivity(intent);
                break;
            }
            case "app":
                if (promotion.appInfo != null) {
                    // The deep link wins over the download URL; if both are null, nothing opens.
                    String link = promotion.appInfo.deepLink != null ? promotion.appInfo.deepLink : promotion.appInfo.downloadUrl;
                    if (link != null) {
                        IntentUtils.openApp(activity, link, guid, rootId);
                    }
                }
                break;
            case "popup": {
                // The promotion's popup info is preferred; the caller's image is the fallback when
                // there is no popup info.
                if (promotion.popupInfo != null || image != null) {
                    Intent intent = new Intent(activity, ImageDetail.class);
                    intent.putExtra("gif_url", promotion.popupInfo != null ? promotion.popupInfo.imageUrl : image.url);
                    intent.putExtra("gif_width", promotion.popupInfo != null ? promotion.popupInfo.width : image.width);
                    intent.putExtra("gif_height", promotion.popupInfo != null ? promotion.popupInfo.height : image.height);
                    intent.putExtra("promotion_guid", guid);
                    intent.putExtra("promotion_root_id", rootId);
                    activity.startActivity(intent);
                }
                break;
            }
            case "video": {
                if (promotion.videoInfo != null) {
                    Intent intent = new Intent(activity, ImageDetail.class);
                    intent.putExtra("video_url", promotion.videoInfo.url);
                    intent.putExtra("video_title", promotion.videoInfo.title);
                    intent.putExtra("video_width", promotion.videoInfo.width);
                    intent.putExtra("video_height", promotion.videoInfo.height);
                    intent.putExtra("promotion_guid", guid);
                    intent.putExtra("promotion_root_id", rootId);
                    // Only the video case passes the promotion itself as an extra, which requires
                    // Promotion to be Parcelable or Serializable.
                    intent.putExtra("promotion_open", promotion);
                    activity.startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }
}
