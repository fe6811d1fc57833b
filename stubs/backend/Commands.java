package backend;

/**
 * Registers the commands of every area with the server.
 */
final class Commands {
    static void registerAll(BackendServer server) {
        AccountCommands.register(server);
    }
}
