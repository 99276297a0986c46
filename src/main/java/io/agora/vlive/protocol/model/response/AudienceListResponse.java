package io.agora.vlive.protocol.model.response;

import java.util.ArrayList;
import java.util.List;

/** Body of a live-party endpoint: code 1 means success, msg explains a failure. */
public class AudienceListResponse {
    /** Success is 1. */
    public int code;
    public String msg;
    public List<AudienceInfo> data = new ArrayList<>();

    public static class AudienceInfo {
        public String userId;
        public String nickname;
        public String appface;
        public int level;
        public UserHonourBeanSeat honour;

        public UserHonourBeanSeat getHonour() {
            return honour;
        }
    }
}
