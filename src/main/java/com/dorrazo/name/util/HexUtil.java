package com.dorrazo.name.util;

public class HexUtil {
    /**
     * Bytes as upper-case hex, two digits each: {0x0A, (byte) 0xB1} gives "0AB1".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            // & 0xFF keeps a negative byte to two digits: (byte) 0xB1 gives B1, not a
            // sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Reverses the byte order of a hex string: "0AB1C2D3" gives "D3C2B10A".
     */
    public static String hex16SwapHL(String hex) {
        if (hex == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Steps back two digits at a time; an odd length drops the first digit, "ABC" giving "BC";
        // "" gives "".
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
