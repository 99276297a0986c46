package com.lanlarex.qy.msg.session.extension;

/** A gentle tip shown in the chat (a warning without a link). */
public class IMTipsWarnAttachment extends IMWarnAttachment {
    public IMTipsWarnAttachment() {
        super(CustomAttachmentType.TIPS_WARN);
    }
}
