/*
 * One row of the profile-task list, read by TaskScheduleAdapter for its icon, title and done
 * state.
 */
package com.lanlarex.qy.me.bean;

import java.io.Serializable;

/** One profile task: name is the task key, isOk "1" when done. */
public class TaskScheduleListBean implements Serializable {
    private String name;
    private String title;
    private String icon;
    /**
     * Any value other than 1, null included, shows the task as still to do in TaskScheduleAdapter.
     */
    private String isOk;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIsOk() {
        return isOk;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }

}
