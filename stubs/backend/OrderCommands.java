package backend;

/**
 * The commands of one area of the app (see Commands).
 */
final class OrderCommands {
    private OrderCommands() {
    }

    static void register(BackendServer server) {
    }
}
