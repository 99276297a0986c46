package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.route.AppRouter;

import com.lanlarex.qy.bean.http.TopiclistResponse;
import com.lanlarex.qy.dynamic.activity.TopicSquareDetialActivity;
import com.lanlarex.qy.dynamic.activity.TopicSquareListActivity;
import com.lanlarex.qy.dynamic.activity.WithTheDynamicActivity;
import com.lanlarex.qy.me.activity.RecentVisitorsActivity;

/**
 * Navigation around moments and topics: the publish screen (optionally inside a topic), the
 * topic picker (answers with extras "topid" and "title" to request code 1), a topic's page,
 * and the recent-visitors page.
 */
public final class TopicNavigator {
    /** Request code of the topic picker. */
    public static final int REQUEST_TOPIC_SELECT = 1;

    public static final TopicNavigator instance = new TopicNavigator();

    private TopicNavigator() {
    }

    /** Opens the publish screen. */
    public void launch(Context context) {
        context.startActivity(new Intent(context, WithTheDynamicActivity.class));
    }

    /**
     * From the moments list: the picture picker, then the publish page; the new post comes back
     * to the list (request 101, "dynamic").
     */
    public void openTopic(Context context) {
        AppRouter.openPictureSelect(false, 2, null);
    }

    /** Opens the publish screen inside a topic. */
    public static void openPublish(Context context, String topicId, String topicTitle) {
        Intent intent = new Intent(context, WithTheDynamicActivity.class);
        intent.putExtra("topicID", topicId);
        intent.putExtra("topicTitle", topicTitle);
        context.startActivity(intent);
    }

    /** Opens the topic picker; the choice comes back to activity with REQUEST_TOPIC_SELECT. */
    public static void openTopicSelect(Activity activity) {
        activity.startActivityForResult(new Intent(activity, TopicSquareListActivity.class), REQUEST_TOPIC_SELECT);
    }

    public static final class Companion {
        private Companion() {
        }

        /** Opens the recent-visitors page. */
        public static void open(Context context) {
            context.startActivity(new Intent(context, RecentVisitorsActivity.class));
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /** Opens a topic's page. */
        public static void openTopic(Context context, int topicId, TopiclistResponse.TopicBean topic) {
            Intent intent = new Intent(context, TopicSquareDetialActivity.class);
            intent.putExtra("topicID", String.valueOf(topicId));
            intent.putExtra("topicBean", topic);
            context.startActivity(intent);
        }
    }
}
