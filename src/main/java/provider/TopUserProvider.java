package provider;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.MsgTopUser;
import com.lanlarex.qy.dynamic.activity.DynamicListActivity;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.qy.vicq.R;

/**
 * Row kind 0 of the message tab's top row: a user (face and name); a tap opens the chat with them. Of the two fixed
 * entries without a type, "Moments" (10012) opens the moments feed.
 */
public class TopUserProvider extends BaseItemProvider<MsgTopUser> {
    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_top_user;
    }

    @Override
    public void convert(BaseViewHolder helper, MsgTopUser item) {
        helper.setText(R.id.msg_top_user_name, item.getNickname());
        ImageView face = helper.getView(R.id.msg_top_user_face);
        if (item.getAppface() != null) {
            Glide.with(face).load(item.getAppface()).into(face);
        } else {
            face.setImageResource(R.drawable.msg_top_entry_bg);
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, MsgTopUser data, int position) {
        if (data.getType() != null) {
            SessionHelper.startP2PChat(view.getContext(), data.getUid(), null, data.getNickname());
        } else if ("10012".equals(data.getUid())) {
            view.getContext().startActivity(new Intent(view.getContext(), DynamicListActivity.class));
        }
    }
}
