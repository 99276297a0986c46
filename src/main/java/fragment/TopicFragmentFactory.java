package fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Builds the post list pages of a topic: type 1 hot, type 2 new. */
public final class TopicFragmentFactory {
	private TopicFragmentFactory() {
	}

	public static Fragment create(int type, String topicId) {
		TopicDynamicFragment fragment = new TopicDynamicFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("topicId", topicId);
		fragment.setArguments(args);
		return fragment;
	}
}
