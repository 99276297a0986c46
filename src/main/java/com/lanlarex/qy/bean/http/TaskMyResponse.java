package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of the own-task state: data = whether a task is open. */
public class TaskMyResponse extends HttpBaseResponse {
    public int data;
    public int getData() { return data; }
    public void setData(int data) { this.data = data; }
}
