package com.ixlalix.operations.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            buffer.append(String.format("%02x", b & 0xff));
        }
        return buffer.toString();
    }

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

}
