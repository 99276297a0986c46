/*
 * Wraps the fans-list reply in two levels: getData() gives a FansData, and its getFans_list()
 * gives the FansFriends entries; neither level has a setter.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.bean.FansFriends;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /live/fans/fans_list. */
public class FansFriendsResponse extends HttpBaseResponse {
    private FansData data;

    public FansData getData() {
        return data;
    }

    public static class FansData {
        private List<FansFriends> fans_list;

        public List<FansFriends> getFans_list() {
            return fans_list;
        }
    }
}
