/*
 * Implements the party-room client interface by posting requests to the live party endpoints
 * through HttpRestClient and fanning each outcome out to every registered ClientProxyListener.
 * Each request method builds the common base parameters, adds its own fields, and supplies a typed
 * JSON handler. The handler sorts the outcome into one of three cases: a null parsed response goes
 * out as ERROR_NULL, a response whose code equals ERROR_OK goes to the matching listener callback,
 * and any other code is passed on with the server's message. A transport failure goes out as
 * ERROR_CONNECTION with the throwable's message. Every error carries a fixed integer that tells
 * listeners which request it belongs to.
 */
package com.lanlarex.qy.live.protocol;

import android.util.Log;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

import io.agora.vlive.protocol.Client;
import io.agora.vlive.protocol.ClientProxyListener;
import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.protocol.model.response.BooleanResponse;
import io.agora.vlive.protocol.model.response.CreateRoomResponse;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.protocol.model.response.LeaveRoomResponse;
import io.agora.vlive.protocol.model.response.ModifyUserStateResponse;
import io.agora.vlive.protocol.model.response.RoomListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientImp implements Client {

    private static final String TAG = "ClientImp";

    /**
     * Relative endpoint paths; ApiUrls.buildUrl turns one into the full URL given to
     * HttpRestClient.
     */
    public static final String API_CHECK_ACCESS = "/live/party/check_access";
    public static final String API_CREATE_ROOM = "/live/party/create_room";
    public static final String API_UPDATE_ROOM = "/live/party/updateRoom";
    public static final String API_GET_ROOM = "/live/party/get_room";
    public static final String API_LEAVE_ROOM = "/live/party/leave_room";
    public static final String API_ENTER_ROOM = "/live/party/enter_room";
    public static final String API_ROOM_LIST = "/live/party/room_list";
    public static final String API_USER_PARTY = "/live/party/user_party";
    public static final String API_TICK = "/live/party/tick";
    public static final String API_USER_LIST = "/live/party/user_list";
    public static final String API_GET_SEAL = "/live/party/get_seal_v2";
    public static final String API_SEAT_EVENT = "/live/party/seat_event";
    public static final String API_MODIFY_SEAT_STATE = "/live/party/modify_seat_state";
    public static final String API_FORCE_LEAVE_ROOM = "/live/party/force_leave_room";
    public static final String API_UPDATE_BACKGROUND_STATE = "/live/party/update_background_state";
    public static final String API_MODIFY_USER = "/live/party/modify_user";
    public static final String API_ADD_MANAGER = "/live/party/addManager";
    public static final String API_DELETE_MANAGER = "/live/party/deleteManager";
    public static final String API_PARTY_ISPWDROOM = "/live/party/isPwdRoom";
    public static final String API_PARTY_SETPWD = "/live/party/setPwd";
    public static final String API_PARTY_DELETEPWD = "/live/party/deletePwd";
    public static final String API_PARTY_CHECKPWD = "/live/party/checkPwd";
    public static final String API_PARTY_OPENRULE = "/live/party/openRule";

    public static final String API_PARTY_PK_RULE = "/live/pk/desc";
    public static final String API_PARTY_PK_INVITE = "/live/pk/invite";
    public static final String API_PARTY_PK_ACCEPT = "/live/pk/accept";
    public static final String API_PARTY_PK_REFUSE = "/live/pk/refuse";
    public static final String API_PARTY_PK_FINISH = "/live/pk/off";
    public static final String API_PARTY_PK_PROCESS = "/live/pk/getPkProcess";
    public static final String API_PARTY_PK_LIST = "/live/pk/getRoomList";

    public static final String API_PARTY_PK_STATE = "/live/pk/asyn";

    /**
     * The response.code value that counts as success; any other code is forwarded to listeners as
     * an error together with response.msg.
     */
    public static final int ERROR_OK = 1;

    /**
     * Client-side error codes: -1 when the request itself fails, -2 when the handler delivers no
     * parsed object. These are the only negative codes this class produces.
     */
    private static final int ERROR_CONNECTION = -1;
    private static final int ERROR_NULL = -2;

    private static final String MSG_NULL_RESPONSE = "Response content is null";
    /**
     * The listeners shared by every request handler, notified in the order they were registered;
     * registerProxyListener keeps each listener in the list only once.
     */
    private List<ClientProxyListener> mProxyListeners = new ArrayList<>();

    @Override
    public void login(long userId, String token) {

    }

    @Override
    public void leaveRoom(long userId, String token, String roomId) {
        // Delegates with a null reason, so the request carries no "reason" field at all.
        leaveRoom(userId, token, roomId, null);
    }

    public void leaveRoom(long userId, String token, String roomId, String reason) {
        Log.d(TAG, "xdf leaveRoom");

        Map map = CommonUtils.getBaseParams();
        map.put("roomId", roomId);
        // The "reason" field is added only when the caller gives one.
        if (reason != null) {
            map.put("reason", reason);
        }

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_LEAVE_ROOM), params, new TypedJsonResponseHandler(LeaveRoomResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleLeaveRoomResponse((LeaveRoomResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf leaveRoom failed");
                // Each registered listener gets request kind 11 with ERROR_CONNECTION and the
                // throwable's message; with no listeners, the failure goes unreported.
                for (ClientProxyListener listener : mProxyListeners) {
                    listener.onResponseError(11, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // The null and code checks run inside the loop, so each listener receives its own copy
            // of the same outcome. For example, a code of 1 reaches every listener's
            // onLeaveRoomResponse, while a code of 0 with msg "x" becomes onResponseError(11, 0,
            // "x") for each listener.
            public void handleLeaveRoomResponse(LeaveRoomResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(11, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                        listener.onLeaveRoomResponse(response);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(11, response.code, response.msg);
                    }
                }
            }
        });
    }

    @Override
    public void createRoom(long userId, String token, String roomName, int roomType, String access) {
        // Overload without a game; it sends gameId 0.
        createRoom(userId, token, roomName, roomType, access, 0);
    }

    /** The same, with the party game picked on the prepare screen (0: none). */
    public void createRoom(long userId, String token, String roomName, int roomType, String access, int gameId) {
        Log.d(TAG, "xdf createRoom");

        Map map = CommonUtils.getBaseParams();
        map.put("roomName", roomName);
        // The access argument is sent under the key "avatar".
        map.put("avatar", access);
        // Numeric values are converted to strings before they go into the parameter map.
        map.put("type", String.valueOf(roomType));
        map.put("gameId", String.valueOf(gameId));

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_CREATE_ROOM), params, new TypedJsonResponseHandler(CreateRoomResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleCreateRoomResponse((CreateRoomResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf createRoom failed");
                // A transport failure of create-room is reported under request kind 8.
                for (ClientProxyListener listener : mProxyListeners) {
                    listener.onResponseError(8, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // Same three-way split as the other handlers, under kind 8; only a code of ERROR_OK
            // reaches onCreateRoomResponse.
            public void handleCreateRoomResponse(CreateRoomResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(8, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                        listener.onCreateRoomResponse(response);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(8, response.code, response.msg);
                    }
                }
            }
        });
    }

    @Override
    public void refreshToken(long userId, String token, String refreshToken) {
    }

    @Override
    public void registerProxyListener(ClientProxyListener listener) {
        // The contains check uses equals, so registering the same listener twice still gives one
        // notification per response.
        if (!mProxyListeners.contains(listener)) {
            mProxyListeners.add(listener);
        }
    }

    @Override
    public void removeProxyListener(ClientProxyListener listener) {
        // Removal also uses equals; removing a listener that was never registered changes nothing.
        mProxyListeners.remove(listener);
    }

    @Override
    public void createUser(long userId, String token) {

    }

    void editUser(long userId, String token, String id, String name, String desc) {

    }

    @Override
    public void requestRoomList(long userId, String token, String count, int offset, int state, Integer mode) {
        Log.d(TAG, "xdf requestRoomList");
        // Only the base parameters are posted; count, offset, state and mode are not added to the
        // request.
        HashMap map = CommonUtils.getBaseParams();

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_ROOM_LIST), params, new TypedJsonResponseHandler(RoomListResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleRoomListResponse((RoomListResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf requestRoomList failed");
                for (ClientProxyListener listener : mProxyListeners) {
                    // A transport failure of the room list is reported under request kind 9.
                    listener.onResponseError(9, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // Same split under kind 9; a successful list goes to onRoomListResponse.
            public void handleRoomListResponse(RoomListResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(9, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                        listener.onRoomListResponse(response);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(9, response.code, response.msg);
                    }
                }
            }
        });
    }

    @Override
    public void enterRoom(long userId, String token, String roomId) {
        Log.d(TAG, "xdf enterRoom");

        Map map = CommonUtils.getBaseParams();
        // The room id is the only field this request adds to the base parameters.
        map.put("roomId", roomId);

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_ENTER_ROOM), params, new TypedJsonResponseHandler(EnterRoomResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleEnterRoomResponse((EnterRoomResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf enterRoom failed");
                for (ClientProxyListener listener : mProxyListeners) {
                    // A transport failure of enter-room is reported under request kind 10.
                    listener.onResponseError(10, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // Same split under kind 10; a successful response goes to onEnterRoomResponse.
            public void handleEnterRoomResponse(EnterRoomResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(10, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                        listener.onEnterRoomResponse(response);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(10, response.code, response.msg);
                    }
                }
            }
        });
    }


    @Override
    public void requestAudienceList(long userId, String token, String roomId, String id, int count, int offset) {
        Log.d(TAG, "xdf requestAudienceList");

        Map map = CommonUtils.getBaseParams();
        // Only the room id is added to the request; the id, count and offset arguments are not
        // sent.
        map.put("roomId", roomId);

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_USER_LIST), params, new TypedJsonResponseHandler(AudienceListResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleAudienceListResponse((AudienceListResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf requestAudienceList failed");
                for (ClientProxyListener listener : mProxyListeners) {
                    // A transport failure of the audience list is reported under request kind 12.
                    listener.onResponseError(12, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // Same split under kind 12; a successful response goes to onAudienceListResponse.
            public void handleAudienceListResponse(AudienceListResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(12, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                        listener.onAudienceListResponse(response);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(12, response.code, response.msg);
                    }
                }
            }
        });
    }

    @Override
    public void requestSeatInteraction(String token, String roomId, final String seatUid, final int state, final int seatNo) {
        Log.d(TAG, "xdf requestSeatInteraction: " + state + ", user: " + seatUid + ", type: " + seatNo);

        Map map = CommonUtils.getBaseParams();
        map.put("roomId", roomId);
        map.put("seatUid", seatUid);
        // The value of state is sent under "no" and the value of seatNo under "type"; keep this
        // pairing if the parameters are reordered.
        map.put("no", String.valueOf(state));
        map.put("type", String.valueOf(seatNo));

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_SEAT_EVENT), params, new TypedJsonResponseHandler(BooleanResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleSeatInteractionResponse((BooleanResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf requestSeatInteraction failed");
                for (ClientProxyListener listener : mProxyListeners) {
                    // A transport failure of a seat interaction is reported under request kind 19.
                    listener.onResponseError(19, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // On success, listeners receive 1 and the caller's own seatUid, state and seatNo
            // rather than any data from the response body.
            public void handleSeatInteractionResponse(BooleanResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(19, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                        listener.onSeatInteractionResponse(1, seatUid, state, seatNo);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(19, response.code, response.msg);
                    }
                }
            }
        });
    }

    @Override
    public void modifySeatState(String token, String roomId, int state, int seatNo) {
        Log.d(TAG, "xdf modifySeatState: " + state + ", state: " + seatNo);

        Map map = CommonUtils.getBaseParams();
        map.put("roomId", roomId);
        // Here the value of state goes under "no" and the value of seatNo under "state", the
        // reverse of what the names suggest.
        map.put("no", String.valueOf(state));
        map.put("state", String.valueOf(seatNo));

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_MODIFY_SEAT_STATE), params, new TypedJsonResponseHandler(BooleanResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleModifySeatStateResponse((BooleanResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf requestAudienceList failed");
                for (ClientProxyListener listener : mProxyListeners) {
                    listener.onResponseError(17, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // Kind 17. A successful response is only logged, so listeners hear from this request
            // only when it fails.
            public void handleModifySeatStateResponse(BooleanResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(17, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(17, response.code, response.msg);
                    }
                }
            }
        });
    }

    @Override
    public void modifyUserState(String token, String roomId, String uid, int audio, int video, int chat) {
        Log.d(TAG, "xdf modifyUserState " + uid + ", audio " + audio + ", video " + video);

        Map map = CommonUtils.getBaseParams();
        map.put("roomId", roomId);
        // The target user goes under "modifyUid"; the audio, video and chat values are sent as
        // their integer strings.
        map.put("modifyUid", uid);
        map.put("enableAudio", String.valueOf(audio));
        map.put("enableVideo", String.valueOf(video));
        map.put("enableChat", String.valueOf(chat));

        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl(API_MODIFY_USER), params, new TypedJsonResponseHandler(ModifyUserStateResponse.class) {
            @Override
            public void onSuccess(Object response) {
                handleModifyUserStateResponse((ModifyUserStateResponse) response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf modifyUserState failed");
                for (ClientProxyListener listener : mProxyListeners) {
                    // The failure is reported under request kind 17, the same kind that
                    // modifySeatState uses, so listeners cannot tell the two apart by kind alone.
                    listener.onResponseError(17, ERROR_CONNECTION, throwable.getMessage());
                }
            }

            // Same split under kind 17; a successful response goes to onModifyUserStateResponse.
            public void handleModifyUserStateResponse(ModifyUserStateResponse response) {
                for (ClientProxyListener listener : mProxyListeners) {
                    if (response == null) {
                        listener.onResponseError(17, ERROR_NULL, MSG_NULL_RESPONSE);
                    }
                    else if (response.code == ERROR_OK) {
                        Log.d(TAG, "xdf response code " + response.code);
                        listener.onModifyUserStateResponse(response);
                    } else {
                        Log.d(TAG, "xdf response error " + response.code);
                        listener.onResponseError(17, response.code, response.msg);
                    }
                }
            }
        });
    }

    @Override
    public void sendGift(long userId, String token, String receiveId, int giftId, int count) {

    }

    @Override
    public void giftRank(long userId, String token) {

    }

    @Override
    public void requestSeatState(long userId, String token, String id) {

    }

    @Override
    public void requestGiftList(long userId) {

    }

    @Override
    public void requestMusicList(long userId) {

    }
}
