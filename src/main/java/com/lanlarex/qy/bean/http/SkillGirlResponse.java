/*
 * Wraps a list of SkillGirlBean entries under data, each holding a uid, nickname, appface and age
 * plus a selection flag. Fields are public with matching getters and setters. SkillGirlBean is
 * serializable, while the outer response declares no interface of its own.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/** Answer of the recommended-users list (follow on register). */
public class SkillGirlResponse extends HttpBaseResponse {
    public List<SkillGirlBean> data;
    public List<SkillGirlBean> getData() { return data; }
    public void setData(List<SkillGirlBean> data) { this.data = data; }

    public static class SkillGirlBean implements Serializable {
        /**
         * Defaults to false and changes through setSelect; the boolean getter isSelect() shares
         * the field's name.
         */
        public boolean isSelect;
        public int uid;
        public String nickname;
        public String appface;
        public int age;
        public boolean isSelect() { return isSelect; }
        public void setSelect(boolean isSelect) { this.isSelect = isSelect; }
        public int getUid() { return uid; }
        public void setUid(int uid) { this.uid = uid; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getAppface() { return appface; }
        public void setAppface(String appface) { this.appface = appface; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
    }
}
