package io.agora.vlive.protocol.model.response;

/** Answer of /live/party/get_seal_v2: result 1 lets the user open a room, else msg says why. */
public class GetSealResponse {
    public int result;
    public String msg;
}
