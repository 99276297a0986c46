package com.valnezo.ads.model;

import org.json.JSONObject;

/** An ad answered by an ad slot: picture, link and the raw answer. */
public class AdRequest {
    public final String slotId;
    public final String imageUrl;
    public final String clickUrl;
    public final String title;
    public final String raw;

    public AdRequest(String slotId, String body) throws org.json.JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject data = json.optJSONObject("data");
        JSONObject ad = data != null ? data : json;
        this.slotId = slotId;
        this.imageUrl = ad.isNull("image_url") ? null : ad.optString("image_url", null);
        this.clickUrl = ad.isNull("click_url") ? null : ad.optString("click_url", null);
        this.title = ad.isNull("title") ? null : ad.optString("title", null);
        this.raw = body;
    }

    public boolean isValid() {
        return imageUrl != null;
    }
}
