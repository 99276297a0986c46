package com.valnezo.core.model.promotion;

import com.valnezo.a.c.request.ResponseParser;
import com.valnezo.sdk.core.cache.Cacheable;
import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.sdk.core.parser.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The promotion answer for one (type, code), cached on disk. type 0 = none, 1 = emoji package
 * promotion (emojiPackage), 3 = other promotion.
 */
public class CachedPromotion extends Cacheable {
    public static final Serializer<CachedPromotion> TYPE = (in, size) -> {
        try {
            return new CachedPromotion(new JSONObject(ResponseParser.readString(in)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    };

    public int type;
    public long cachedAt;
    public EmojiPackage2 emojiPackage;

    public CachedPromotion() {
        cachedAt = System.currentTimeMillis();
    }

    public CachedPromotion(JSONObject json) {
        type = json.optInt("type", 0);
        cachedAt = json.optLong("cached_at", System.currentTimeMillis());
        JSONObject pkg = json.optJSONObject("promotion_info");
        emojiPackage = pkg != null ? new EmojiPackage2(pkg) : null;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("cached_at", cachedAt);
            if (emojiPackage != null) {
                json.put("promotion_info", emojiPackage.toJson());
            }
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
