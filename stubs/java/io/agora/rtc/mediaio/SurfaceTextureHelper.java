// Stand-in for the Agora RTC SDK (io.agora.rtc, native media engine, not on the JVM): an in-process
// engine without media. Joining or leaving a channel reaches the event handlers on the main
// thread; local and remote views are plain Android views.
package io.agora.rtc.mediaio;

import android.os.Handler;
import android.os.HandlerThread;

import io.agora.rtc.gl.EglBase;

/** Owns the render thread of a texture renderer and the GL context it shares. */
public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;
    private final EglBase.Context eglContext;

    private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
        eglContext = sharedContext != null ? sharedContext : new EglBase.Context() {
        };
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName, sharedContext);
    }

    public EglBase.Context getEglContext() {
        return eglContext;
    }

    public Handler getHandler() {
        return handler;
    }

    public void dispose() {
        thread.quitSafely();
    }
}
