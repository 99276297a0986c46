package com.valnezo.store.visible.messaging;

/** The host app sends what the user picked on the store keyboard. */
public interface DTStoreSendMessageListener {
    /** code: the sticker code, encoded for the message (SessionCodec); text: its name. */
    void onSendSticker(String code, String text);

    void onSendGif(String url, int width, int height);
}
