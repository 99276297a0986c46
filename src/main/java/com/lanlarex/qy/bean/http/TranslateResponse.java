/*
 * Wraps a Translate bean under data whose only field, output, holds the returned text. All fields
 * are public with getters and setters.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of /v1-1/im/msg_trans. */
public class TranslateResponse extends HttpBaseResponse {
    public Translate data;
    public Translate getData() { return data; }
    public void setData(Translate data) { this.data = data; }

    public static class Translate implements Serializable {
        public String output;
        public String getOutput() { return output; }
        public void setOutput(String output) { this.output = output; }
    }
}
