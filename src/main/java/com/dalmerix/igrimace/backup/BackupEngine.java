/*
 * Turns bytes into lowercase hex, two digits per byte, high nibble first.
 */
package com.dalmerix.igrimace.backup;

public final class BackupEngine {
    private BackupEngine() {
    }

    public static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte item : bytes) {
            // The 0xf masks drop sign extension: byte -1 gives (-1 >> 4) & 0xf = 15 and -1 & 0xf =
            // 15, so "ff".
            out.append(Character.forDigit((item >> 4) & 0xf, 16)).append(Character.forDigit(item & 0xf, 16));
        }
        return out.toString();
    }
}
