/*
 * Value holder for one gift banner. Every field except giftCount is fixed at construction. When
 * sameAs finds a message with the same gift and sender, addGiftCount folds its count into this
 * banner.
 */
package gift;

/** A gift sent during a call, as shown in a gift banner. */
public class GiftMessage {
    private final String giftId;
    private final String giftText;
    /**
     * Not final, because addGiftCount raises it as matching gifts are merged.
     */
    private int giftCount;
    private final int comboCount;
    private final String giftImage;
    private final String senderUid;
    private final String senderName;
    private final String senderAvatar;
    private final long time;

    public GiftMessage(String giftId, String giftText, int giftCount, int comboCount, String giftImage,
                       String senderUid, String senderName, String senderAvatar, long time) {
        this.giftId = giftId;
        this.giftText = giftText;
        this.giftCount = giftCount;
        this.comboCount = comboCount;
        this.giftImage = giftImage;
        this.senderUid = senderUid;
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.time = time;
    }

    public String getGiftId() { return giftId; }

    public String getGiftText() { return giftText; }

    public int getGiftCount() { return giftCount; }

    /**
     * Adds without any bound check, so a negative count lowers the total.
     */
    public void addGiftCount(int count) { giftCount += count; }

    public int getComboCount() { return comboCount; }

    public String getGiftImage() { return giftImage; }

    public String getSenderUid() { return senderUid; }

    public String getSenderName() { return senderName; }

    public String getSenderAvatar() { return senderAvatar; }

    public long getTime() { return time; }

    /** Same sender and same gift: such messages add up in one banner. */
    public boolean sameAs(GiftMessage other) {
        // String.valueOf turns a null id into "null", and "null".equals(null) is false. So two
        // messages whose giftId or senderUid is null never match and are never merged.
        return other != null && String.valueOf(giftId).equals(other.giftId) && String.valueOf(senderUid).equals(other.senderUid);
    }
}
