/*
 * Wraps the follow-list reply the same way the fans list is wrapped: getData().getFollow_list()
 * yields FollowFriends entries, with no setters on either level.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.bean.FollowFriends;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /live/fans/follow_list. */
public class FollowFriendsResponse extends HttpBaseResponse {
    private FollowData data;

    public FollowData getData() {
        return data;
    }

    public static class FollowData {
        private List<FollowFriends> follow_list;

        public List<FollowFriends> getFollow_list() {
            return follow_list;
        }
    }
}
