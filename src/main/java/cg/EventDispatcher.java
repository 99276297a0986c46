package cg;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus (greenrobot EventBus's default bus). */
public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
