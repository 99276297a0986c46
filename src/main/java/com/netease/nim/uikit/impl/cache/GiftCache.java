/*
 * A single shared store that keeps the gift lists as raw Gson objects, plus the backpack.
 * setGiftList replaces the IM, sweet and lucky lists and rebuilds one merged list from all six
 * inputs. Readers turn JSON into beans on each call, and id lookups scan the merged or lucky list
 * in order. Every public method synchronizes on the instance, so a reader never sees a
 * half-replaced set of lists.
 */
package com.netease.nim.uikit.impl.cache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanlarex.qy.bean.GiftModel;
import com.netease.nim.uikit.bean.IMGiftBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gift lists fetched at start (/social/gift/giftlistV2) and the user's backpack (/u/bag/get), kept for the gift
 * panels and the gift animations.
 */
public class GiftCache {
    private static final GiftCache INSTANCE = new GiftCache();
    private final Gson gson = new Gson();

    private List<JsonObject> imGifts;
    private List<JsonObject> allGifts = new ArrayList<>();
    private List<JsonObject> luckyGifts = new ArrayList<>();
    private List<JsonObject> sweetGifts;
    private List<IMGiftBean> backpack = new ArrayList<>();

    public static GiftCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setGiftList(List<JsonObject> im, List<JsonObject> off, List<JsonObject> sweet,
                                         List<JsonObject> lucky, List<JsonObject> im1v1, List<JsonObject> party) {
        imGifts = im;
        sweetGifts = sweet;
        // A null lucky list becomes empty so that isLuckyGift can scan it without a check, while
        // the IM and sweet lists stay null to mean not fetched.
        luckyGifts = lucky == null ? new ArrayList<>() : lucky;
        List<JsonObject> all = new ArrayList<>();
        // The merged order is im, off, sweet, lucky, im1v1, party, so getGift returns the first
        // match in that order when an id repeats across lists.
        for (List<JsonObject> l : java.util.Arrays.asList(im, off, sweet, lucky, im1v1, party)) {
            if (l != null) {
                all.addAll(l);
            }
        }
        allGifts = all;
    }

    /** The IM gift list (null before the list has been fetched). */
    public synchronized List<IMGiftBean.IMGift> getGiftList() {
        return imGifts == null ? null : convert(imGifts, IMGiftBean.IMGift.class);
    }

    public synchronized List<IMGiftBean.IMGift> getSweetGiftList() {
        return sweetGifts == null ? null : convert(sweetGifts, IMGiftBean.IMGift.class);
    }

    /**
     * Builds new beans on every call, so a caller can change the result without touching the
     * cached JSON.
     */
    private <T> List<T> convert(List<JsonObject> list, Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(gson.fromJson(o, cls));
        }
        return out;
    }

    private static int idOf(JsonObject o) {
        // Uses "giftid" when that key is present and "id" otherwise. A missing, JSON-null or
        // non-numeric value gives -1, while " 12 " gives 12 after the trim.
        JsonElement e = o.has("giftid") ? o.get("giftid") : o.get("id");
        try {
            return e == null || e.isJsonNull() ? -1 : Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /** The gift with this id from any list, or null when it is not known. */
    public synchronized GiftModel getGift(int giftId) {
        for (JsonObject o : allGifts) {
            if (idOf(o) == giftId) {
                return gson.fromJson(o, GiftModel.class);
            }
        }
        return null;
    }

    public synchronized boolean isLuckyGift(int giftId) {
        for (JsonObject o : luckyGifts) {
            if (idOf(o) == giftId) {
                return true;
            }
        }
        return false;
    }

    public synchronized void setBackpackList(List<IMGiftBean> list) {
        backpack = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized List<IMGiftBean> getBackpackList() {
        // A read-only view of the list held now; setBackpackList swaps the field, so an older view
        // keeps the older contents.
        return Collections.unmodifiableList(backpack);
    }
}
