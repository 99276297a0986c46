package backend;

/** The endpoints of one area of the app (filled as its jobs get their tests). */
final class Im {
    private Im() {
    }

    static void register(final BackendServer s) {
    }
}
