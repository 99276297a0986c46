/*
 * Carries the profile-task dialog data: the list of task rows plus the gift image address and the
 * message and receive fields, all kept as strings.
 */
package com.lanlarex.qy.me.bean;

import java.io.Serializable;
import java.util.List;

/** data of /dialog/checkInfoV2: the profile tasks, the messages and the reward gift. */
public class TaskScheduleBean implements Serializable {
    /**
     * Serializable lets the bean travel as an Intent or Bundle extra; that works only because each
     * TaskScheduleListBean in this list is Serializable too.
     */
    private List<TaskScheduleListBean> list;
    private String giftUrl;
    private String finishMsg;
    private String message;
    private String isReceive;

    public List<TaskScheduleListBean> getList() {
        return list;
    }

    public void setList(List<TaskScheduleListBean> list) {
        this.list = list;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getFinishMsg() {
        return finishMsg;
    }

    public void setFinishMsg(String finishMsg) {
        this.finishMsg = finishMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(String isReceive) {
        this.isReceive = isReceive;
    }

}
