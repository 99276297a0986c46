/*
 * A vertical chat list for a live room that shows chat, gift, join/leave and HTML notification
 * rows. init must run before addMessage or setNarrow, because it creates the inflater, adapter and
 * layout manager that they use without a null check. Each add builds a Message2, stores it in
 * MessageAdapter, redraws the whole list and scrolls to the last row. MessageViewHolder.bind turns
 * a Message2 into spans: a bold colored name that reports its user id to UserClickListener, and,
 * for normal chat, a translate icon. Tapping that icon posts the text for translation and redraws
 * the list when the reply arrives.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import ui.DisplayUtils;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.GiftModel;
import com.lanlarex.qy.bean.http.TranslateResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import session.UserSession;

import java.util.ArrayList;
import java.util.Map;

public class LiveMessageList extends RecyclerView{
    private static final String TAG = LiveMessageList.class.getSimpleName();

    /**
     * Message types double as RecyclerView view types. TYPE_GIFT picks the gift layout, and every
     * other value uses the standard row layout.
     */
    public static final int TYPE_NORMAL = 1;

    public static final int TYPE_ACTION_NOTIFICATION = 0;
    public static final int TYPE_GIFT = 2;
    /**
     * Rows of this type show their text parsed as HTML, with no name, spans or translation.
     */
    public static final int TYPE_NOTIFICATION = 3;

    private static final int LIGHT_GRAY_COLOR = Color.rgb(196, 196, 196);
    private static final int TRANSLUCENT_DARK_COLOR = Color.argb(101, 35, 35, 35);

    /**
     * Set once in init. bind reads it to choose the row background, the name color and the text
     * color.
     */
    private boolean darkMode;
    private LayoutInflater inflater;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Loaded from resources in init. addMessage uses them as the content of join and leave
     * notifications.
     */
    private String joinedText;
    private String leftText;

    /**
     * When true, bind shows only the "name: " part of each row and drops the message text.
     * setNarrow redraws every row.
     */
    private boolean narrow = false;

    private UserClickListener userClickListener = null;

    public LiveMessageList(Context context) {
        super(context);
    }

    public LiveMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMessageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * For TYPE_GIFT, ids[0] is the gift id and ids[1] is the count, and the content is rebuilt
     * from a template where {0} is the text and {1} is the count. For example, text "Rose" with
     * ids {7, 3} gives giftId 7 and count 3, and the template gets "Rose" and "3". For
     * TYPE_ACTION_NOTIFICATION, ids[0] of 1 or 0 replaces the content with the joined or left
     * text. Any other value keeps the text.
     */
    public void addMessage(int type, String fromUserId, String userName, String text, String levelText, String levelIconUrl,
                           View.OnClickListener listener, int... ids) {
        Message2 message = new Message2(type, fromUserId, userName, text, levelText, levelIconUrl);
        message.onClickListener = listener;
        if (type == TYPE_GIFT && ids != null) {
            message.giftId = ids[0];
            message.giftCount = ids[1];

            message.content = getResources().getString(R.string.party_send_gift).replace("{0}", text)
                    .replace("{1}", String.valueOf(ids[1]));
        } else if(type == TYPE_ACTION_NOTIFICATION && ids != null && ids.length > 0){
            int bJoin = ids[0];
            if(bJoin == 1)
                message.content = joinedText;
            else if(bJoin == 0)
                message.content = leftText;
        }
        adapter.addMessage(message);
        // The full refresh also covers the case where MessageAdapter.addMessage dropped the oldest
        // row to stay within its cap.
        adapter.notifyDataSetChanged();

        // Keeps the newest row in view after each add.
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        Log.d(TAG, "xdf itemCount " + adapter.getItemCount());
    }


    /**
     * Same as addMessage with no row tap listener. Any ids are passed through unchanged.
     */
    public void addMessageWithoutListener(int type, String fromUserId, String userName, String text, String levelText, String levelIconUrl, int... ids) {
        addMessage(type, fromUserId, userName, text, levelText, levelIconUrl, null, ids);
    }

    /** A user joined (state 1) or left (state 0) the room. */
    public void addNoticeMessage(int type, String fromUserId, String userName, String text, String levelText,
                                 String levelIconUrl, int state) {
        // state reaches addMessage as ids[0]. It only picks the joined or left text when type is
        // TYPE_ACTION_NOTIFICATION.
        addMessage(type, fromUserId, userName, text, levelText, levelIconUrl, null, state);
    }

    /** A message whose row runs listener when tapped. */
    public void addClickableMessage(int type, String fromUserId, String userName, String text, String levelText,
                                    String levelIconUrl, View.OnClickListener listener) {
        addMessage(type, fromUserId, userName, text, levelText, levelIconUrl, listener);
    }

    /** A chat line of a room member. */
    public void addChatMessage(int type, String fromUserId, String userName, String text, String levelText,
                               String levelIconUrl) {
        // Passes no listener, so tapping the row only logs.
        addMessage(type, fromUserId, userName, text, levelText, levelIconUrl, null);
    }

    /**
     * Only the sign of touchY matters. A positive value, such as 12, asks whether there are
     * earlier rows above to scroll back to. Zero or a negative value asks whether there are rows
     * further down.
     */
    public boolean canScroll(float touchY) {
        if(touchY > 0) {
            return canScrollVertically(-1); // scroll up
        } else {
            return canScrollVertically(1); // scroll down
        }
    }

    public void clearMessages() {
        // Null check lets this run safely before init has created the adapter.
        if (adapter != null) {
            adapter.clearMessages();
        }
    }

    public void initialize() {
        init(false);
    }

    /**
     * Creates the adapter and layout manager and loads the join and leave texts. It is not
     * guarded, so a second call replaces the adapter and adds another spacing decoration.
     */
    public void init(boolean darkMode) {
        this.darkMode = darkMode;
        inflater = LayoutInflater.from(getContext());
        adapter = new MessageAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Stacking from the end pins a short list to the bottom of the view, next to the newest
        // message.
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        addItemDecoration(new SpacingItemDecoration());
        joinedText = getResources().getString(R.string.live_system_notification_member_joined);
        leftText = getResources().getString(R.string.live_system_notification_member_left);
    }

    /**
     * Expects raw screen coordinates, because the bounds come from getLocationOnScreen. All edges
     * are inclusive. For example, a 300x200 view at screen (100, 400) accepts x from 100 to 400
     * and y from 400 to 600.
     */
    public boolean isPointInside(float x, float y) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int beginX = location[0];
        int beginY = location[1];
        int endX = beginX + getWidth();
        int endY = beginY + getHeight();
        return x >= beginX && x <= endX && y >= beginY && y <= endY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //Scroll to bottom of list once view size changed
        if (layoutManager != null && adapter != null) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void setNarrow(boolean narrow) {
        this.narrow = narrow;
        adapter.notifyDataSetChanged();
    }

    /**
     * Data for one row plus its translation progress. translationState is 0 before any request, 1
     * while a request is pending, and 2 after a reply or a failure. translateCallback is set by
     * MessageAdapter.bindMessage so that state changes redraw the list.
     */
    private static class Message2 {
        int type;
        String userId;
        int giftId;
        int giftCount;
        int translationState = 0;
        String nickname;
        String content;
        String translation;
        OnClickListener onClickListener;
        Runnable translateCallback;
        public String levelText;
        public String levelIconUrl;

        Message2(int type, String userId, String nickname, String content, String levelText, String levelIconUrl) {
            this.type = type;
            this.userId = userId;
            this.nickname = nickname;
            this.content = content;
            this.levelText = levelText;
            this.levelIconUrl = levelIconUrl;
        }

        public void translate() {
            // Translation runs at most once per message and only for type 1 (TYPE_NORMAL). Once
            // the state leaves 0, later taps only log a warning.
            if(translationState != 0 || type != 1) {
                Log.w(TAG, "translated " + translationState + " or invalid type " + type);
                return;
            }
            // Moving to state 1 and running the callback before the request lets bind show " ..."
            // in the translation line while the request is pending.
            translationState = 1;
            if(translateCallback != null) {
                translateCallback.run();
            }


            Map attrs = CommonUtils.createParams();
            attrs.put("input", content);
            // The request carries the original content and the current session user's id as the
            // target.
            attrs.put("target_uid", "" + UserSession.get().getUid());

            HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/im/msg_trans"), new RequestParams(attrs), new FlexibleJsonResponseHandler(TranslateResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    // Reaches state 2 even when the result or output is missing. In that case
                    // translation stays null and bind shows an empty translation line.
                    translationState = 2;
                    TranslateResponse tResponse = (TranslateResponse)response;
                    if(tResponse.getResult() == 1 &&
                        tResponse.getData() != null &&
                        tResponse.getData().getOutput() != null) {
                            translation = tResponse.getData().getOutput();
                        Log.d(TAG, "xdf translated " + translation);
                    }

                    if(translateCallback != null) {
                        translateCallback.run();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failure also ends in state 2, so the translate icon does not come back and
                    // this message cannot request a translation again.
                    translationState = 2;
                    if(translateCallback != null) {
                        translateCallback.run();
                    }
                }
            });
        }
    }

    /**
     * messageType is fixed from the view type when the holder is created. Because holders are
     * reused, bind resets every view it may have changed earlier. divider and translationView are
     * checked for null before use.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private AppCompatTextView contentView;
        private AppCompatTextView translationView;
        private SimpleDraweeView giftIcon;
        private View divider;

        private TextView levelText;
        private AppCompatImageView levelIcon;

        private int messageType;

        MessageViewHolder(View view, int type) {
            super(view);
            container = view.findViewById(R.id.live_message_item_layout);
            contentView = view.findViewById(R.id.live_message_item_text);
            giftIcon = view.findViewById(R.id.live_message_gift_icon);
            divider = view.findViewById(R.id.divider);
            translationView = view.findViewById(R.id.live_message_translation);
           levelText = view.findViewById(R.id.tv_lev);
            levelIcon = view.findViewById(R.id.iv_lve);

            messageType = type;
        }

        void bind(Message2 message) {
            String username = message.nickname == null ? "" : message.nickname;
            String text = message.content == null ? "" : message.content;

            // Dark mode uses the transparent gray background, black names and translucent dark
            // text. Otherwise it uses the solid gray background, a cyan-tinted name and light gray
            // text.
            int background = darkMode? R.drawable.round_scalable_gray_transparent_bg : R.drawable.round_scalable_gray_bg;
            int usernameColor = darkMode? Color.BLACK : Color.argb(204, 161, 255, 250);
            int textColor = darkMode? TRANSLUCENT_DARK_COLOR : LIGHT_GRAY_COLOR;

            if(divider != null && translationView != null) {
                // Both views start hidden on every bind. Only a normal message whose translation
                // has started shows them again.
                divider.setVisibility(View.GONE);
                translationView.setVisibility(View.GONE);
            }

            container.setBackgroundResource(background);
            if (messageType == LiveMessageList.TYPE_NOTIFICATION) {
                contentView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                return;
            }

            // ": " is added only when both the name and the text are non-empty. For example, "Ann"
            // and "hi" give "Ann: hi". An empty name gives just "hi", and the name spans then
            // cover zero characters.
            String fullUserName = username + (StringUtil.isEmpty(username) || StringUtil.isEmpty(text) ? "" : ": ");
            String fullMessage = narrow ? fullUserName : fullUserName + text;

            { // translation
                Log.d(TAG, "xdf hide divider translation type " + messageType +
                        " state " + message.translationState +
                        " divider " + divider + " view " + translationView);
            }
            ImageSpan iconSpan = null;

            if(messageType == TYPE_NORMAL) {
                // translation
                if(message.translationState == 0) {
                    iconSpan = new ImageSpan(getContext(), R.drawable.icon_translate);
                    fullMessage += "  ";
                }
                else if(divider != null && translationView != null) {
                    Log.d(TAG, "xdf state " + message.translationState);
                    divider.setVisibility(View.VISIBLE);
                    translationView.setVisibility(View.VISIBLE);
                    // The leading space is the character the translate icon replaces. While the
                    // request is pending (state 1), the text becomes " ..." instead of the
                    // translation.
                    String tText = " " + (message.translation == null ? "" : message.translation);
                    if(message.translationState == 1) tText = " ...";
                    SpannableString spannableString = new SpannableString(tText);
                    spannableString.setSpan(new ImageSpan(getContext(), R.drawable.icon_translate),
                            0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                    translationView.setText(spannableString);
                }
            }

            SpannableString spannableString = new SpannableString(fullMessage);
            StyleSpan usernameBoldSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(usernameBoldSpan, 0, fullUserName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ForegroundColorSpan usernameColorSpan = new ForegroundColorSpan(usernameColor);
            spannableString.setSpan(usernameColorSpan, 0, fullUserName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // The message color is left off only for gift rows in narrow mode. Every other row
            // colors everything after the name.
            if(! narrow || messageType != TYPE_GIFT) {
                ForegroundColorSpan messageColorSpan = new ForegroundColorSpan(textColor);
                spannableString.setSpan(messageColorSpan, fullUserName.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            boolean movable = false;

            // translate clickable
            if(iconSpan != null) {
                // Covers the last character. For example, "Ann: hi  " has 9 characters, so the
                // icon and the click span both cover index 8 to 9.
                spannableString.setSpan(iconSpan, fullMessage.length() - 1, fullMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Log.d(TAG, "xdf translate clicked");
                        message.translate();
                    }
                }, fullMessage.length() - 1, fullMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                movable = true;
            }

            // user clickable
            if(! StringUtil.isEmpty(message.userId)) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Log.d(TAG, "xdf user clicked");
                        if(userClickListener != null) {
                            userClickListener.onUserClick(message.userId);
                        }
                    }
                }, 0, fullUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                movable = true;
            }

            // LinkMovementMethod is what delivers taps to the ClickableSpans. It is set only when
            // at least one such span exists.
            contentView.setMovementMethod(movable ? LinkMovementMethod.getInstance() : null);
            contentView.setText(spannableString);

            // The level badge appears only when an icon URL is present. In that case Glide loads
            // the icon and the level text is shown next to it.
            if (!TextUtils.isEmpty(message.levelIconUrl)) {
                levelIcon.setVisibility(View.VISIBLE);
                levelText.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(message.levelIconUrl).into(levelIcon);
                levelText.setText(message.levelText);
            } else {
                if (levelIcon != null) {
                    levelIcon.setVisibility(View.GONE);
                    levelText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the messages in arrival order. Each message's type is also its view type.
     */
    private class MessageAdapter extends RecyclerView.Adapter {
        private ArrayList messages;

        MessageAdapter() {
            messages = new ArrayList();
        }

        private GiftModel getGiftModel (int giftId) {
            return GiftCache.getInstance().getGift(giftId);
        }

        void addMessage(Message2 message2) {
            // Drops the oldest message before adding a new one once the list reaches 500, so the
            // list never grows past 500 items.
            if (messages.size() == 500) {
                messages.remove(0);
            }
            messages.add(message2);
        }

        void clearMessages() {
            messages.clear();
            notifyDataSetChanged();
        }

        /**
         * Besides binding the text, this sets a tap listener on the text that forwards to the
         * message's own listener. It also points translateCallback at a full list refresh, so
         * whichever holder currently shows the message is redrawn.
         */
        public void bindMessage(MessageViewHolder holder, int position) {
            Message2 message = (Message2) messages.get(position);
            holder.bind(message);
            holder.contentView.setClickable(true);
            holder.contentView.setOnClickListener((v) -> {
                Log.d(TAG, "xdf item click: " + message.onClickListener);
                if(message.onClickListener != null) message.onClickListener.onClick(v);
            });

            message.translateCallback = () -> {
                getOuter().adapter.notifyDataSetChanged();
            };

            // The gift icon comes from GiftCache by gift id. An unknown id leaves a transparent
            // image and skips loading.
            if (message.type == TYPE_GIFT && holder.giftIcon != null) {
                GiftModel model = getGiftModel(message.giftId);
                if (model == null) {
                    Log.w(TAG, "Gift not found");
                    holder.giftIcon.setImageResource(android.R.color.transparent);
                    return;
                }
                CommonUtils.loadImage(holder.giftIcon, model.getGiftUrl());
            }
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            Log.d(TAG, "xdf view type " + i);
            // TYPE_GIFT rows inflate the gift layout, and every other type inflates the standard
            // message layout.
            return (i == TYPE_GIFT) ? new MessageViewHolder(inflater.inflate(R.layout.item_live_message_gift, viewGroup, false), i)
                    : new MessageViewHolder(inflater.inflate(R.layout.message_item_layout, viewGroup, false), i);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ((Message2) messages.get(position)).type;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            bindMessage((MessageViewHolder) holder, i);
        }

        private LiveMessageList getOuter() {
            return LiveMessageList.this;
        }
    }

    /**
     * Adds 2dp above and below each row, so adjacent rows sit 4dp apart.
     */
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = DisplayUtils.dpToPx(2);
            outRect.bottom = outRect.top;
        }
    }

    public interface UserClickListener {
        public void onUserClick(String userId);
    }

    /**
     * Replaces any earlier listener. Passing null turns off the user-tap callback.
     */
    public void setOnUserClickListener(UserClickListener listener) {
        userClickListener = listener;
    }
}
