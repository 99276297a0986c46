/*
 * Models a list of official messages: data is a MsgSystemData whose list holds MsgSystem entries.
 * Each entry has an int cat and seven String fields, all exposed both as public fields and through
 * accessors.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/** Answer of the official-messages list. */
public class MsgSystemOfficiResponse extends HttpBaseResponse {
    public MsgSystemData data;
    public MsgSystemData getData() { return data; }
    public void setData(MsgSystemData data) { this.data = data; }

    public static class MsgSystemData implements Serializable {
        /**
         * list is null until set, so a caller reading getData().getList() must handle both data
         * and list being null.
         */
        public List<MsgSystem> list;
        public List<MsgSystem> getList() { return list; }
        public void setList(List<MsgSystem> list) { this.list = list; }
    }

    public static class MsgSystem implements Serializable {
        /**
         * cat is an int that reads 0 when unset; nothing here maps it to a kind of message.
         */
        public int cat;
        public String content;
        public String image;
        /**
         * timeline is kept as a String, so sorting or formatting by time needs the caller to parse
         * it.
         */
        public String timeline;
        public String tips;
        public String title;
        public String url;
        public String value;
        public int getCat() { return cat; }
        public void setCat(int cat) { this.cat = cat; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getImage() { return image; }
        public void setImage(String image) { this.image = image; }
        public String getTimeline() { return timeline; }
        public void setTimeline(String timeline) { this.timeline = timeline; }
        public String getTips() { return tips; }
        public void setTips(String tips) { this.tips = tips; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
    }
}
