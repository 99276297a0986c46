/*
 * Wraps a reply whose data is a list of RecommendUser, exposed as a public field and through
 * getData() and setData().
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.bean.RecommendUser;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/** Answer of /v1-1/match/country: the users to match with. */
public class MatchCountryResponse extends HttpBaseResponse {
    public List<RecommendUser> data;
    public List<RecommendUser> getData() { return data; }
    public void setData(List<RecommendUser> data) { this.data = data; }
}
