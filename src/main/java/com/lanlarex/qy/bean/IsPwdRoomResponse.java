/*
 * Wraps the password flag in the shared response envelope; data stays null until set, so callers
 * must check it before reading isPwd.
 */
package com.lanlarex.qy.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;
import java.io.Serializable;

/** Answer of /live/party/isPwdRoom: whether the room needs a password. */
public class IsPwdRoomResponse extends HttpBaseResponse {
    public PwdData data;
    public PwdData getData() { return data; }
    public void setData(PwdData data) { this.data = data; }

    public static class PwdData implements Serializable {
        public int isPwd;
        public int isPwd() { return isPwd; }
        public void setPwd(int isPwd) { this.isPwd = isPwd; }
    }
}
