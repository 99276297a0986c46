package com.lanlarex.qy.msg.session.extension;

/** The "type" codes of the custom attachments carried in IM messages. */
public interface CustomAttachmentType {
    int GIFT = 1;
    int TRUTH = 4;
    int TRUTH_QUESTION = 5;
    int BQMM = 6;
    int SYSTEM_TIPS = 7;
    int WARN = 8;
    int WARN_PAY = 9;
    int WARN_WORDS = 10;
    int TIPS_WARN = 11;
    int AVCHAT = 12;
    int DYNAMIC_GIFT = 13;
    int DYNAMIC_COMMENT = 14;
}
