/*
 * Handles the server's answer on whether a tapped party room needs a password. A result of 1 with
 * a password flag of 1 opens a password dialog, and submitting it goes through PwdInputCallback to
 * the fragment's checkPassword. A result of 1 without that flag enters the room at once. Any other
 * result does nothing, and a network failure shows a toast.
 */
package com.lanlarex.qy.live.fragment;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.IsPwdRoomResponse;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.live.view.PasswordDialog;

import io.agora.vlive.protocol.model.model.RoomInfo;

class PwdRoomCallback extends TypedJsonResponseHandler<IsPwdRoomResponse> {
    final RoomListFragment fragment;
    final RoomInfo roomInfo;

    PwdRoomCallback(RoomListFragment fragment, Class cls, RoomInfo roomInfo) {
        super(cls);
        this.fragment = fragment;
        this.roomInfo = roomInfo;
    }

    @Override
    public void onSuccess(IsPwdRoomResponse isPwdRoomResponse) {
        if (isPwdRoomResponse.getResult() == 1){
            // A missing data object counts as no password, so the room is entered directly.
            if (isPwdRoomResponse.getData() != null && isPwdRoomResponse.getData().isPwd() == 1){
                PasswordDialog dialog = new PasswordDialog(fragment.getActivity());
                dialog.setTitle(fragment.getString(R.string.room_password));
                dialog.show();

                dialog.setOnPasswordSubmitListener(
                        new PwdInputCallback(this, dialog)
                );

            }else {
                fragment.enterLiveRoom(roomInfo);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        CommonUtils.showToast(R.string.fail_to_net);
    }
};
