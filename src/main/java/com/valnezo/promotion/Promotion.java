/*
 * Models a promotion whose payload depends on promotion_type. For page, app, popup or video,
 * exactly one matching payload field is filled and the rest stay null, and any other type leaves
 * all four null. The three private parsers adapt the payload constructors to JsonConstructor so
 * that JsonReader.getObject can build them. toJson writes the type and each payload back under the
 * keys the constructor reads.
 */
package com.valnezo.promotion;

import android.text.TextUtils;

import com.valnezo.sdk.config.json.JsonConstructor;
import com.valnezo.sdk.model.JsonModel;
import com.valnezo.sdk.util.JsonReader;
import com.valnezo.sdk.util.JsonWriter;

import java.io.Serializable;

import org.json.JSONObject;

public class Promotion implements JsonModel, Serializable {

    public final String type;
    public final String pageUrl;
    public final AppInfo appInfo;
    public final PopupInfo popupInfo;
    public final VideoInfo videoInfo;

    @Override
    public JSONObject toJson() {
        JsonWriter jw = new JsonWriter();

        // JSONObject.put declares JSONException, so a failure prints its trace and returns the
        // object with whatever was written before it.
        try {
            jw.put("promotion_type", type);
            // The page URL is nested under promotion_page_info, matching the path the constructor
            // reads with getNestedString.
            if (pageUrl!=null) {
                JSONObject j = new JSONObject();
                j.put("promotion_url", pageUrl);
                jw.json.put("promotion_page_info", j);
            }

            jw.put("promotion_app_info", appInfo);
            jw.put("promotion_popup_info", popupInfo);
            jw.put("promotion_video_info", videoInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jw.json;
    }

    /**
     * Returns null when the key is absent or the AppInfo constructor throws, so a bad payload
     * leaves appInfo null instead of failing the whole Promotion.
     */
    private static class AppInfoParser implements JsonConstructor {
        public AppInfo parseAppInfo(JSONObject json, String name) {
            if (json.has(name)) {
                try {
                    return new AppInfo(json.getJSONObject(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public Object constructFromObject(JSONObject json, String name) {
            return parseAppInfo(json, name);
        }
    }

    /**
     * Same pattern as AppInfoParser: it returns null for an absent key or a failing PopupInfo
     * constructor.
     */
    private static class PopupInfoParser implements JsonConstructor {
        public PopupInfo parsePopupInfo(JSONObject json, String name) {
            if (json.has(name)) {
                try {
                    return new PopupInfo(json.getJSONObject(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public Object constructFromObject(JSONObject json, String name) {
            return parsePopupInfo(json, name);
        }
    }

    /**
     * Same pattern, for VideoInfo.
     */
    private static class VideoInfoParser implements JsonConstructor {
        public VideoInfo parseVideoInfo(JSONObject json, String name) {
            if (json.has(name)) {
                try {
                    return new VideoInfo(json.getJSONObject(name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public Object constructFromObject(JSONObject json, String name) {
            return parseVideoInfo(json, name);
        }
    }

    public Promotion(JSONObject json) {
        JsonReader jr = new JsonReader(json);

        this.type = jr.getString("promotion_type");

        // TextUtils.equals tolerates a null type, which then falls through to the final branch
        // with all payloads null.
        if (TextUtils.equals(this.type, "page")) {
            this.pageUrl = jr.getNestedString(new String[] {"promotion_page_info", "promotion_url"});
            this.appInfo = null;
            this.popupInfo = null;
            this.videoInfo = null;
        } else if (TextUtils.equals(this.type, "app")) {
            this.pageUrl = null;
            // Each branch calls getObject with a new parser instance, and that parser yields null
            // on failure.
            this.appInfo = jr.getObject("promotion_app_info", new AppInfoParser());
            this.popupInfo = null;
            this.videoInfo = null;
        } else if (TextUtils.equals(this.type, "popup")) {
            this.pageUrl = null;
            this.appInfo = null;
            this.popupInfo = jr.getObject("promotion_popup_info", new PopupInfoParser());
            this.videoInfo = null;
        } else if (TextUtils.equals(this.type, "video")) {
            this.pageUrl = null;
            this.appInfo = null;
            this.popupInfo = null;
            this.videoInfo = jr.getObject("promotion_video_info", new VideoInfoParser());
        } else {
            this.pageUrl = null;
            this.appInfo = null;
            this.popupInfo = null;
            this.videoInfo = null;
        }
    }
}
