package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.util.List;

/** Reply of /task/light_v2: the indexes of the "me" entries that show a red dot. */
public class TaskGetAllResponse extends HttpBaseResponse {
    private TaskLightData data;

    public TaskLightData getData() {
        return data;
    }

    public static class TaskLightData {
        private List<Integer> icon;

        public List<Integer> getIcon() {
            return icon;
        }
    }
}
