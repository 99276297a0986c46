package tools;

/** Flags of the chat screens: whether the chat dialog shows and the peer's head-frame URL. */
public final class PathConfig {
    public static volatile boolean chatDialogShowing;
    public static volatile String headUrl = "";

    private PathConfig() {
    }
}
