/*
 * Shows a centred, full-width dialog that invites the user into a live room. newInstance, called
 * directly or through Companion, packs the message, nickname, room id and face URL into the
 * fragment's arguments, and initView reads them back once the layout is inflated. The close button
 * only dismisses the dialog. The join button dismisses it and then opens LiveRoomActivity as a
 * viewer, passing the room id as both the room name and the room id.
 */
package com.lanlarex.qy.find.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlarex.qy.base.dialog.BaseDialogFragment;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.qy.vicq.R;

/** An invitation into a live room (system tip 510): the host's face and name, the message, and "join now". */
public class LiveInviteFragment extends BaseDialogFragment {
	public static final Companion Companion = new Companion();

	public LiveInviteFragment() {
		super(-1, -2, Gravity.CENTER);
	}

	public static LiveInviteFragment newInstance(String msg, String nickname, String roomId, String appface) {
		LiveInviteFragment fragment = new LiveInviteFragment();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		args.putString("nickname", nickname);
		args.putString("roomid", roomId);
		args.putString("appface", appface);
		fragment.setArguments(args);
		return fragment;
	}

	public static final class Companion {
		private Companion() {
		}

		public LiveInviteFragment newInstance(String msg, String nickname, String roomId, String appface) {
			return LiveInviteFragment.newInstance(msg, nickname, roomId, appface);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.im_dialog_live_invite;
	}

	@Override
	public void initView(View contentView, Bundle savedInstanceState) {
		// A fragment built without newInstance has no arguments; the empty Bundle lets every read
		// below fall back to null or its default instead of failing.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		final String roomId = args.getString("roomid");
		((TextView) contentView.findViewById(R.id.live_invite_nickname)).setText(args.getString("nickname", ""));
		((TextView) contentView.findViewById(R.id.live_invite_msg)).setText(args.getString("msg", ""));
		ImageView face = contentView.findViewById(R.id.live_invite_face);
		String appface = args.getString("appface");
		// With no face URL the image view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(appface)) {
			Glide.with(face).load(appface).into(face);
		}
		contentView.findViewById(R.id.live_invite_close).setOnClickListener(v -> dismissAllowingStateLoss());
		contentView.findViewById(R.id.live_invite_join).setOnClickListener(v -> {
			dismissAllowingStateLoss();
			// This check comes after the dismiss, so a tap with no room id, or on a detached
			// fragment, still closes the dialog and opens nothing.
			if (!TextUtils.isEmpty(roomId) && getActivity() != null) {
				Intent intent = new Intent(getActivity(), LiveRoomActivity.class);
				intent.putExtra("is-room-owner", false);
				intent.putExtra("room-name", roomId);
				intent.putExtra("room-id", roomId);
				startActivity(intent);
			}
		});
	}
}
