/*
 * Keeps an OverlayView shown as a full-screen translucent attached-dialog window over the
 * activity. The view is added as soon as the overlay is constructed and removed when the overlay
 * is released. The shown flag makes show and hide idempotent, so the view is added to or removed
 * from the window manager at most once per state change.
 */
package com.valnezo.store.overlay;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.valnezo.sdk.ui.BaseOverlay;
import com.valnezo.store.ui.view.OverlayView;

public class KeyboardOverlay extends BaseOverlay {
  private boolean shown = false;
  private final OverlayView content;

  private void hide() {
    if (shown) {
      shown = false;
      getActivity().getWindowManager().removeView(content);
    }
  }

  @Override
  public void onShow() {

  }

  @Override
  public void onHide() {

  }

  @Override
  protected void onRelease() {
    hide();
  }

  public KeyboardOverlay(Activity activity) {
    super(activity);
    content = new OverlayView(this);

    show();
  }

  public void show() {
    if (!shown) {
      shown = true;

      WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
          WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
          0,
          PixelFormat.TRANSLUCENT
      );
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;

      activity.getWindowManager().addView(content, lp);
    }
  }
}
