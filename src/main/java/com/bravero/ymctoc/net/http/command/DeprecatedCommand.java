package com.bravero.ymctoc.net.http.command;

/**
 * Commands of older versions of the server, kept for the screens that still send them.
 */
public interface DeprecatedCommand {
}
