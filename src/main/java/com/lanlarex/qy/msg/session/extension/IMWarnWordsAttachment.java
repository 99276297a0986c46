package com.lanlarex.qy.msg.session.extension;

/** A warning about forbidden words in a sent message. */
public class IMWarnWordsAttachment extends IMWarnAttachment {
    public IMWarnWordsAttachment() {
        super(CustomAttachmentType.WARN_WORDS);
    }
}
