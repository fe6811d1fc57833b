package backend;

/**
 * The commands of one area of the app (see Commands).
 */
final class MyCommands {
    private MyCommands() {
    }

    static void register(BackendServer server) {
    }
}
