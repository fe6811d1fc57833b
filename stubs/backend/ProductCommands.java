package backend;

/**
 * The commands of one area of the app (see Commands).
 */
final class ProductCommands {
    private ProductCommands() {
    }

    static void register(BackendServer server) {
    }
}
