/*
 * Nests the report reasons two levels deep: data is a ReportData whose list holds ReportContent
 * entries, each a name with an integer rid. All fields are public and also have getters and
 * setters.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/** Answer of /user/rt_report_cfg: the report reasons. */
public class ReportResponse extends HttpBaseResponse {
    public ReportData data;
    public ReportData getData() { return data; }
    public void setData(ReportData data) { this.data = data; }

    public static class ReportData implements Serializable {
        public List<ReportContent> list;
        public List<ReportContent> getList() { return list; }
        public void setList(List<ReportContent> list) { this.list = list; }
    }

    public static class ReportContent implements Serializable {
        public String name;
        public int rid;
        /**
         * Not tied to any other field here. It defaults to false and changes only through setClick
         * or direct assignment.
         */
        public boolean isClick;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getRid() { return rid; }
        public void setRid(int rid) { this.rid = rid; }
        public boolean isClick() { return isClick; }
        public void setClick(boolean isClick) { this.isClick = isClick; }
    }
}
