package com.netease.nim.uikit.business.session.helper;

import java.io.File;

/** Image sending helpers of the chat kit. */
public final class SendImageHelper {
	private SendImageHelper() {
	}

	/** Receives an image file that is ready to send; isOriginal tells whether it is uncompressed. */
	public interface Callback {
		void sendImage(File file, boolean isOriginal);
	}
}
