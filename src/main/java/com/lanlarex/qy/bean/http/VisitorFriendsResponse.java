/*
 * Exposes the reply only through public fields: data holds a VisitorData whose fans_list is a list
 * of FansFriends. There are no getters or setters.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.bean.FansFriends;

import java.util.List;

/** Reply of /live/visitor/visitor_list. */
public class VisitorFriendsResponse extends HttpBaseResponse {
    public VisitorData data;

    public static class VisitorData {
        public List<FansFriends> fans_list;
    }
}
