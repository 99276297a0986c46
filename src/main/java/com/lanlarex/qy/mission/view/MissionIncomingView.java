package com.lanlarex.qy.mission.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarex.qy.bean.http.MissionGetResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.CommonUtils;

/**
 * Chat-mission offers shown as cards over an activity's content, one card per mission id. Accept
 * signs up for the mission (/social/mission/apply) and removes the card on success; Ignore removes
 * it. A card left alone disappears after 15 s; the countdown stops while the activity is stopped
 * and starts again on resume.
 */
public class MissionIncomingView {
	private static final long SHOW_MS = 15000;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, View> cards = new LinkedHashMap<>();
	private final Map<Integer, Runnable> timeouts = new HashMap<>();
	private boolean running = true;

	public MissionIncomingView(Activity activity) {
		this.activity = activity;
	}

	public void show(FrameLayout parent, final MissionGetResponse.MissionUserInfo info, final int id) {
		if (parent == null || info == null) {
			return;
		}
		dismiss(id);
		View card = LayoutInflater.from(activity).inflate(R.layout.view_mission_incoming, parent, false);
		((TextView) card.findViewById(R.id.view_mission_incoming_name)).setText(info.getNickname());
		int typeText = info.getType() == 4 ? R.string.mission_incoming_video : R.string.mission_incoming_voice;
		((TextView) card.findViewById(R.id.view_mission_incoming_type)).setText(typeText);
		ImageView avatar = card.findViewById(R.id.view_mission_incoming_avatar);
		CommonUtils.loadAvatar(avatar, info.getAppface());
		card.findViewById(R.id.view_mission_incoming_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apply(id);
			}
		});
		card.findViewById(R.id.view_mission_incoming_ignore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(id);
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		parent.addView(card, lp);
		cards.put(id, card);
		Runnable timeout = new Runnable() {
			@Override
			public void run() {
				dismiss(id);
			}
		};
		timeouts.put(id, timeout);
		if (running) {
			handler.postDelayed(timeout, SHOW_MS);
		}
	}

	private void apply(final int id) {
		HashMap<String, String> params = CommonUtils.getBaseParams();
		params.put("id", String.valueOf(id));
		HttpRestClient.request(ApiUrls.url("/social/mission/apply"), new RequestParams(params),
				new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							dismiss(id);
						} else {
							CommonUtils.toast(response.getMsg());
						}
					}
				});
	}

	/** Removes the card of mission id, if shown. */
	public void dismiss(int id) {
		Runnable timeout = timeouts.remove(id);
		if (timeout != null) {
			handler.removeCallbacks(timeout);
		}
		View card = cards.remove(id);
		if (card != null && card.getParent() instanceof ViewGroup) {
			((ViewGroup) card.getParent()).removeView(card);
		}
	}

	/** The mission was cancelled by the other side. */
	public void removeMission(int id) {
		dismiss(id);
	}

	public void resume() {
		running = true;
		for (Runnable timeout : timeouts.values()) {
			handler.removeCallbacks(timeout);
			handler.postDelayed(timeout, SHOW_MS);
		}
	}

	public void stop() {
		running = false;
		for (Runnable timeout : timeouts.values()) {
			handler.removeCallbacks(timeout);
		}
	}

	public void destroy() {
		for (Integer id : cards.keySet().toArray(new Integer[0])) {
			dismiss(id);
		}
		handler.removeCallbacksAndMessages(null);
	}
}
