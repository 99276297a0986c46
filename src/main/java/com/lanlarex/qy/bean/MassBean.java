/*
 * Wraps a list of message templates in the shared response envelope; data is null until set, which
 * is distinct from an empty list.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/** A mass (broadcast) message template list. */
public class MassBean extends HttpBaseResponse {
    public List<DataDTO> data;
    public List<DataDTO> getData() { return data; }
    public void setData(List<DataDTO> data) { this.data = data; }

    /**
     * Every template field, including type and audit, is a String, so any check on them is a text
     * comparison, not a numeric one.
     */
    public static class DataDTO implements Serializable {
        public String aniType;
        public String audit;
        public String tmp;
        public String type;
        public String getAniType() { return aniType; }
        public void setAniType(String aniType) { this.aniType = aniType; }
        public String getAudit() { return audit; }
        public void setAudit(String audit) { this.audit = audit; }
        public String getTmp() { return tmp; }
        public void setTmp(String tmp) { this.tmp = tmp; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
    }
}
