package io.agora.vlive.protocol.model.response;

/** Answer of /live/pk/getPkProcess: the PK phases and the delay before the first one. */
public class PKProcessResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public PKProcessData data;

    public static class PKProcessData {
        public PKProcess[] list;
        public int delaySecond;
    }

    /** One PK phase: its state, its length in seconds and the seconds after the PK start. */
    public static class PKProcess {
        public int state;
        public int duration;
        public int start;

        public PKProcess(int state, int duration, int start) {
            this.state = state;
            this.duration = duration;
            this.start = start;
        }
    }
}
