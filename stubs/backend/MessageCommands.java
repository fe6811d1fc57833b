package backend;

/**
 * The commands of one area of the app (see Commands).
 */
final class MessageCommands {
    private MessageCommands() {
    }

    static void register(BackendServer server) {
    }
}
