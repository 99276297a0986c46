/*
 * Response whose data holds a blacklist of Friends; callers go through getData().getBlacklist()
 * and must check both levels for null, since there are no setters or defaults.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.bean.Friends;

import java.util.List;

/** Reply of /user/list_black. */
public class BlackListResponse extends HttpBaseResponse {
    private BlackList data;

    public BlackList getData() {
        return data;
    }

    public static class BlackList {
        private List<Friends> blacklist;

        public List<Friends> getBlacklist() {
            return blacklist;
        }
    }
}
