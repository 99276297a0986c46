// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib.sdk.NIMClient): entry point handing out the services of the
// in-process IM service (com.netease.nimlib.session.InProcessIM).
package com.netease.nimlib.sdk;

import com.netease.nimlib.session.InProcessIM;

public final class NIMClient {
    private static NimStrings strings = new NimStrings();

    private NIMClient() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        InProcessIM im = InProcessIM.get();
        if (clazz.isInstance(im)) {
            return (T) im;
        }
        throw new IllegalArgumentException("No IM service " + clazz.getName());
    }

    public static StatusCode getStatus() {
        return InProcessIM.get().getStatus();
    }

    public static void updateStrings(NimStrings newStrings) {
        if (newStrings != null) {
            strings = newStrings;
        }
    }

    public static NimStrings getStrings() {
        return strings;
    }
}
