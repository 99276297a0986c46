/*
 * onCreate builds one tappable chip for each non-empty tag in the comma-separated string, and each
 * tap toggles that tag in picked. submit sends the rounded star count with the picked tags joined
 * in the order they were picked. Skip only dismisses the dialog, and a result other than 1 keeps
 * it open with the server's message.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.CommonUtils;

/**
 * After a call the server may ask to rate it (system tip 227): stars plus the tags it offers (rate_tag, comma
 * separated); submit posts them to /social/im/rate_call.
 */
public class RateCallDialog extends Dialog {
    private final String tuid;
    private final String rtId;
    private final String rateTags;
    /**
     * Tags chosen so far, in the order they were picked; tapping a picked tag again removes it.
     */
    private final List<String> picked = new ArrayList<>();

    public RateCallDialog(Activity activity, String tuid, String rtId, String rateTags) {
        super(activity);
        this.tuid = tuid;
        this.rtId = rtId;
        this.rateTags = rateTags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_dialog_rate_call);
        RatingBar stars = findViewById(R.id.rate_call_stars);
        LinearLayout tags = findViewById(R.id.rate_call_tags);
        if (!TextUtils.isEmpty(rateTags)) {
            // For example, " hot , ,fun" splits into " hot ", " " and "fun". Trimming gives "hot",
            // "" and "fun", and the empty one is skipped, which leaves two chips.
            for (String tag : rateTags.split(",")) {
                final String t = tag.trim();
                if (t.isEmpty()) {
                    continue;
                }
                TextView chip = new TextView(getContext());
                chip.setText(t);
                // Padding is given in raw pixels, not dp.
                chip.setPadding(20, 10, 20, 10);
                chip.setBackgroundResource(R.drawable.gift_dialog_item_bg);
                chip.setOnClickListener(v -> {
                    // remove returns true only when the tag was already picked, so one call both
                    // tests the tag and un-picks it.
                    if (picked.remove(t)) {
                        v.setSelected(false);
                    } else {
                        picked.add(t);
                        v.setSelected(true);
                    }
                });
                tags.addView(chip);
            }
        }
        findViewById(R.id.rate_call_skip).setOnClickListener(v -> dismiss());
        // The rating is read at tap time and rounded, so 2.5 stars becomes 3.
        findViewById(R.id.rate_call_submit).setOnClickListener(v -> submit(Math.round(stars.getRating())));
    }

    private void submit(int score) {
        // A rating that rounds to 0, which is under 0.5 stars, asks the user to pick stars and
        // sends nothing.
        if (score <= 0) {
            CommonUtils.showToast(R.string.rate_call_pick_stars);
            return;
        }
        HashMap params = CommonUtils.getBaseParams();
        params.put("tuid", tuid);
        params.put("rt_id", rtId);
        params.put("score", String.valueOf(score));
        // With no tags picked, an empty tag value is sent.
        params.put("tag", TextUtils.join(",", picked));
        HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/rate_call"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only result 1 closes the dialog; otherwise the server's message is shown
                        // and the user can submit again.
                        if (response.getResult() == 1) {
                            dismiss();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }
}
