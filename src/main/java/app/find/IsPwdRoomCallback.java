/*
 * Handles the answer to the room password check for one room and its fragment. Result 1 with isPwd
 * 1 shows a PasswordDialog whose submit goes through PasswordSubmitListener to
 * joinRoomWithPassword; result 1 otherwise opens LiveRoomActivity as a non-owner; other results
 * and failures do nothing.
 */
package app.find;

import android.content.Intent;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.IsPwdRoomResponse;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.live.view.PasswordDialog;

import io.agora.vlive.protocol.model.model.RoomInfo;

class IsPwdRoomCallback extends TypedJsonResponseHandler<IsPwdRoomResponse>{
    /**
     * Package-visible so PasswordSubmitListener can reach the fragment and room.
     */
    final FindChildFragment fragment;
    final RoomInfo room;
    IsPwdRoomCallback(FindChildFragment fragment, Class<IsPwdRoomResponse> clz, RoomInfo room) {
        super(clz);
        this.fragment = fragment;
        this.room = room;
    }
    @Override
    public void onSuccess(IsPwdRoomResponse t) {
        int result = t.getResult();
        if (result == 1) {
            boolean needPassword = false;
            // Missing data counts as a room without a password.
            if (t.getData() != null && t.getData().isPwd() == 1) {
                needPassword = true;
            }
            if (needPassword) {
                PasswordDialog passwordDialog = new PasswordDialog(fragment.getActivity());
                passwordDialog.setHintText(fragment.getString(R.string.room_password));
                passwordDialog.show();
                // The listener is attached after show, and passes this callback so its room can be
                // used on submit.
                passwordDialog.setOnPasswordSubmitListener(new PasswordSubmitListener(this, passwordDialog));
            } else {
                Intent intent = new Intent(fragment.getActivity(), LiveRoomActivity.class);
                intent.putExtra("is-room-owner", false); // I am not the owner.
                intent.putExtra("room-name", room.roomName);
                intent.putExtra("room-id", room.roomId);
                intent.putExtra("room-type", room.type);
                fragment.startActivity(intent);
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
    }

}
