package backend;

/**
 * The commands of one area of the app (see Commands).
 */
final class HomeCommands {
    private HomeCommands() {
    }

    static void register(BackendServer server) {
    }
}
