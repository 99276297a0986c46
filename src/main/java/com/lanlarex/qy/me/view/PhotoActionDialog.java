package com.lanlarex.qy.me.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qy.vicq.R;

/**
 * Bottom sheet for a photo: "choose picture", then either the avatar guide (avatar) or "delete"
 * (album photo), and cancel. Clicks go to the listener given to setup().
 */
public class PhotoActionDialog extends Dialog {

    public PhotoActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_action);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.pick_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * @param avatar true for the avatar (shows the guide entry), false for an album photo (shows
     *               delete)
     */
    public void setup(boolean avatar, View.OnClickListener listener) {
        View pickImage = findViewById(R.id.pick_image);
        View guide = findViewById(R.id.pick_appface_h5);
        View delete = findViewById(R.id.pick_delete);
        guide.setVisibility(avatar ? View.VISIBLE : View.GONE);
        delete.setVisibility(avatar ? View.GONE : View.VISIBLE);
        pickImage.setOnClickListener(listener);
        guide.setOnClickListener(listener);
        delete.setOnClickListener(listener);
    }
}
