package io.agora.vlive.ui.components;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.qy.vicq.R;

/**
 * Seat menu of a room host. The owner (role 1) can close an open seat, open a closed one and
 * remove the user of a taken seat; a guest on a seat (role 2) can only leave it. The chosen new
 * seat state goes to the listener with the seat position.
 */
public class SeatItemDialog {
    /** Seat states, as /live/party/modify_seat_state takes them. */
    public static final int STATE_OPEN = 0;
    public static final int STATE_TAKEN = 1;
    public static final int STATE_CLOSED = 2;
    /** Asks to take the user off the seat. */
    public static final int STATE_LEAVE = 3;

    public interface OnSeatOperationListener {
        void onSeatOperation(int position, int status);
    }

    private final PopupMenu popup;

    public SeatItemDialog(Context context, int seatId, int availableStatus, int role, View anchor,
                          int position, OnSeatOperationListener listener) {
        popup = new PopupMenu(context, anchor);
        if (role == 1) {
            if (availableStatus == STATE_OPEN) {
                popup.getMenu().add(0, STATE_CLOSED, 0, R.string.live_seat_close);
            } else if (availableStatus == STATE_CLOSED) {
                popup.getMenu().add(0, STATE_OPEN, 0, R.string.live_seat_open);
            } else {
                popup.getMenu().add(0, STATE_LEAVE, 0, R.string.live_seat_remove);
            }
        } else if (availableStatus == STATE_TAKEN) {
            popup.getMenu().add(0, STATE_LEAVE, 0, R.string.live_seat_leave);
        }
        popup.setOnMenuItemClickListener(item -> {
            listener.onSeatOperation(position, item.getItemId());
            return true;
        });
    }

    public void show() {
        popup.show();
    }
}
