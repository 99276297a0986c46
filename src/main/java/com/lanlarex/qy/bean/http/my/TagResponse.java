/*
 * Holds the tag reply as a two-level list. data holds Tags groups, and each group has an id, a
 * name and a list of ChildTag entries that carry their own id and name.
 */
package com.lanlarex.qy.bean.http.my;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/** Hobby tags of a user: groups (id 1 sport, 2 food, 3 music) holding child tags. */
public class TagResponse extends HttpBaseResponse {
    private List<Tags> data;

    public List<Tags> getData() {
        return data;
    }

    /**
     * Tags is Serializable, as is ChildTag, so a group and its child entries can be serialized
     * whole, provided the list implementation is serializable too.
     */
    public static class Tags implements Serializable {
        private int id;
        private String name;
        private List<ChildTag> tags;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ChildTag> getTags() {
            return tags;
        }
    }

    public static class ChildTag implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
