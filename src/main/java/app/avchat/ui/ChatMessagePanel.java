/*
 * Drives the in-call text chat overlay: a message list, an input box with a send button, a
 * translation toggle and a membership tip. Typed text and status updates both go through
 * sendMessage, which builds a peer-to-peer text message with a remote extension, sends it through
 * the IM message service and adds it to the list once the send succeeds. Messages from the peer
 * arrive through postMessage. The adapter's auto-translate flag is shared state: the setting
 * loaded from the server at start and the toggle button both write it. Tapping the send area opens
 * the input panel, and tapping the panel background closes it.
 */
package app.avchat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.adapter.AgoraVideoChatAdapter;
import com.lanlarex.qy.base.view.recyclerview.MaxHeightRecyclerView;
import com.lanlarex.qy.bean.http.ImSettingsResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.msg.constant.ClubMsgSubTypeEnum;
import com.lanlarex.qy.vip.VipActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMessagePanel {
    private final static String TAG = "l";

    private Context context;
    private View rootView;
    private String targetUid;
    private ConstraintLayout inputLayout;
    private EditText messageEdit;
    private TextView sendButton;
    private ImageView translationButton;
    private ViewGroup chattingLayout;
    private AgoraVideoChatAdapter messageAdapter;
    private MaxHeightRecyclerView messageList;
    private TextView vipTip;
    /**
     * Backing list the adapter is built over; addMessage reads its size to pick the scroll target.
     */
    private List messages;
    /**
     * Maps the "id" extension value to the last message shown for it. Only messages whose "type"
     * extension is 1 go in here, and addMessage uses the map to find and remove the earlier copy.
     */
    private Map pendingMessages = new HashMap<>();

    /**
     * The root must contain every view looked up in initViews. Building the panel also starts the
     * settings request for uid.
     */
    public ChatMessagePanel(String uid, Context context, View root) {
        targetUid = uid;
        this.context = context;
        this.rootView = root;
        messages = new ArrayList();
        initViews();
        initEmpty();
    }

    /**
     * Only messages with "type" 1 take part in replacement. If two arrive with "id" 5000, the
     * first is added and stored under 5000. The second removes the first from the adapter, takes
     * its place in the map and is appended at the end. Messages without a "type" key, or with
     * another value, are simply appended. The extension values are cast to int and Long, so a
     * sender must put those types.
     */
    private void addMessage(IMMessage msg) {
        Map ext = msg.getRemoteExtension();
        if (ext != null && ext.containsKey("type")) {
            int type = (int) ext.get("type");
            if (type == 1) {
                // A newer version of the same message replaces the one shown before
                Long id = (Long)ext.get("id");
                IMMessage oldMsg = (IMMessage) pendingMessages.get(id);
                if (oldMsg != null) {
                    int pos = messageAdapter.getData().indexOf(oldMsg);
                    if (pos >= 0) {
                        messageAdapter.remove(pos);
                    }
                }

                pendingMessages.put(id, msg);
            }
        }

        messageAdapter.addData(msg);
        // Scrolls to the last index of the backing list, or to 0 when the list is empty.
        messageList.scrollToPosition(messages.size() > 0 ? messages.size() -1 : 0);
    }

    private void initEmpty() {

    }

    /**
     * Runs once from the constructor. It looks up every child view, wires the listeners and starts
     * loading the translation setting.
     */
    private void initViews() {
        vipTip = (TextView)rootView.findViewById(R.id.vip_msg);
        vipTip.setOnClickListener(v -> {
            Intent intent = new Intent(context, VipActivity.class);
            intent.putExtra("position", 1);
            context.startActivity(intent);
        });


        messageList = (MaxHeightRecyclerView) rootView.findViewById(R.id.msg_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Stacking from the end makes the list fill up from the bottom, next to the input.
        manager.setStackFromEnd(true);
        messageList.setLayoutManager(manager);
        messageAdapter = new AgoraVideoChatAdapter(0, messages);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        translationButton = (ImageView) rootView.findViewById(R.id.bt_translation);
        messageEdit = (EditText) rootView.findViewById(R.id.editTextMessage);
        sendButton = (TextView) rootView.findViewById(R.id.buttonSendMessage);

        chattingLayout = (ViewGroup) rootView.findViewById(R.id.agora_avchat_video_chatting);
        inputLayout = (ConstraintLayout) rootView.findViewById(R.id.inputLayout);

        View sendLayout = rootView.findViewById(R.id.agora_chat_video_send_layout);
        sendLayout.setClickable(true);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPanel();
            }
        });

        translationButton.setClickable(true);
        translationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateTranslationIcon flips the adapter flag first, so the second
                // getAutoTranslate call already returns the new value, and that value is sent to
                // the server.
                updateTranslationIcon(!messageAdapter.getAutoTranslate());
                setVideoTranslate(messageAdapter.getAutoTranslate());
            }
        });

        // The request is asynchronous. If its response comes after a tap on the toggle, it
        // overwrites that choice.
        loadImSettings();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed text uses timestamp 0, final flag true and type 0, so it never takes part
                // in replacement in addMessage.
                sendMessage(messageEdit.getText().toString(), 0, true, 0);
            }
        });

        messageEdit.setClickable(false);
        messageEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit so the button state follows the text.
                updateSendButton();
            }
        });

        rootView.setClickable(true);
        // A tap on the panel background closes the keyboard and the input panel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputPanel();
            }
        });
    }

    /**
     * Posts the peer uid with the common base params. Only a result code of 1 with data present
     * changes anything: isVideoTranslate 1 turns translation on, and any other value turns it off.
     * A response with another result code leaves the icon as it is.
     */
    private void loadImSettings() {
        HashMap<String, String> rp = CommonUtils.getBaseParams();
        rp.put("tuid", targetUid);

        HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/setting"), new RequestParams(rp), new FlexibleJsonResponseHandler(ImSettingsResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse result) {
                if (result.getResult() == 1) {
                    ImSettingsResponse info = (ImSettingsResponse) result;
                    if (info.getData() != null) {
                        if (info.getData().getIsVideoTranslate() == 1) {
                            updateTranslationIcon(true);
                        } else {
                            updateTranslationIcon(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the choice on the server for the peer, as type "1" or "0". The reply is not checked,
     * so the local icon stays flipped whatever the server answers.
     */
    private void setVideoTranslate(boolean enabled) {
        HashMap<String, String> rp = CommonUtils.getBaseParams();
        rp.put("tuid", targetUid);
        if (enabled) {
            rp.put("type", "1");
        } else {
            rp.put("type", "0");
        }

        HttpRestClient.postDefault(ApiUrls.getUrl("/social/friend/videoTranslate"), new RequestParams(rp), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse result) {
            }
        });
    }

    /**
     * Keeps the button image and the adapter's auto-translate flag in step; every translation
     * change in this class goes through here.
     */
    private void updateTranslationIcon(boolean enabled) {
        translationButton.setBackgroundResource(enabled ? R.drawable.icon_translate_on : R.drawable.icon_translate_off);
        messageAdapter.setAutoTranslate(enabled);
    }

    /**
     * The visibility check makes repeated calls do nothing. Chat controls and input are swapped so
     * only one of them shows at a time.
     */
    private void showInputPanel() {
        if (inputLayout.getVisibility() == View.GONE) {
            chattingLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            CommonUtils.showSoftInput(true, context, messageEdit);
        }
    }

    /**
     * Mirror of showInputPanel; it only acts while the input is visible.
     */
    private void hideInputPanel() {
        if (inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
            chattingLayout.setVisibility(View.VISIBLE);
            CommonUtils.showSoftInput(false, context, messageEdit);
        }
    }

    /**
     * The button is enabled only when the text holds something besides blanks and the box has
     * focus. For example, "   " leaves it greyed out and unclickable.
     */
    private void updateSendButton() {
        if (TextUtils.isEmpty(StringUtil.removeBlanks(messageEdit.getText().toString())) || !messageEdit.hasFocus()) {
            sendButton.setBackgroundResource(R.drawable.shape_agora_video_bottom_input);
            sendButton.setTextColor(context.getResources().getColor(R.color.white_alpha_30));
            sendButton.setClickable(false);
        } else {
            sendButton.setBackgroundResource(R.drawable.shape_agora_video_send_msg_bg);
            sendButton.setTextColor(context.getResources().getColor(R.color.white));
            sendButton.setClickable(true);
        }
    }

    /**
     * Posts to the main looper so that addMessage touches the adapter and views on the UI thread,
     * whichever thread delivers the message.
     */
    public void postMessage(IMMessage msg) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addMessage(msg);
            }
        });
    }

    /**
     * timestamp becomes the "id" extension; enabled picks the subtype and also becomes "isFinal";
     * duration becomes "type". A status sent with duration 1 and the same timestamp as an earlier
     * one therefore replaces that one in the list. Blank content is dropped before anything is
     * built.
     */
    public void sendMessage(String content, long timestamp, boolean enabled, int duration) {
        if (TextUtils.isEmpty(StringUtil.removeBlanks(content))) {
            Log.d(TAG, "message is empty");
            return;
        }

        IMMessage message = MessageBuilder.createTextMessage(
                targetUid, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                SessionTypeEnum.P2P, // 聊天类型，单聊或群聊
                content // 消息内容
        );
        // Final messages get the chat subtype, and all others get the update subtype.
        if (enabled) {
            message.setSubtype(ClubMsgSubTypeEnum.video_im_chat.getValue());
        } else {
            message.setSubtype(ClubMsgSubTypeEnum.video_im_update.getValue());
        }

        // With every flag off, the message is not kept in history or roaming, not synced to the
        // sender's other devices, not stored, not counted as unread, not pushed and not routed.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableHistory = false;
        config.enableRoaming = false;
        config.enableSelfSync = false;
        config.enablePersist = false;
        config.enableUnreadCount = false;
        config.enablePush = false;
        config.enableRoute = false;
        message.setConfig(config);

        Map ext = new HashMap();
        ext.put("id", timestamp);
        ext.put("isFinal", enabled);
        ext.put("type", duration);
        Log.d(TAG,"xdf send message " + message.getSubtype() + " ext " + ext);
        message.setRemoteExtension(ext);

        // The false argument marks this as a first send rather than a resend.
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The message is added to the list only after the server accepts it. On failure
                // the typed text is kept, so it can be sent again. Only a typed message (sent with
                // timestamp 0) clears the box; speech status updates, final or not, leave it.
                addMessage(message);
                if (timestamp == 0) {
                    messageEdit.setText("");
                }
                updateSendButton();
            }

            @Override
            public void onFailed(int code) {
                // Both failure paths only log and show a network toast; nothing is added to the
                // list.
                Log.w(TAG,"xdf message send failed: " + code);
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();

                Log.e(TAG,"xdf message send exception: " + exception.getMessage());
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    /**
     * val is parsed as HTML, so tags in it are rendered in the tip.
     */
    public void setVipTip(String val) {
        vipTip.setText(Html.fromHtml(val));
    }

    public void setVipTipVisible(boolean enabled) {
        vipTip.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public static class ExtraData {
        public String url;
        public boolean enabled;
        public long timestamp;
    }
}
