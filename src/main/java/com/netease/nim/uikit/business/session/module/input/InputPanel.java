/*
 * Builds the chat's input area from the views found in the given layout and turns each control
 * into a message handed to ModuleProxy.sendMessage or ModuleProxy.sendGiftMessage. Clicks on the
 * send, sticker and voice buttons all come through the single onClick, which tells them apart by
 * view identity. Text is sent as it is typed, sticker-store picks come back through the
 * stickerSender listener, and voice is recorded into a cache file between two taps. The gift row
 * and the action bar are torn down and rebuilt from the fields each time gifts, backpack counts or
 * actions change, and onActivityResult routes results back to the action that owns the request
 * code.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlarex.qy.bqmm.BQMMContent;
import com.lanlarex.qy.msg.session.extension.BQMMValneZoAttachment;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.valnezo.store.StoreFacade;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.valnezo.store.widget.DTStoreSendButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The input area of a chat: the text box and send button, the voice button (tap to record, tap again to send), the
 * gift row (sweet gifts once the peer is a close friend, backpack gifts with their counts), the "more" actions and the
 * sticker keyboard (its picks are sent as sticker or GIF messages).
 */
public class InputPanel implements View.OnClickListener {
    private final Container container;
    private final View view;
    private final ModuleProxy proxy;
    private final List<BaseAction> actions = new ArrayList<>();
    private final EditText messageEditText;
    private final View sendButton;
    private final View audioButton;
    private final LinearLayout giftBar;
    private final LinearLayout actionBar;
    private final View stickerButton;
    private final DTStoreKeyboard stickerKeyboard;
    /**
     * Gift id as text to the count held; filled from GiftCache's backpack list at construction,
     * then kept current by updateBackpack.
     */
    private final Map<String, Integer> backpack = new HashMap<>();
    private SessionCustomization customization;
    /**
     * Starts at 0, so the sweet gifts stay hidden until updateSweetGifts passes 1 or more.
     */
    private int sweetLevel;
    /**
     * Non-null exactly while a recording runs; isRecording reads this, so every path that ends a
     * recording must go through releaseRecorder.
     */
    private MediaRecorder recorder;
    private File audioFile;
    private long recordStart;

    public InputPanel(Container container, View view, List<BaseAction> actions, ModuleProxy proxy) {
        this.container = container;
        this.view = view;
        this.proxy = proxy;
        messageEditText = view.findViewById(R.id.editTextMessage);
        sendButton = view.findViewById(R.id.buttonSendMessage);
        audioButton = view.findViewById(R.id.buttonAudioMessage);
        giftBar = view.findViewById(R.id.input_gift_bar);
        actionBar = view.findViewById(R.id.input_action_bar);
        stickerButton = view.findViewById(R.id.buttonStickerKeyboard);
        stickerKeyboard = view.findViewById(R.id.input_sticker_keyboard);
        // The store's send button takes its listener through addOnClickListener, any other view
        // through setOnClickListener; a missing button leaves text sending unwired.
        if (sendButton instanceof DTStoreSendButton) {
            ((DTStoreSendButton) sendButton).addOnClickListener(this);
        } else if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }
        // The listener is set only when both views exist, because toggleStickerKeyboard reads
        // stickerKeyboard without a null check.
        if (stickerButton != null && stickerKeyboard != null) {
            stickerButton.setOnClickListener(this);
        }
        // A store edit view gets the sticker listener and is bound to the store, so picks made
        // inside the text box also arrive at stickerSender.
        if (messageEditText instanceof DTStoreEditView) {
            StoreFacade.setSendMessageListener(stickerSender);
            StoreFacade.bindEditView((DTStoreEditView) messageEditText);
        }
        if (audioButton != null) {
            audioButton.setOnClickListener(this);
        }
        for (IMGiftBean b : GiftCache.getInstance().getBackpackList()) {
            if (b.getGift() != null) {
                // Keyed by the id string so that refreshGiftBar can look up getGiftid() directly;
                // entries whose gift is null are skipped.
                backpack.put(b.getGift().getGiftid(), b.getNum());
            }
        }
        setActions(actions);
        refreshGiftBar();
    }

    private void setActions(List<BaseAction> list) {
        actions.clear();
        if (list != null) {
            actions.addAll(list);
        }
        if (actionBar == null) {
            return;
        }
        actionBar.removeAllViews();
        // Each action receives the container and its position in the list as its index, so the
        // order of the list decides the indexes.
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            action.setContainer(container);
            action.setIndex(i);
            TextView item = new TextView(view.getContext());
            item.setText(action.getTitleId());
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(v -> action.onClick());
            actionBar.addView(item);
        }
        // With no actions the bar is hidden; with actionBar null the list is still stored, so
        // onActivityResult keeps working.
        actionBar.setVisibility(actions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
        if (customization != null && customization.actions != null) {
            // Customization actions are appended after those already held and the whole list is
            // rebuilt, so all of them are renumbered from 0.
            List<BaseAction> all = new ArrayList<>(actions);
            all.addAll(customization.actions);
            setActions(all);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            onTextMessageSendButtonPressed();
        } else if (v == stickerButton) {
            toggleStickerKeyboard();
        } else if (v == audioButton) {
            if (isRecording()) {
                stopRecordAndSend();
            } else {
                startRecord();
            }
        }
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText == null ? null : messageEditText.getText().toString();
        // Text that is empty or only blanks is dropped; otherwise the text goes out unchanged,
        // blanks included, and the box is not cleared here.
        if (TextUtils.isEmpty(StringUtil.removeBlanks(text))) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        proxy.sendMessage(message, null);
    }

    /** Shows the sticker keyboard (bound to the store on first show) in place of the soft keyboard, or hides it. */
    private void toggleStickerKeyboard() {
        if (stickerKeyboard.getVisibility() == View.VISIBLE) {
            stickerKeyboard.setVisibility(View.GONE);
            return;
        }
        // The soft keyboard is hidden first so that the two keyboards are never shown at once.
        hideInputKeyBord();
        StoreFacade.setSendMessageListener(stickerSender);
        // Binding happens only on the first show; later toggles just change visibility.
        if (!stickerKeyboard.isBound()) {
            StoreFacade.bindKeyboard(stickerKeyboard);
        }
        stickerKeyboard.setVisibility(View.VISIBLE);
    }

    private final DTStoreSendMessageListener stickerSender = new DTStoreSendMessageListener() {
        @Override
        public void onSendSticker(String code, String text) {
            // Sticker picks are wrapped with 1 and a code; the GIF path below uses 2, the URL and
            // its size.
            sendSticker(new BQMMContent(1, code), text);
        }

        @Override
        public void onSendGif(String url, int width, int height) {
            BQMMContent content = new BQMMContent(2, url);
            content.setWidth(width);
            content.setHeight(height);
            sendSticker(content, null);
        }
    };

    private void sendSticker(BQMMContent content, String text) {
        BQMMValneZoAttachment attachment = new BQMMValneZoAttachment();
        attachment.setBQMMContent(content);
        String shown = view.getContext().getString(R.string.nim_stickers);
        // The message text is the picked text, or the nim_stickers string when there is none, so
        // the message always carries some display text.
        proxy.sendMessage(MessageBuilder.createCustomMessage(container.account, container.sessionType,
                TextUtils.isEmpty(text) ? shown : text, attachment, null), null);
    }

    private void startRecord() {
        try {
            // Each recording gets a new .aac temp file in the cache directory, and recorder.start
            // is called only after prepare.
            audioFile = File.createTempFile("voice", ".aac", view.getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            audioButton.setSelected(true);
        } catch (IOException | RuntimeException e) {
            // If any step fails the recorder is released and set to null, so the next tap starts a
            // fresh attempt rather than stopping.
            releaseRecorder();
        }
    }

    private void stopRecordAndSend() {
        // Measured before stop is called; for example, taps 1500 ms apart give duration 1500 and
        // the message is sent.
        long duration = SystemClock.elapsedRealtime() - recordStart;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A failing stop means nothing usable was recorded, so duration becomes 0 and the
            // check below drops the message.
            duration = 0;
        }
        // Released before sending, so isRecording is already false while sendMessage runs.
        releaseRecorder();
        // Recordings under 1000 ms are not sent: 999 ms is dropped, 1000 ms is sent.
        if (duration >= 1000 && audioFile != null && audioFile.exists()) {
            IMMessage message = MessageBuilder.createAudioMessage(container.account, container.sessionType, audioFile, duration);
            // The file is passed both inside the audio message and as musicFile, as
            // ModuleProxy.sendMessage takes it.
            proxy.sendMessage(message, audioFile);
        }
    }

    /**
     * Also clears the selected state that startRecord sets on the voice button.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (audioButton != null) {
            audioButton.setSelected(false);
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void clearInputText() {
        if (messageEditText != null) {
            messageEditText.setText("");
        }
    }

    public void switchToTextLayout(boolean needShowInput) {
        if (messageEditText == null) {
            return;
        }
        messageEditText.setVisibility(View.VISIBLE);
        if (needShowInput) {
            messageEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(messageEditText, 0);
            }
        }
    }

    public void hideInputKeyBord() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && messageEditText != null) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        }
    }

    /** Closes the soft and sticker keyboards; true when something was open. */
    public boolean collapse(boolean immediately) {
        // Only the sticker keyboard sets this flag; hiding the soft keyboard or stopping a
        // recording does not change the return value.
        boolean open = false;
        if (stickerKeyboard != null && stickerKeyboard.getVisibility() == View.VISIBLE) {
            stickerKeyboard.setVisibility(View.GONE);
            open = true;
        }
        hideInputKeyBord();
        // A running recording is stopped and released without being sent, unlike the second tap on
        // the voice button.
        if (isRecording()) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // nothing recorded yet
            }
            releaseRecorder();
        }
        return open;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseAction action : actions) {
            if (action.ownsRequestCode(requestCode)) {
                // Only the low 8 bits of the code reach the action; for example, 0x1203 & 0xff
                // gives 3. The first action that claims the code wins and the loop stops there.
                action.onActivityResult(requestCode & 0xff, resultCode, data);
                return;
            }
        }
    }

    /** The sweetness level with the peer: from level 1 on the sweet gifts join the gift row. */
    public void updateSweetGifts(int level) {
        sweetLevel = level;
        refreshGiftBar();
    }

    /** The backpack now holds {@code num} of gift {@code giftId}. */
    public void updateBackpack(int giftId, int num) {
        backpack.put(String.valueOf(giftId), num);
        refreshGiftBar();
    }

    private void refreshGiftBar() {
        if (giftBar == null) {
            return;
        }
        giftBar.removeAllViews();
        // The row is rebuilt from scratch each call: the regular gift list comes first, then the
        // sweet gifts when the level allows.
        List<IMGiftBean.IMGift> gifts = new ArrayList<>();
        List<IMGiftBean.IMGift> im = GiftCache.getInstance().getGiftList();
        if (im != null) {
            gifts.addAll(im);
        }
        List<IMGiftBean.IMGift> sweet = GiftCache.getInstance().getSweetGiftList();
        if (sweetLevel >= 1 && sweet != null) {
            gifts.addAll(sweet);
        }
        for (final IMGiftBean.IMGift gift : gifts) {
            Integer held = backpack.get(gift.getGiftid());
            // A gift counts as coming from the bag only when the count held is above 0; a stored 0
            // falls back to the priced chip.
            final boolean fromBag = held != null && held > 0;
            TextView chip = new TextView(view.getContext());
            // For example, with 3 held the chip reads name and "x3"; with none held it shows the
            // name and the price.
            chip.setText(fromBag ? gift.getName() + " x" + held : gift.getName() + " " + gift.getPrice());
            chip.setPadding(20, 10, 20, 10);
            // A bag gift is sent with coin 0 and isBagGift true, any other gift with its price;
            // the count sent is always 1.
            chip.setOnClickListener(v -> proxy.sendGiftMessage(gift.getGiftid(), 1, fromBag ? 0 : gift.getPrice(), gift.getName(), fromBag));
            giftBar.addView(chip);
        }
        giftBar.setVisibility(gifts.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
