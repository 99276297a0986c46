/*
 * Shows a seven-day check-in calendar and reports confirmation to a listener. The constructor
 * reads the "vip_show" preference once and finds the seven slot views by index. bindSignedCfg then
 * fills the day-count tip, the reward slots and the description, and adds VIP styling and the
 * title when vip_show is non-empty. Each slot shows a coin amount or a gift box, plus a check mark
 * for days already signed. Tapping the sign-in button calls the listener, if any, then dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.GetSignedCfgResponse;

import java.util.List;

import locale.ContextWrapperFactory;
import session.UserSession;

public class SignInDialog extends Dialog implements View.OnClickListener {
    private LinearLayout background;
    private TextView titleText;
    private ImageView vipFlag;
    /**
     * Non-empty means VIP styling: gift boxes in the coin slots, a different button and
     * background, the VIP flag and the config's title.
     */
    private String vipShow;
    private OnSignInConfirmListener listener;

    public interface OnSignInConfirmListener {
        void onConfirm();
    }

    private Context context;

    private Window window;

    private TextView dayText;

    private View signinButton;

    /**
     * The four arrays run in parallel, index 0 to 6 for days 1 to 7, and are filled in initViews.
     * Their length of seven caps how many rewards can be bound.
     */
    private ImageView[] iconViews;

    private TextView[] goldNumViews;

    private View[] okBgViews;

    private ImageView[] okViews;

    private TextView awardDesc;

    /**
     * Set by bindSignedCfg before bindRewards reads it; bindRewards relies on it being non-null.
     */
    private GetSignedCfgResponse.GetSignedCfg signedCfg;

    public SignInDialog(@NonNull Context context) {
        super(context, R.style.msDialogTheme);
        iconViews = new ImageView[7];
        goldNumViews = new TextView[7];
        okBgViews = new View[7];
        okViews = new ImageView[7];
        this.context = context;
        vipShow = (String) UserSession.getInstance().getPreferences().get("vip_show", "");
        initViews();
    }

    /**
     * Must run before bindSignedCfg, which returns early while dayText is still null.
     */
    private void initViews() {
        window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_signin);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        titleText = findViewById(R.id.tv_daily_check_in);
        dayText = findViewById(R.id.dialog_signin_day);
        awardDesc = findViewById(R.id.dialog_open_box_award_dec);
        background = findViewById(R.id.ll_check_in_dialog_bg);
        vipFlag = findViewById(R.id.iv_vip_flag);
        signinButton = findViewById(R.id.dialog_signin_btn);
        signinButton.setOnClickListener(this);

        iconViews[0] = findViewById(R.id.dialog_signin_item_icon1);
        goldNumViews[0] = findViewById(R.id.dialog_signin_item_gold_num1);
        okBgViews[0] = findViewById(R.id.dialog_signin_item_ok_bg1);
        okViews[0] = findViewById(R.id.dialog_signin_item_ok1);

        iconViews[1] = findViewById(R.id.dialog_signin_item_icon2);
        goldNumViews[1] = findViewById(R.id.dialog_signin_item_gold_num2);
        okBgViews[1] = findViewById(R.id.dialog_signin_item_ok_bg2);
        okViews[1] = findViewById(R.id.dialog_signin_item_ok2);

        iconViews[2] = findViewById(R.id.dialog_signin_item_icon3);
        goldNumViews[2] = findViewById(R.id.dialog_signin_item_gold_num3);
        okBgViews[2] = findViewById(R.id.dialog_signin_item_ok_bg3);
        okViews[2] = findViewById(R.id.dialog_signin_item_ok3);

        iconViews[3] = findViewById(R.id.dialog_signin_item_icon4);
        goldNumViews[3] = findViewById(R.id.dialog_signin_item_gold_num4);
        okBgViews[3] = findViewById(R.id.dialog_signin_item_ok_bg4);
        okViews[3] = findViewById(R.id.dialog_signin_item_ok4);

        iconViews[4] = findViewById(R.id.dialog_signin_item_icon5);
        goldNumViews[4] = findViewById(R.id.dialog_signin_item_gold_num5);
        okBgViews[4] = findViewById(R.id.dialog_signin_item_ok_bg5);
        okViews[4] = findViewById(R.id.dialog_signin_item_ok5);

        iconViews[5] = findViewById(R.id.dialog_signin_item_icon6);
        goldNumViews[5] = findViewById(R.id.dialog_signin_item_gold_num6);
        okBgViews[5] = findViewById(R.id.dialog_signin_item_ok_bg6);
        okViews[5] = findViewById(R.id.dialog_signin_item_ok6);

        iconViews[6] = findViewById(R.id.dialog_signin_item_icon7);
        goldNumViews[6] = findViewById(R.id.dialog_signin_item_gold_num7);
        okBgViews[6] = findViewById(R.id.dialog_signin_item_ok_bg7);
        okViews[6] = findViewById(R.id.dialog_signin_item_ok7);
    }

    /**
     * Walks the reward list by position. Non-VIP users see a coin icon with "+reward" on days 1,
     * 2, 4 and 6. Days 3 and 5 show a gift box, as do the coin days for VIP users, and day 7 shows
     * a big gift box.
     */
    private void bindRewards(List<Integer> rewards) {
        for (int i = 0; i < rewards.size(); i++) {
            Integer reward = rewards.get(i);
            switch (i) {
                case 0:
                case 1:
                case 3:
                case 5:
                    // For these slots a VIP user sees a box instead of coins, so the reward number
                    // goes unused.
                    if (!TextUtils.isEmpty(vipShow)){
                        iconViews[i].setImageResource(R.drawable.dialog_signin_gift);
                        goldNumViews[i].setText(CommonUtils.getString(R.string.daily_check_in_box));
                    } else {
                        iconViews[i].setImageResource(R.drawable.dialog_signin_gold);
                        goldNumViews[i].setText(String.valueOf("+" + reward));
                    }
                    break;
                case 2:
                case 4:
                    iconViews[i].setImageResource(R.drawable.dialog_signin_gift);
                    goldNumViews[i].setText(CommonUtils.getString(R.string.daily_check_in_box));
                    break;
                case 6:
                    iconViews[i].setImageResource(R.drawable.dialog_signin_big_gift);
                    goldNumViews[i].setText(CommonUtils.getString(R.string.daily_check_in_big_box));
                    break;
            }

            // Slots before the signed count get the check mark: with my_signed 3, slots 0, 1 and 2
            // show it and slots 3 to 6 hide it.
            if (i >= signedCfg.getMy_signed()) {
                okBgViews[i].setVisibility(View.GONE);
                okViews[i].setVisibility(View.GONE);
            } else {
                okBgViews[i].setVisibility(View.VISIBLE);
                okViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The config is stored before the null checks, so a null config also clears the stored one.
     */
    public void bindSignedCfg(GetSignedCfgResponse.GetSignedCfg signedCfg) {
        this.signedCfg = signedCfg;
        if (dayText == null || signedCfg == null) {
            return;
        }

        int mySigned = signedCfg.getMy_signed();
        // The trim below applies only when the language check passes; other languages show the
        // formatted template unchanged.
        String dialogTips = String.format(CommonUtils.getString(R.string.daily_check_in_tips), signedCfg.getMy_signed());
        // For one signed day or fewer the last character of the tip is dropped
        if (ContextWrapperFactory.getInstance().isEnglish()) {
            if (mySigned <= 1) {
                dialogTips = dialogTips.substring(0, dialogTips.length() - 1);
            }
        }
        dayText.setText(dialogTips);

        // getCfg must hold at most seven rewards in slot order, one for each slot array entry.
        bindRewards(signedCfg.getCfg());

        if (awardDesc != null) {
            awardDesc.setText((signedCfg.getDes()));
        }
        // VIP styling is only added, never undone; with vip_show empty, the layout's own button,
        // background and title stay.
        if (!TextUtils.isEmpty(vipShow)) {
            signinButton.setBackgroundResource(R.drawable.btn_vip_sign_bg_selector);
            background.setBackgroundResource(R.drawable.shape_rect_corners_10_black);
            vipFlag.setVisibility(View.VISIBLE);
            if (titleText != null) {
                titleText.setText(signedCfg.getTitle());
                titleText.setTextColor(ContextCompat.getColor(context, R.color.color_DA9A55));
            }
        }
    }

    /**
     * Optional; without a listener the sign-in button only dismisses.
     */
    public void setListener(OnSignInConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i != R.id.dialog_signin_btn) {
            return;
        }
        if (listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

}
