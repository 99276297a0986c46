/*
 * Shows a custom message as a plain text bubble. The text is always the tips content for code 0,
 * whatever the message holds.
 */
package com.lanlarex.qy.msg.session.viewholder;

import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderDefCustom extends MsgViewHolderText {

    @Override
    protected String getDisplayText(IMMessage message) {
        return MessageContentHelper.getTipsContent(0);
    }
}
