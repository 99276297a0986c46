/*
 * Response whose data wraps a list of CloseFriends; read it through
 * getData().getCloseFriendsList(), checking each level for null since neither has a default.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.bean.CloseFriends;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /v1-1/match/sweet_friend. */
public class CloseFriendsRespone extends HttpBaseResponse {
    private CloseFriendsData data;

    public CloseFriendsData getData() {
        return data;
    }

    public static class CloseFriendsData {
        private List<CloseFriends> closeFriendsList;

        public List<CloseFriends> getCloseFriendsList() {
            return closeFriendsList;
        }
    }
}
