/*
 * Shows the beauty-effect panel for a TEBeautyKit instance in a bottom popup and keeps the user's
 * chosen settings in SharedPreferences. The constructor sets the panel's resource files, binds the
 * panel to the kit and registers a callback that saves the in-use parameters after each effect
 * update. It then reloads any parameters saved before so the panel starts from them, and finally
 * sets up the popup window.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qy.vicq.R;
import com.tencent.effect.beautykit.TEBeautyKit;
import com.tencent.effect.beautykit.config.TEUIConfig;
import com.tencent.effect.beautykit.model.TEPanelViewResModel;
import com.tencent.effect.beautykit.model.TEUIProperty;
import com.tencent.effect.beautykit.view.panelview.TEPanelView;
import com.tencent.effect.beautykit.view.panelview.TEPanelViewCallback;

import java.util.List;

public class BeautyPopupWindow extends PopupWindow {
    TEPanelView panelView ;

    public BeautyPopupWindow(final Context context, final TEBeautyKit beautyKit){
        super(context);
        // Beauty and LUT configuration JSON paths are built from the same fixed folder.
        TEPanelViewResModel beautyResModel = new TEPanelViewResModel();
        beautyResModel.beauty = "beauty_panel/" + "S1_00" + "/beauty.json";
        beautyResModel.lut = "beauty_panel/" + "S1_00" + "/lut.json";
        // Put on the shared TEUIConfig singleton before the panel is created and bound to the kit.
        TEUIConfig.getInstance().setTEPanelViewRes(beautyResModel);
        panelView = new TEPanelView(context);
        panelView.setupWithTEBeautyKit(beautyKit);
        // Of this callback's methods, only onUpdateEffected does anything; it writes the kit's
        // exported parameters on every update, overwriting the previous save.
        panelView.setTEPanelViewCallback(new TEPanelViewCallback() {
            @Override
            public void onClickCustomSeg(TEUIProperty teuiProperty) {

            }

            @Override
            public void onCameraClick() {

            }

            @Override
            public void onEffectStateChange(TEBeautyKit.EffectState effectState) {

            }

            @Override
            public void onTitleClick(TEUIProperty teuiProperty) {

            }

            @Override
            public void onUpdateEffected(List<TEUIProperty> list) {
                // Export the beauty params currently in use
                String beautyParamsJson = beautyKit.exportInUseSDKParam();
                Log.d("TEBeautyPopupWindow", "xdf beauty save params " + beautyParamsJson);

                // Save to SharedPreferences
                if (beautyParamsJson != null) {
                    // Mode 0 is Context.MODE_PRIVATE; apply() writes to disk asynchronously.
                    context.getSharedPreferences("tebeauty", 0).edit().putString("current_beauty_params", beautyParamsJson).apply();
                } else {
                    Log.w("TEBeautyPopupWindow", "xdf beauty params is null");
                }
            }
        });
        // Get saved beauty params
        String lastBeautyParamsJson = context.getSharedPreferences("tebeauty", 0).getString("current_beauty_params", "");
        if (!lastBeautyParamsJson.isEmpty()) {
            panelView.setLastParamList(lastBeautyParamsJson);
        }
        // This second callback, passed to showView, has only empty methods.
        panelView.showView(new TEPanelViewCallback() {
            @Override
            public void onClickCustomSeg(TEUIProperty teuiProperty) {

            }

            @Override
            public void onCameraClick() {

            }

            @Override
            public void onEffectStateChange(TEBeautyKit.EffectState effectState) {

            }

            @Override
            public void onTitleClick(TEUIProperty teuiProperty) {

            }

            @Override
            public void onUpdateEffected(List<TEUIProperty> list) {

            }
        });

        setContentView(panelView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // Set the height of the popup
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // Set the width of the popup
        setFocusable(true);
        // ARGB color: black at alpha 0xB0 (176 of 255), a semi-transparent dark backdrop.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setAnimationStyle(R.style.FlowerAnimBottom);
    }

}
