/*
 * List adapter that renders Friends entries into follow_fans_item_layout rows. getView inflates a
 * row once, caches its child views in a ViewHolder stored as the view's tag, and reuses them for
 * recycled rows. Each row gets a circle-cropped avatar loaded by Glide, the nickname, and age and
 * level badges drawn by CommonUtils from sex, age and levels. It also shows a fixed sign text and
 * a hidden state icon. The list is kept by reference, so changes to it show after a data-set
 * refresh.
 */
package com.lanlarex.qy.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.Friends;

import java.util.List;

public class FollowFansAdapter extends BaseAdapter{
    private List friends;
    private Context context;

    public FollowFansAdapter (List friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getItem and getView are never asked for a
        // position.
        return friends != null ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow row order, not friend identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row builds its holder once and keeps it in the tag, so recycled rows skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_fans_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each list element is cast to Friends; an element of any other type fails here.
        Friends friend = (Friends) friends.get(position);

        // Glide crops the avatar to a circle, skips the fade animation and caches the transformed
        // resource on disk. Reused rows get their image request replaced by this call.
        Glide.with(context)
                .load(friend.getAppface())
                .apply(new RequestOptions()
                        .transform(new CircleCrop())
                        .placeholder(0)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(holder.avatarView);
        holder.nicknameView.setText(friend.getNickname());
        CommonUtils.setAgeView(holder.ageView, friend.getSex(), friend.getAge());
        CommonUtils.setLevelView(holder.levelView, friend.getSex(), friend.getWealthLevel(), friend.getCharmLevel());
        // Every row shows the same fixed string, whatever the friend's data.
        holder.signView.setText(CommonUtils.getString(R.string.black_to_you));
        // INVISIBLE hides the icon but keeps its space in the row layout.
        holder.stateView.setVisibility(View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        TextView ageView;
        TextView levelView;
        ImageView stateView;
        TextView signView;

        public ViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.follow_and_fans_item_portrait);
            nicknameView = (TextView) convertView.findViewById(R.id.follow_and_fans_item_nickname);
            ageView = (TextView) convertView.findViewById(R.id.follow_and_fans_item_age);
            levelView = (TextView) convertView.findViewById(R.id.follow_and_fans_item_level);
            stateView = (ImageView) convertView.findViewById(R.id.follow_and_fans_item_state);
            signView = (TextView) convertView.findViewById(R.id.follow_and_fans_item_sign);
        }
    }
}
