package com.lanlarex.qy.msg.session.extension;

/** A warning about paying outside the app. */
public class IMWarnPayAttachment extends IMWarnAttachment {
    public IMWarnPayAttachment() {
        super(CustomAttachmentType.WARN_PAY);
    }
}
