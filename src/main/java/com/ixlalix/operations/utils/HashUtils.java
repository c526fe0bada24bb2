/*
 * Produces hex-encoded hashes: plain SHA-256 digests, and salted PBKDF2 password hashes stored as
 * "salt:hash". passwordMatches checks a password against either stored form.
 */
package com.ixlalix.operations.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class HashUtils {

    private static final int PASSWORD_HASH_ITERATIONS = 100000;

    /**
     * Writes two lowercase hex digits per byte. Masking with 0xff makes a negative byte print as,
     * for example, "ff" instead of a sign-extended value.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            buffer.append(String.format("%02x", b & 0xff));
        }
        return buffer.toString();
    }

    /**
     * Any failure, including a missing algorithm, returns null instead of throwing.
     */
    public static String sha256Hex(String cleartext) {
        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            digest.reset();
            return toHex(digest.digest(cleartext.getBytes()));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Salted PBKDF2 hash of a password, stored as "salt:hash". PBKDF2WithHmacSHA1 is the variant
     * that every supported API level has.
     */
    public static String passwordHash(String cleartext) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return passwordHash(cleartext, toHex(salt));
    }

    /**
     * The bytes of the salt's hex text, not the raw salt bytes, feed PBKDF2, so passwordMatches
     * can derive the hash again from the stored prefix. A 16-byte salt gives 32 hex characters and
     * the 256-bit key gives 64, so the result has 97 characters. Any failure returns null.
     */
    private static String passwordHash(String cleartext, String salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(cleartext.toCharArray(), salt.getBytes(), PASSWORD_HASH_ITERATIONS, 256);
            return salt + ":" + toHex(factory.generateSecret(spec).getEncoded());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Whether the password gives the stored hash. A stored hash without salt is a sha256Hex one.
     */
    public static boolean passwordMatches(String storedHash, String cleartext) {
        // Hex text never contains a colon, so a colon marks the salted form. The text before it is
        // passed back as the salt.
        int separator = storedHash.indexOf(':');
        if (separator < 0)
            return storedHash.equals(sha256Hex(cleartext));
        return storedHash.equals(passwordHash(cleartext, storedHash.substring(0, separator)));
    }

}
