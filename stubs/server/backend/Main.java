package backend;

/** The endpoints of main screen, discover, match, H5, popups. */
final class Main {
    private Main() {
    }

    static void register(final BackendServer s) {
    }
}
