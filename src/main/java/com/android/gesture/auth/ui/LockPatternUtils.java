package com.android.gesture.auth.ui;

import java.security.MessageDigest;
import java.util.List;

/**
 * Text forms of a drawn pattern.
 */
public final class LockPatternUtils {

    /**
     * One digit per cell, row * 3 + column, in drawing order: the top row left to right is "012".
     */
    public static String cellsToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" if MD5 is unavailable.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
