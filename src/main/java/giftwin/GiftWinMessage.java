/*
 * Immutable record of one lucky-gift win for the banner. Every field is set once in the
 * constructor and read through getters.
 */
package giftwin;

import com.lanlarex.qy.utils.room.bean.RichMessage;

import java.util.List;

/** A lucky-gift win shown in the win banner: who won, with which gift, as rich text runs. */
public class GiftWinMessage {
    private final int type;
    private final String giftId;
    private final String title;
    private final String giftIcon;
    private final String senderAvatar;
    private final long time;
    private final String fromAccount;
    /**
     * Holds the list passed to the constructor without copying it, so later changes by the caller
     * show through getMessages.
     */
    private final List<RichMessage> messages;

    public GiftWinMessage(int type, String giftId, String title, String giftIcon, String senderAvatar, long time,
                          String fromAccount, List<RichMessage> messages) {
        this.type = type;
        this.giftId = giftId;
        this.title = title;
        this.giftIcon = giftIcon;
        this.senderAvatar = senderAvatar;
        this.time = time;
        this.fromAccount = fromAccount;
        this.messages = messages;
    }

    public int getType() { return type; }

    public String getGiftId() { return giftId; }

    public String getTitle() { return title; }

    public String getGiftIcon() { return giftIcon; }

    public String getSenderAvatar() { return senderAvatar; }

    public long getTime() { return time; }

    public String getFromAccount() { return fromAccount; }

    public List<RichMessage> getMessages() { return messages; }
}
