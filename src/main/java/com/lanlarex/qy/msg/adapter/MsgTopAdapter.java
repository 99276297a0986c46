/*
 * Feeds a multi-type list of top-bar entries. Each MsgTopUser gets a view type from its uid, and
 * the two registered item providers draw the rows. loadTopUsers rebuilds the data around two fixed
 * entries titled user moment and secret space. setMomentProviderVisible reaches the moment
 * provider kept from registration.
 */
package com.lanlarex.qy.msg.adapter;

import android.text.TextUtils;

import app.util.CommonUtils;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.MsgTopUser;

import java.util.ArrayList;
import java.util.List;

import provider.MomentProvider;
import provider.TopUserProvider;

public class MsgTopAdapter extends BaseProviderMultiAdapter<MsgTopUser> {
    //显示用户动态
    private final String userMomentTitle = CommonUtils.getString(R.string.user_moment);
    //显示私密空间
    private final String secretSpaceTitle = CommonUtils.getString(R.string.secret_space);
    /**
     * Kept so that its visibility can be set later; it is assigned in registerItemProvider, which
     * the constructor calls.
     */
    private MomentProvider momentProvider;

    public MsgTopAdapter(List<MsgTopUser> data) {
        super(data);
        registerItemProvider();
    }

    @Override
    protected int getItemType(List<? extends MsgTopUser> data, int position) {
        return getViewType(data.get(position));
    }

    /**
     * A null or empty uid gives type 1 and any other uid gives type 0, so the fixed entries with
     * uids 10012 and 10013 take type 0.
     */
    protected int getViewType(MsgTopUser topUser) {
        if (TextUtils.isEmpty(topUser.getUid())) {
            return 1;
        } else {
            return 0;
        }
    }

    public void registerItemProvider() {
        addItemProvider(new TopUserProvider());
        momentProvider = new MomentProvider();
        addItemProvider(momentProvider);
    }

    /**
     * A non-null list from the caller is changed in place: it is cleared, refilled and handed to
     * replaceData. A null list is replaced by a new list holding only the two fixed entries.
     */
    public void loadTopUsers(List<MsgTopUser> topUsers) {
        if (topUsers != null) {
            if (topUsers.size() >= 8) {
                MsgTopUser topUser = new MsgTopUser();
                topUser.setUid("110");
                topUsers.add(topUser);
            }
            topUsers.clear();
            //个人个人动态
            MsgTopUser userMomentTopUser = new MsgTopUser();
            userMomentTopUser.setUid("10012");
            // The type is left null on both fixed entries, since only the uid decides their view
            // type.
            userMomentTopUser.setType(null);
            userMomentTopUser.setNickname(userMomentTitle);
            //私密空间
            MsgTopUser secretSpaceTopUser = new MsgTopUser();
            secretSpaceTopUser.setUid("10013");
            secretSpaceTopUser.setType(null);
            secretSpaceTopUser.setNickname(secretSpaceTitle);
            if (topUsers.size() > 1) {
                topUsers.add(1, userMomentTopUser);
                topUsers.add(2, secretSpaceTopUser);
            } else {
                topUsers.add(userMomentTopUser);
                topUsers.add(secretSpaceTopUser);
            }
            replaceData(topUsers);
        } else {
            List<MsgTopUser> mChildren = new ArrayList<>();
            //个人个人动态
            MsgTopUser userMomentTopUser = new MsgTopUser();
            userMomentTopUser.setUid("10012");
            userMomentTopUser.setType(null);
            userMomentTopUser.setNickname(userMomentTitle);
            //私密空间
            MsgTopUser secretSpaceTopUser = new MsgTopUser();
            secretSpaceTopUser.setUid("10013");
            secretSpaceTopUser.setType(null);
            secretSpaceTopUser.setNickname(secretSpaceTitle);
            mChildren.add(userMomentTopUser);
            mChildren.add(secretSpaceTopUser);
            replaceData(mChildren);
        }
    }

    /**
     * Does nothing while no moment provider exists.
     */
    public void setMomentProviderVisible(boolean visible) {
        if (momentProvider != null) {
            momentProvider.setVisible(visible);
        }
    }
}
