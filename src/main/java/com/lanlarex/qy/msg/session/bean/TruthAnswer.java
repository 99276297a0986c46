package com.lanlarex.qy.msg.session.bean;

import java.io.Serializable;

/** One answer choice of a truth question. */
public class TruthAnswer implements Serializable {
    private Integer answer_id;
    private String content;

    public Integer getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(Integer answer_id) {
        this.answer_id = answer_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
