/*
 * Maps store API sticker records to Emoji beans field by field, either singly or for a whole list.
 */
package com.ixdetec.bqmmsdk.util;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.valnezo.store.network.model.EmojiData;

import java.util.ArrayList;
import java.util.List;

/** Store API stickers to the SDK's Emoji beans. */
public final class EmojiConverter {
    private EmojiConverter() {
    }

    public static Emoji convert(EmojiData data) {
        Emoji e = new Emoji();
        e.setGuid(data.guid);
        e.setEmoCode(data.code);
        e.setEmoText(data.text);
        e.setMainImage(data.main);
        e.setThumbail(data.thumb);
        e.setPackageId(data.packageId);
        e.setGif(data.animated);
        return e;
    }

    public static List<Emoji> convert(List<EmojiData> list) {
        List<Emoji> result = new ArrayList<>();
        // A null list yields an empty list rather than null, and the result keeps the input order.
        if (list != null) {
            for (EmojiData d : list) {
                result.add(convert(d));
            }
        }
        return result;
    }
}
