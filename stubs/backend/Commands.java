package backend;

/**
 * Registers the commands of every area with the server.
 */
final class Commands {
    static void registerAll(BackendServer server) {
        Reference.register(server);
        AccountCommands.register(server);
        HomeCommands.register(server);
        ProductCommands.register(server);
        OrderCommands.register(server);
        MessageCommands.register(server);
        MyCommands.register(server);
        NearbyCommands.register(server);
    }
}
