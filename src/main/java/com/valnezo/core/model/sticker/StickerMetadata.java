package com.valnezo.core.model.sticker;

import com.valnezo.a.c.request.ResponseParser;
import com.valnezo.sdk.core.cache.Cacheable;
import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.sdk.core.parser.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The promotion known for one sticker code (model, null when none), cached on disk. */
public class StickerMetadata extends Cacheable {
    public static final Serializer<StickerMetadata> TYPE = (in, size) -> {
        try {
            JSONObject json = new JSONObject(ResponseParser.readString(in));
            JSONObject model = json.optJSONObject("model");
            return new StickerMetadata(json.optLong("cached_at", 0L), model != null ? new EmojiPackage2(model) : null);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    };

    public final long cachedAt;
    public final EmojiPackage2 model;

    public StickerMetadata(long cachedAt, EmojiPackage2 model) {
        this.cachedAt = cachedAt;
        this.model = model;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("cached_at", cachedAt);
            if (model != null) {
                json.put("model", model.toJson());
            }
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
