/*
 * Exposes the store SDK as a set of static entry points, each forwarding its arguments to
 * StoreManager or, for GIF keyboard settings, to GifKeyboardManager. Collection add, remove and
 * existence checks take an EmojiType and an emoji id and report back through the listener or
 * callback they are given. Keyboard and edit-view binding, message sending, reset and shutdown are
 * handed to StoreManager unchanged. The facade itself holds no state.
 */
package com.valnezo.store;

import android.content.Context;

import com.valnezo.sdk.GifKeyboardManager;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.store.manager.CollectionManager.EmojiType;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.config.DTStoreDefaultCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

public class StoreFacade {
	public static void initialize(Context context, String appId, String appSecret) {
		// Calls getApplicationContext() so StoreManager receives the application-wide context,
		// whatever kind of context the caller passes in.
		StoreManager.initialize(context.getApplicationContext(), appId, appSecret);
	}

	public static void shutdown() {
		StoreManager.shutdown();
	}
	
	public static void setGifKeyboardConfig(DTGifKeyboardConfigProvider configProvider) {
		GifKeyboardManager.setConfig(configProvider);
	}

	public static void removeFromCollection(final EmojiType emojiType, final String emojiId, final DTOutcomeListener listener) {
		StoreManager.removeFromCollection(emojiType, emojiId, listener);
	}

	public static void setConfigProvider(DTStoreCollectionManagerConfigProvider configProvider) {
		// A null provider is never stored; it is replaced with a new default provider, so
		// StoreManager.configProvider stays non-null after this call.
		if (null != configProvider) {
			StoreManager.configProvider = configProvider;
		} else {
			StoreManager.configProvider = new DTStoreDefaultCollectionManagerConfigProvider();
		}
	}

	public static void setSendMessageListener(DTStoreSendMessageListener listener) {
		StoreManager.setSendMessageListener(listener);
	}

	public static void reset() {
		StoreManager.reset();
	}
	
	public static void bindKeyboard(DTStoreKeyboard keyboard) {
		StoreManager.bindKeyboard(keyboard);
	}
	
	public static void bindEditView(DTStoreEditView editText) {
		StoreManager.bindEditView(editText);
	}

	public static void checkCollectionExists(final EmojiType emojiType, final String emojiId, final CollectionExistsCallback callback) {
		StoreManager.checkCollectionExists(emojiType, emojiId, callback);
	}

	public static void addToCollection(final EmojiType emojiType, final String emojiId, final DTOutcomeListener listener) {
		StoreManager.addToCollection(emojiType, emojiId, listener);
	}
	
}
