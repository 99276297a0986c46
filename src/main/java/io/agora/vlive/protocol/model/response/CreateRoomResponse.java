package io.agora.vlive.protocol.model.response;

import com.google.gson.annotations.SerializedName;

/** Body of a live-party endpoint: code 1 means success, msg explains a failure. */
public class CreateRoomResponse {
    /** Success is 1; the app's server envelope may name it "result". */
    @SerializedName(value = "code", alternate = {"result"})
    public int code;
    public String msg;
    public CreateRoomData data;

    public static class CreateRoomData {
        public String roomId;
        public String channelName;
    }
}
