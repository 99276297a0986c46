/*
 * A bottom action sheet for editing a room's name, its notice title and content, and the notice
 * on/off switch. One inflated layout holds three panels: the default summary and two edit forms.
 * showMode switches between them and also decides which of the back, save and close buttons can be
 * seen. Every change is written straight into the shared RoomInfo object and then reported through
 * the listener's onUpdate. The listener is optional until setActionSheetListener is called, and
 * each callback checks it for null.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.qy.vicq.R;

import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

public class EditRoomDialog extends AbstractActionSheet {

    public interface EditRoomDialogDialogListener extends AbsActionSheetListener {
        void onUpdate(EnterRoomResponse.RoomInfo room);
        void onClose();
    }

    /**
     * The three panels; mMode records which one is open so the save button knows what to commit.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_NAME = 1;
    private static final int MODE_NOTICE = 2;

    private EditRoomDialogDialogListener mListener = null;
    private EnterRoomResponse.RoomInfo mRoom;
    private InputMethodManager mInputMethodManager = null;

    private TextView titleView;
    private View editNameLayout;
    private EditText editNameField;
    private View backBtn;
    private View rootLayout;
    private TextView nameTextView;
    private TextView noticeTextView;
    private Switch statusField;
    private int mMode = MODE_DEFAULT;
    private View editNoticeLayout;
    private EditText editNoticeTitleField;
    private EditText editNoticeContentField;
    private View closeBtn;
    private View saveBtn;

    public EditRoomDialog(Context context, EnterRoomResponse.RoomInfo room) {
        super(context);
        mRoom = room;

        // Runs after mRoom is assigned, because init reads the room to fill the name, the notice
        // and the switch.
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.dialog_edit_room, this, true);

        titleView = findViewById(R.id.title);
        titleView.setText(R.string.party_edit_room_title);

        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClose();
            }
        });

        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(view -> {
            // The save button is visible only in the two edit modes, so the else branch is the
            // notice form.
            if (mMode == MODE_NAME) {
                String name = editNameField.getText().toString();
                // The caller's RoomInfo is changed in place; the summary text is updated here as
                // well, because it is not rebound later.
                mRoom.roomName = name;
                nameTextView.setText(name);
            } else {
                String title = editNoticeTitleField.getText().toString();
                String content= editNoticeContentField.getText().toString();

                // The summary row shows only the notice title; the content is kept on the room
                // object but is not shown.
                noticeTextView.setText(title);
                mRoom.noticTitle = title;
                mRoom.notic = content;
            }
            if (mListener != null) {
                mListener.onUpdate(mRoom);
            }
            // After saving, the sheet returns to the summary panel, which hides the save and back
            // buttons again.
            showMode(MODE_DEFAULT);
        });

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        backBtn = findViewById(R.id.back_btn);
        backBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(view -> {
            // All three fields are hidden from the keyboard, because the back button serves both
            // edit forms.
            mInputMethodManager.hideSoftInputFromWindow(editNameField.getWindowToken(), 0);
            mInputMethodManager.hideSoftInputFromWindow(editNoticeTitleField.getWindowToken(), 0);
            mInputMethodManager.hideSoftInputFromWindow(editNoticeContentField.getWindowToken(), 0);

            showMode(MODE_DEFAULT);
        });

        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setVisibility(View.VISIBLE);
        nameTextView = findViewById(R.id.name_text);
        noticeTextView = findViewById(R.id.notice_text);
        statusField = findViewById(R.id.notice_status);

        nameTextView.setText(mRoom.roomName);
        noticeTextView.setText(mRoom.noticTitle);
        // The switch is set before its listener is attached, so this first state does not trigger
        // an onUpdate.
        statusField.setChecked(mRoom.noticStatus == 1);

        // Unlike the text edits, a toggle is committed and reported at once, with no save step;
        // checked maps to 1 and unchecked to 0.
        statusField.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mRoom.noticStatus = isChecked ? 1 : 0;
            if (mListener != null) {
                mListener.onUpdate(mRoom);
            }
        });

        editNameLayout = findViewById(R.id.edit_name_layout);
        editNameLayout.setVisibility(View.GONE);
        editNameField = findViewById(R.id.name_edit);

        editNoticeLayout = findViewById(R.id.edit_notice_layout);
        editNoticeLayout.setVisibility(View.GONE);

        editNoticeTitleField = findViewById(R.id.notice_title_edit);
        editNoticeContentField = findViewById(R.id.notice_content_edit);

        // Tapping the name fills the field from the room, opens the name form, and then focuses
        // the field and raises the keyboard in that order.
        findViewById(R.id.name_text).setOnClickListener(view -> {
            editNameField.setText(mRoom.roomName);
            showMode(MODE_NAME);
            editNameField.requestFocus();
            mInputMethodManager.showSoftInput(editNameField, 0);
        });

        // Same flow for the notice: the title and content are loaded from the room, and the title
        // field gets the focus.
        findViewById(R.id.notice_text).setOnClickListener(view -> {
            editNoticeTitleField.setText(mRoom.noticTitle);
            editNoticeContentField.setText(mRoom.notic);
            showMode(MODE_NOTICE);
            editNoticeTitleField.requestFocus();
            mInputMethodManager.showSoftInput(editNoticeTitleField, 0);
        });
    }

    /**
     * Each view's visibility depends only on the mode passed in. Example: MODE_NAME shows the name
     * form, back and save, and hides the summary, the notice form and close.
     */
    private void showMode(int mode) {
        mMode = mode;
        rootLayout.setVisibility(mode == MODE_DEFAULT ? View.VISIBLE : View.GONE);
        editNameLayout.setVisibility(mode == MODE_NAME ? View.VISIBLE : View.GONE);
        editNoticeLayout.setVisibility(mode == MODE_NOTICE ? View.VISIBLE : View.GONE);

        backBtn.setVisibility(mode == MODE_DEFAULT ? View.GONE : View.VISIBLE);
        saveBtn.setVisibility(mode == MODE_DEFAULT ? View.GONE : View.VISIBLE);
        closeBtn.setVisibility(mode == MODE_DEFAULT ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the listener that receives the close and update events of this dialog.
     *
     * @param listener
     *            The listener, expected to be an {@link EditRoomDialogDialogListener}.
     */
    @Override
    public void setActionSheetListener(AbsActionSheetListener listener) {
        // The cast throws ClassCastException unless the listener implements
        // EditRoomDialogDialogListener.
        mListener = (EditRoomDialogDialogListener) listener;
    }

    /**
     * Only swaps the object that later edits and toggles write into; the texts and switch set up
     * in init keep their values.
     */
    public void setRoom(EnterRoomResponse.RoomInfo room) {
        mRoom = room;
    }
}
