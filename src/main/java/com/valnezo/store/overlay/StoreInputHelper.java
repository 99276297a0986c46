/*
 * Tracks the store edit views of one activity and reacts to taps on an input. While the helper is
 * active and available, a tap is logged. It opens the store popup when the config's default launch
 * page is "gif", and it launches any active "openKeyboard" entrance promotion. While the helper is
 * inactive, views passed to hideView are collected, and onHide makes them visible again.
 * getOrCreate keeps at most one registered overlay per activity through SdkCore.
 */
package com.valnezo.store.overlay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valnezo.promotion.AppConfig2;
import com.valnezo.promotion.EntrancePromotion;
import com.valnezo.sdk.core.entity.EmojiPackage2;
import com.valnezo.sdk.PromotionManager;
import com.valnezo.sdk.SdkCore;
import com.valnezo.sdk.promotion.PromotionLauncher;
import com.valnezo.sdk.ui.BaseOverlay;
import com.valnezo.sdk.ui.helper.OverlayHelper;
import com.valnezo.sdk.util.ResourceConsumer;
import com.valnezo.store.Analytics;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.widget.DTStoreEditView;

import java.util.ArrayList;
import java.util.HashSet;

public class StoreInputHelper extends OverlayHelper {
  // 所有监控的输入框
  private final ArrayList<DTStoreEditView> editViews = new ArrayList<>();
  /**
   * Holds views registered while the helper is inactive; onHide sets each one back to VISIBLE and
   * then empties the set.
   */
  private final HashSet<View> hiddenViews = new HashSet<>();

  @Override
  public void onHide() {
    super.onHide();

    for (View hiddenView : hiddenViews) {
      hiddenView.setVisibility(View.VISIBLE);
    }
    hiddenViews.clear();
  }


  /**
   * Returns the overlay already registered for the activity when it is a StoreInputHelper, and
   * null when an overlay of another type is registered. A new helper is created and registered
   * only when none exists.
   */
  public static StoreInputHelper getOrCreate(Activity activity) {
    BaseOverlay overlay = SdkCore.getOverlay(activity);
    if (overlay != null) {
      return overlay instanceof StoreInputHelper ? (StoreInputHelper) overlay : null;
    }

    overlay = new StoreInputHelper(activity);
    SdkCore.register(overlay);
    return (StoreInputHelper) overlay;
  }

  public void addEditView(DTStoreEditView editView) {
    // indexOf compares with equals, so adding the same view twice keeps a single entry.
    int index = editViews.indexOf(editView);
    if (index < 0) {
      editViews.add(editView);
    }
  }

  public void forEachEditView(ResourceConsumer<DTStoreEditView> consumer) {
    for (DTStoreEditView editView : editViews) {
      consumer.useResource(editView);
    }
  }

  public StoreInputHelper(Activity activity) {
    super(activity);
  }

  public void hideView(View view) {
    if (!active) {
      hiddenViews.add(view);
    }
  }

  /**
   * When the helper is inactive, the tapped view is dropped from hiddenViews, so a later onHide no
   * longer changes its visibility.
   */
  public void onInputClick(final View view) {
    if (active && isAvailable()) {
      Analytics.log("clickInput");
      AppConfig2 config = PromotionManager.getConfig();
      if (config != null) {
        if (TextUtils.equals(config.defaultLaunchPage, "gif")) {
          ValnezoStore.showValnezoPopup(activity);
        }

        EntrancePromotion entrancePromotion = config.findEntrance("openKeyboard");
        if (entrancePromotion != null) {
          EmojiPackage2 pkg = entrancePromotion.getActivePromotion(activity);
          if (pkg != null && pkg.promotion != null) {
            // The promotion is recorded as shown only after it is launched, and the method returns
            // at that point.
            PromotionLauncher.launch(activity, pkg.promotion, pkg.info, "keyboard", null, null);
            entrancePromotion.recordShown(activity);
            return;
          }
        }
      }
    } else if (!active) {
      hiddenViews.remove(view);
    }
  }
}
