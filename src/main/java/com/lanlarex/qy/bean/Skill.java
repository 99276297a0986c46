/*
 * A serializable skill or interest label with an int id, a name and a separate girl_name; its
 * fields are public, so they can be read directly or through the accessors.
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;

/** A skill / interest label. */
public class Skill implements Serializable {
    public String girl_name;
    public String name;
    public int id;
    public String getGirl_name() { return girl_name; }
    public void setGirl_name(String girl_name) { this.girl_name = girl_name; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Skill() {
    }
}
