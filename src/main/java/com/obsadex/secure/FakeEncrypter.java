/*
 * Identity encrypter: the same array comes back, not a copy.
 */
package com.obsadex.secure;

/**
 * For the "no encryption" mode: returns the data as it is.
 */
public class FakeEncrypter extends Encrypter {

    @Override
    public byte[] encrypt(byte[] data) {
        return data;
    }
}
