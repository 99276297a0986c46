// Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, native library and
// a cloud service, not reachable here): the recognizer reads the pushed PCM stream and splits it
// into utterances by loudness; with no recognition service each utterance ends as NoMatch with
// empty text and raises no text event, so callers see no text.
package com.microsoft.cognitiveservices.speech.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandlerImpl<T> {
    private final CopyOnWriteArrayList<EventHandler<T>> listeners = new CopyOnWriteArrayList<>();

    public void addEventListener(EventHandler<T> listener) { listeners.add(listener); }

    public void removeEventListener(EventHandler<T> listener) { listeners.remove(listener); }

    public boolean isUpdateNotificationOnConnectedFired() { return !listeners.isEmpty(); }

    public void fireEvent(Object sender, T event) {
        for (EventHandler<T> l : listeners) l.onEvent(sender, event);
    }
}
