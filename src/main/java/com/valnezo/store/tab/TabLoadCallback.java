/*
 * Receives the ad result for one TabLoader and handles it on the background handler. A success
 * appends a PathConfig built from the config and request to the loader's sources. Both success and
 * failure then mark the loader loaded and notify the listener. A failed ad therefore still lets
 * code waiting on all tabs proceed, just without that ad.
 */
package com.valnezo.store.tab;

import com.valnezo.ads.AdCallback;
import com.valnezo.ads.model.AdRequest;
import com.valnezo.a.c.ads.AdConfig;
import com.valnezo.core.thread.BackgroundThread;

class TabLoadCallback implements AdCallback {
  /**
   * Raw TabLoader type: only its sources list and loaded flag are touched here, so the item type
   * does not matter.
   */
  final TabLoader loader;
  final TabLoader.DataListener listener;

  // 结果通过handler转发
  @Override
  public void onLoaded(AdRequest request, AdConfig config) {
    BackgroundThread.handler.post(() -> {
      addItemAndNotify(config, request, listener);
    });
  }

  private void addItemAndNotify(AdConfig config, AdRequest request, TabLoader.DataListener listener) {
    loader.sources.add(new PathConfig(config, request));
    loader.loaded = true;
    listener.dataGot();
  }

  @Override
  public void onFailure(int statusCode, final String message) {
    BackgroundThread.handler.post(() -> notifyReady(listener));
  }

  private void notifyReady(TabLoader.DataListener listener) {
    loader.loaded = true;
    listener.dataGot();
  }

  TabLoadCallback(TabLoader loader, TabLoader.DataListener listener) {
    this.loader = loader;
    this.listener = listener;
  }
}
