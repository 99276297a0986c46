package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /user/add_nopush and /user/remove_nopush: the accounts whose pushes are now muted. */
public class DisturbResponse extends HttpBaseResponse {
    private DisturbData data;

    public DisturbData getData() {
        return data;
    }

    public static class DisturbData {
        private List<String> list;

        public List<String> getList() {
            return list;
        }
    }
}
