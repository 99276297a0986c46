/*
 * A bottom-sheet dialog that lists the cached IM gifts as text items and hands the chosen gift and
 * amount to the listener. Backpack counts are copied from GiftCache at construction and then kept
 * in a local map that updateBackpack edits. refresh redraws the coin text, the top face and the
 * whole list from the fields, and runs after each change. Setters may be called before onCreate:
 * refresh does nothing until the views are bound, and onCreate draws once at its end.
 */
package com.netease.nim.uikit.popuwindow;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gift sheet of calls and moments: the gifts (backpack gifts with their counts first), the user's coins, the
 * receiver's face on top, the amount to send and a send button; in calls also a video-call button.
 */
public class GiftDialog extends Dialog {
    public interface GiftItemClickListener {
        void sendAVChatVideo();

        void sendGift(String giftId, String giftName, int giftNum, int giftPrice, String picUrl, boolean isBag);
    }

    private final boolean fromDynamic;
    /**
     * Held counts are keyed by the gift id string, and updateBackpack turns its int id into a
     * string with String.valueOf so the keys match.
     */
    private final Map<String, Integer> backpack = new HashMap<>();
    private GiftItemClickListener listener;
    private LinearLayout giftList;
    private TextView coinText;
    private TextView countText;
    private ImageView topFace;
    private IMGiftBean.IMGift selected;
    private int count = 1;
    /**
     * -1 means not known: refresh shows nothing until coin is set, and shows "coin / gold" once
     * gold is set.
     */
    private int coin = -1;
    private int gold = -1;
    private String topUid;
    private String topFaceUrl;

    public GiftDialog(Activity activity, boolean fromDynamic) {
        super(activity);
        this.fromDynamic = fromDynamic;
        for (IMGiftBean b : GiftCache.getInstance().getBackpackList()) {
            if (b.getGift() != null) {
                backpack.put(b.getGift().getGiftid(), b.getNum());
            }
        }
    }

    public void setListener(GiftItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_dialog_gift);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        giftList = findViewById(R.id.gift_dialog_list);
        coinText = findViewById(R.id.gift_dialog_coin);
        countText = findViewById(R.id.gift_dialog_count);
        topFace = findViewById(R.id.gift_dialog_top_face);
        View video = findViewById(R.id.gift_dialog_video);
        video.setVisibility(fromDynamic ? View.GONE : View.VISIBLE);
        video.setOnClickListener(v -> {
            if (listener != null) {
                listener.sendAVChatVideo();
            }
        });
        countText.setOnClickListener(v -> {
            // Each tap steps the amount 1, 10, 20, 40, 80, 99, then back to 1: doubling is capped
            // at 99, and 99 or more wraps to 1.
            count = count >= 99 ? 1 : (count == 1 ? 10 : count * 2 > 99 ? 99 : count * 2);
            countText.setText("x" + count);
        });
        findViewById(R.id.gift_dialog_send).setOnClickListener(v -> send());
        refresh();
    }

    private void send() {
        if (selected == null || listener == null) {
            return;
        }
        Integer held = backpack.get(selected.getGiftid());
        // A gift goes from the backpack only when the held count covers the chosen amount; with 5
        // held and x10 chosen, it is sent as a paid gift.
        boolean fromBag = held != null && held >= count;
        listener.sendGift(selected.getGiftid(), selected.getName(), count, selected.getPrice(), selected.getGiftUrl(), fromBag);
    }

    private void refresh() {
        if (giftList == null) {
            return;
        }
        // For example, coin 30 with gold 5 shows "30 / 5", coin 30 alone shows "30", and neither
        // set shows nothing.
        coinText.setText(gold >= 0 ? coin + " / " + gold : coin >= 0 ? String.valueOf(coin) : "");
        countText.setText("x" + count);
        if (!TextUtils.isEmpty(topFaceUrl)) {
            topFace.setVisibility(View.VISIBLE);
            Glide.with(topFace).load(topFaceUrl).into(topFace);
        } else {
            // With no face URL, the face view stays visible whenever a uid was set, but keeps
            // whatever image it already had.
            topFace.setVisibility(topUid == null ? View.GONE : View.VISIBLE);
        }
        giftList.removeAllViews();
        List<IMGiftBean.IMGift> gifts = new ArrayList<>();
        List<IMGiftBean.IMGift> all = GiftCache.getInstance().getGiftList();
        if (all != null) {
            for (IMGiftBean.IMGift g : all) {
                Integer held = backpack.get(g.getGiftid());
                if (held != null && held > 0) {
                    // Held gifts are put at the front one by one, so they come first in reverse
                    // cache order; the rest keep their cache order.
                    gifts.add(0, g);
                } else {
                    gifts.add(g);
                }
            }
        }
        for (final IMGiftBean.IMGift gift : gifts) {
            Integer held = backpack.get(gift.getGiftid());
            TextView item = new TextView(getContext());
            // A held gift shows its count, and any other gift shows its price.
            item.setText(held != null && held > 0 ? gift.getName() + " x" + held : gift.getName() + " " + gift.getPrice());
            item.setPadding(24, 16, 24, 16);
            // Selection is matched by gift id, because each refresh builds new item views from
            // freshly converted gift objects.
            item.setSelected(selected != null && gift.getGiftid() != null && gift.getGiftid().equals(selected.getGiftid()));
            item.setBackgroundResource(R.drawable.gift_dialog_item_bg);
            item.setOnClickListener(v -> {
                // Choosing a gift redraws the whole sheet so that the selected state moves to the
                // new item.
                selected = gift;
                refresh();
            });
            giftList.addView(item);
        }
    }

    /** Shows the receiver (a moment's author) at the top. */
    public void showTop(String uid, String appface) {
        topUid = uid;
        topFaceUrl = appface;
        refresh();
    }

    public void updateCoin(int coin) {
        this.coin = coin;
        refresh();
    }

    public void updateCoin(int coin, int gold) {
        this.coin = coin;
        this.gold = gold;
        refresh();
    }

    /** The backpack now holds {@code num} of gift {@code giftId}. */
    public void updateBackpack(int giftId, int num) {
        backpack.put(String.valueOf(giftId), num);
        refresh();
    }
}
