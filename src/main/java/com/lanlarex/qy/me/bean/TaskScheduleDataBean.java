/*
 * Serializable response wrapping one TaskScheduleBean in data, exposed only through its getter.
 */
package com.lanlarex.qy.me.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;

public final class TaskScheduleDataBean extends HttpBaseResponse implements Serializable {

    private TaskScheduleBean data;

    public final TaskScheduleBean getData() {
        return data;
    }
}
