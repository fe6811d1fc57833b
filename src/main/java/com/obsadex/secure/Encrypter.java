/*
 * Base type, so the uploader can switch encryption modes behind one call.
 */
package com.obsadex.secure;

import java.io.IOException;

/**
 * Turns plain bytes into the text bytes sent to the tracking server.
 */
public abstract class Encrypter {

    public abstract byte[] encrypt(byte[] data) throws IOException;
}
