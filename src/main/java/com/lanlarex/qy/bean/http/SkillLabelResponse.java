/*
 * Holds the reply's payload as a list of Skill objects under data; the field is public and also
 * has a getter and setter.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.bean.Skill;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;
import java.util.List;

/** Answer of /u/skill/cfg: the skill labels. */
public class SkillLabelResponse extends HttpBaseResponse {
    public List<Skill> data;
    public List<Skill> getData() { return data; }
    public void setData(List<Skill> data) { this.data = data; }
}
