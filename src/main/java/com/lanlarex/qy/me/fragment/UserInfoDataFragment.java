/*
 * Shows a user's profile details as a page inside a header pager. The ToUserRoom record comes from
 * the fragment arguments set by newInstance, or later from setUserRoom, and refreshUserInfo writes
 * it into key-value rows and tag lists. Rows whose value is null or empty are hidden. Tag groups
 * with ids 1, 2 and 3 fill the motion, food and music lists, and the hobby heading shows only when
 * at least one of those lists is visible.
 */
package com.lanlarex.qy.me.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.base.view.viewpager.headerviewpager.HeaderPagerFragment;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.bean.http.my.TagResponse;
import com.lanlarex.qy.me.view.UserInfoKVView;
import com.lanlarex.qy.me.view.UserInfoRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserInfoDataFragment extends HeaderPagerFragment {

    private WeakReference activityRef;
    private String toUid;
    private ToUserRoomInfoResponse.ToUserRoom toUserRoom;

    private View scrollView;
    private UserInfoKVView idView, signView, emotionView, languageView, residentView, occupationView;
    private TextView hobbyText;
    private UserInfoRecyclerView featuresList, foodList, motionList, musicList;


    @Override
    public View getScrollTarget() {
        return scrollView;
    }

    /**
     * The room record is stored only when non-null, so onViewCreated then reads a null record and
     * draws nothing.
     */
    public static UserInfoDataFragment newInstance(String toUid, ToUserRoomInfoResponse.ToUserRoom toUserInfo) {
        Bundle args = new Bundle();
        UserInfoDataFragment fragment = new UserInfoDataFragment();
        args.putString("toUid", toUid);
        if (toUserInfo != null)
            args.putSerializable("toUserInfo", toUserInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * refreshUserInfo writes straight into the bound views, so with a non-null record this is to
     * be called only after onViewCreated has bound them.
     */
    public void setUserRoom(ToUserRoomInfoResponse.ToUserRoom toUserRoom) {
        this.toUserRoom = toUserRoom;
        refreshUserInfo();
    }

    private void bindBasicViews(View rootView) {
        scrollView = rootView.findViewById(R.id.userinfo_scrollview);
        idView = rootView.findViewById(R.id.fragment_userinfo_data_tv_id);
        signView = rootView.findViewById(R.id.fragment_userinfo_data_tv_sign);
        emotionView = rootView.findViewById(R.id.fragment_userinfo_data_tv_emotion);
        languageView = rootView.findViewById(R.id.fragment_userinfo_data_tv_language);
        residentView = rootView.findViewById(R.id.fragment_userinfo_data_tv_resident);
        occupationView = rootView.findViewById(R.id.fragment_userinfo_data_tv_occupation);
        idView.setBold(true);
        bindHobbyViews(rootView);
    }


    private void bindHobbyViews(View rootView) {
        hobbyText = rootView.findViewById(R.id.fragment_userinfo_data_tv_hobby);
        featuresList = rootView.findViewById(R.id.fragment_userinfo_data_recycler_features);
        motionList = rootView.findViewById(R.id.fragment_userinfo_data_recycler_hobby_motion);
        foodList = rootView.findViewById(R.id.fragment_userinfo_data_recycler_hobby_food);
        musicList = rootView.findViewById(R.id.fragment_userinfo_data_recycler_hobby_music);
    }

    /**
     * A null or empty list hides the view; the hobby heading check later reads these visibilities.
     */
    private void fillTagList(UserInfoRecyclerView recyclerView, List dataList) {
        if (dataList == null || dataList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setData(dataList);
        }
    }

    private void refreshUserInfo() {
        // A null record leaves every view unchanged.
        if (toUserRoom != null) {
            java.lang.String sign = toUserRoom.getIntro();
            fillInfoRow(signView, sign);
            fillInfoRow(idView, "" + toUserRoom.getUid());
            fillInfoRow(occupationView, toUserRoom.getTrade() == null ? null : CommonUtils.formatTrade(toUserRoom));
            fillInfoRow(emotionView, toUserRoom.getMarriage() == null ? null : CommonUtils.formatMarriage(toUserRoom));
            fillInfoRow(occupationView, CommonUtils.formatTrade(toUserRoom));
            fillInfoRow(languageView, toUserRoom.getSpeak_lang() == null || toUserRoom.getSpeak_lang().size() == 0 ? null : CommonUtils.formatLanguages(toUserRoom));
            fillInfoRow(residentView, toUserRoom.getLive_location() == null ? null : CommonUtils.formatLocation(toUserRoom));
            List skills = toUserRoom.getSkills();
            fillTagList(featuresList, skills);
            List<TagResponse.Tags> tagGroups = toUserRoom.getTag();
            List<TagResponse.ChildTag> motionTags = new ArrayList<>();
            List<TagResponse.ChildTag> foodTags = new ArrayList<>();
            List<TagResponse.ChildTag> musicTags = new ArrayList<>();
            // Groups with null or empty tags, or with any other id, are skipped; two groups with
            // the same id are merged, e.g. two id-2 groups with 3 and 2 tags give 5 food tags.
            if (tagGroups != null) {
                for (TagResponse.Tags group :
                        tagGroups) {
                    List<TagResponse.ChildTag> tags = group.getTags();
                    if (tags != null && tags.size() != 0) {
                        switch (group.getId()) {
                            case 1:
                                motionTags.addAll(tags);
                                break;
                            case 2:
                                foodTags.addAll(tags);
                                break;
                            case 3:
                                musicTags.addAll(tags);
                                break;
                        }
                    }
                }
            }
            fillTagList(motionList, motionTags);
            fillTagList(foodList, foodTags);
            fillTagList(musicList, musicTags);

            // The heading is hidden only when all three hobby lists ended up hidden above.
            if (foodList.getVisibility() == View.GONE && motionList.getVisibility() == View.GONE && musicList.getVisibility() == View.GONE) {
                hobbyText.setVisibility(View.GONE);
            } else {
                hobbyText.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userinfo_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityRef = new WeakReference(getActivity());
        toUid = getArguments().getString("toUid");
        toUserRoom = (ToUserRoomInfoResponse.ToUserRoom) getArguments().getSerializable("toUserInfo");
        // Views must be bound before refreshUserInfo runs, since it writes into them.
        bindBasicViews(view);
        refreshUserInfo();
    }

    /**
     * Hides the row for a null or empty value; otherwise shows it and sets its value text.
     */
    public void fillInfoRow(UserInfoKVView targetView, String value) {
        if (value == null || TextUtils.isEmpty(value))
            targetView.setVisibility(View.GONE);
        else {
            targetView.setVisibility(View.VISIBLE);
            targetView.setValueStr(value);
        }
    }


}
