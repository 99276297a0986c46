/*
 * Static helpers around a single connectivity broadcast receiver, which forwards
 * connectivity-change broadcasts to NetStateNotifier.
 */
package com.lanlarex.qy.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.core.NetStateNotifier;

public abstract class NetStateUtil {
	private static NetStateBroadcastReceiver receiver = null;

	public static interface NetStateListener {
	}

	/**
	 * 取消监听网络变化
	 */
	public static void stopListening(Context context) {
		// Does nothing when no receiver is held. Clearing the field afterwards stops a second call
		// from unregistering again, which Context.unregisterReceiver rejects with an exception.
		if (receiver != null) {
			receiver.setListener(null);
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 网络变更的回调
	 */
	public static class NetStateBroadcastReceiver extends BroadcastReceiver {

		public void setListener(NetStateListener listener) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other action are ignored.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetStateNotifier.onConnectivityChanged(context);
			}
		}
	}
}
