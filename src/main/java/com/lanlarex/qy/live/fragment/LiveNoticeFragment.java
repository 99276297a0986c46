/*
 * Creates a notice dialog that reuses MessageTipDialog and carries only the message, stored in the
 * fragment arguments under the key "msg". The Companion instance just forwards to the static
 * newInstance, so both call styles build the same fragment.
 */
package com.lanlarex.qy.live.fragment;

import android.os.Bundle;

import com.lanlarex.qy.find.view.MessageTipDialog;

/** A live-room notice (system tip 503): the message with an OK button. */
public class LiveNoticeFragment extends MessageTipDialog {
    public static final Companion Companion = new Companion();

    public static LiveNoticeFragment newInstance(String msg) {
        LiveNoticeFragment fragment = new LiveNoticeFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    public static final class Companion {
        private Companion() {
        }

        public LiveNoticeFragment newInstance(String msg) {
            return LiveNoticeFragment.newInstance(msg);
        }
    }
}
