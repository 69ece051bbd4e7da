/*
 * Hex-encodes the MD5 digest of a string for request signing.
 */
package com.welvaren.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具
 */
public final class SignUtil {
    /**
     * UTF-8字节的MD5，十六进制大写
     */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // With %02X a negative byte is printed as its unsigned value, so 0xFF gives "FF".
                // Every byte becomes two uppercase digits, giving 32 characters in total.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
