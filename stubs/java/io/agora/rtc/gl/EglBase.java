// Stand-in for the Agora RTC SDK (io.agora.rtc, native media engine, not on the JVM): an in-process
// engine without media. Joining or leaving a channel reaches the event handlers on the main
// thread; local and remote views are plain Android views.
package io.agora.rtc.gl;

/** GL context holder; on the JVM no EGL exists, so a context is only an identity. */
public abstract class EglBase {
    public interface Context {
    }
}
