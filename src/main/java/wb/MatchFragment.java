package wb;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlarex.qy.find.activity.MyRelevantActivity;
import com.lanlarex.qy.mission.activity.GirlVideoMatchActivity;
import com.lanlarex.qy.mission.activity.MatchActivity;
import com.lanlarex.qy.mission.activity.MissionLogsActivity;
import com.qy.vicq.R;

import base.BaseLiveFragment;
import session.UserSession;

/**
 * The match tab. Men start a random video or voice match on the match screen; women go live for
 * video matching on the host screen (they get no voice button). Match history lists past matches;
 * "With me" lists the users related to the user by the match service.
 */
public class MatchFragment extends BaseLiveFragment implements View.OnClickListener {

	public static MatchFragment newInstance() {
		return new MatchFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_match, container, false);
		boolean girl = UserSession.getInstance().getGender() == 2;
		TextView video = root.findViewById(R.id.fragment_match_video);
		View voice = root.findViewById(R.id.fragment_match_voice);
		int videoText = girl ? R.string.start_video_match : R.string.random_match;
		video.setText(videoText);
		voice.setVisibility(girl ? View.GONE : View.VISIBLE);
		video.setOnClickListener(this);
		voice.setOnClickListener(this);
		root.findViewById(R.id.fragment_match_history).setOnClickListener(this);
		root.findViewById(R.id.fragment_match_relevant).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fragment_match_video) {
			boolean girl = UserSession.getInstance().getGender() == 2;
			startActivity(new Intent(getActivity(), girl ? GirlVideoMatchActivity.class : MatchActivity.class));
		} else if (id == R.id.fragment_match_voice) {
			startActivity(new Intent(getActivity(), MatchActivity.class).putExtra("type", 3));
		} else if (id == R.id.fragment_match_history) {
			startActivity(new Intent(getActivity(), MissionLogsActivity.class));
		} else if (id == R.id.fragment_match_relevant) {
			startActivity(new Intent(getActivity(), MyRelevantActivity.class));
		}
	}
}
