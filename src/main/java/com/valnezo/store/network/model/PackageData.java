/*
 * Reads a package, its nested author object and its stickers from JSON, then builds an
 * EmojiPackage for the SDK with toPackage. PARSER returns null when no object sits under the given
 * name. Field strings go through EmojiData.str, so missing values stay null.
 */
package com.valnezo.store.network.model;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.util.EmojiConverter;
import com.valnezo.sdk.config.json.JsonConstructor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A sticker package as the store API sends it, with its author and stickers. */
public class PackageData {
    public static final JsonConstructor<PackageData> PARSER = (json, name) -> {
        JSONObject o = json.optJSONObject(name);
        return o != null ? new PackageData(o) : null;
    };

    public final String guid;
    public final String name;
    public final String cover;
    public final String intro;
    public final String authorGuid;
    public final String authorName;
    public final String authorIcon;
    public final String authorDescription;
    private final List<EmojiData> emojis = new ArrayList<>();

    public PackageData(JSONObject json) {
        guid = EmojiData.str(json, "guid");
        name = EmojiData.str(json, "name");
        cover = EmojiData.str(json, "cover");
        intro = EmojiData.str(json, "intro");
        JSONObject author = json.optJSONObject("author");
        // Without an author object an empty one is read, so all four author fields are null.
        JSONObject a = author != null ? author : new JSONObject();
        authorGuid = EmojiData.str(a, "guid");
        authorName = EmojiData.str(a, "name");
        authorIcon = EmojiData.str(a, "icon");
        authorDescription = EmojiData.str(a, "description");
        JSONArray list = json.optJSONArray("emojis");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Non-object entries are skipped, so the list can be shorter than the JSON array.
            JSONObject e = list.optJSONObject(i);
            if (e != null) {
                emojis.add(new EmojiData(e));
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made through it alter what toPackage converts.
     */
    public List<EmojiData> getEmojis() {
        return emojis;
    }

    /**
     * Each call builds a new EmojiPackage, with its stickers converted by EmojiConverter.
     */
    public EmojiPackage toPackage() {
        EmojiPackage p = new EmojiPackage(guid, name);
        p.setCover(cover);
        p.setIntro(intro);
        p.setAuthorGUID(authorGuid);
        p.setAuthorName(authorName);
        p.setAuthorIcon(authorIcon);
        p.setAuthorDescription(authorDescription);
        p.setEmojis(EmojiConverter.convert(emojis));
        return p;
    }
}
