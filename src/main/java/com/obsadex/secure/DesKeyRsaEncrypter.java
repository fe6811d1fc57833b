/*
 * Parses the RSA key and the IV once, in the constructor. Each encrypt call then stands alone and
 * draws its own random key text, so calls share only these final fields and the SecureRandom.
 */
package com.obsadex.secure;

import android.util.Base64;

import com.obsadex.utils.Utils;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * "DESKEYRSA" mode: each call makes a fresh key text (the hex MD5 of random bytes, cut to
 * md5KeepByte characters), encrypts the data with DES/CBC/PKCS5Padding under that key (its first
 * 8 bytes) and the configured IV, and encrypts the key text with the RSA public key. The result
 * is the text "Base64(RSA(key)):Base64(DES(data))" in UTF-8.
 */
public class DesKeyRsaEncrypter extends Encrypter {

    private final PublicKey publicKey;
    /**
     * The same IV bytes are reused for every message; DES/CBC takes an 8-byte IV, which is why the
     * constructor asks for 8 characters.
     */
    private final byte[] desIv;
    private final int md5KeepByte;
    /**
     * One generator serves all calls; its 16 random bytes per call only seed the MD5 that becomes
     * the key text.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * @param rsaPublicKey X.509 (DER) encoded RSA public key
     * @param desIv        8-character DES IV
     * @param md5KeepByte  length of the key text kept from the 32 hex digits, at least 8
     * @throws IOException when the key or the IV can't be used
     */
    public DesKeyRsaEncrypter(byte[] rsaPublicKey, String desIv, int md5KeepByte) throws IOException {
        // md5KeepByte below 8 is refused because DESKeySpec reads the first 8 bytes of the key
        // text and throws on fewer.
        if (rsaPublicKey == null || desIv == null || desIv.length() != 8 || md5KeepByte < 8) {
            throw new IOException("bad encrypter parameters");
        }
        try {
            // A key that is not X.509-encoded RSA fails here and is rethrown below as an
            // IOException carrying only the message.
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(rsaPublicKey));
            this.desIv = desIv.getBytes("utf-8");
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        this.md5KeepByte = md5KeepByte;
    }

    @Override
    public byte[] encrypt(byte[] data) throws IOException {
        try {
            byte[] seed = new byte[16];
            random.nextBytes(seed);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(seed);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                // Two lowercase hex digits per digest byte, so the 16-byte MD5 gives 32 ASCII
                // characters, one UTF-8 byte each.
                hex.append(String.format("%02x", b & 0xFF));
            }
            // Example: md5KeepByte 16 keeps 16 hex characters, which is 16 bytes. DES keys on the
            // first 8, while RSA below encrypts all 16, so the receiver gets the whole text back
            // to rebuild the key.
            byte[] keyText = Utils.cutString(hex.toString(), md5KeepByte).getBytes("utf-8");

            Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
            des.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyText)),
                    new IvParameterSpec(desIv));
            // PKCS5 pads to the 8-byte block: 20 data bytes give 24, and 16 also give 24 because a
            // whole padding block is added.
            byte[] body = des.doFinal(data);

            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] key = rsa.doFinal(keyText);

            // NO_WRAP keeps each part on one line, and ':' is not a Base64 character, so the first
            // colon splits the two parts.
            String text = Base64.encodeToString(key, Base64.NO_WRAP) + ":" + Base64.encodeToString(body, Base64.NO_WRAP);
            return text.getBytes("utf-8");
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
