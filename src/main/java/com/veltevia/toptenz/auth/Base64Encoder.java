/*
 * Encodes bytes as standard Base64. A static initialiser builds a 64-character alphabet (A–Z, a–z,
 * 0–9, '+', '/') and a 128-entry reverse table. encode turns each group of three input bytes into
 * four characters and pads the last group with '='.
 */
package com.veltevia.toptenz.auth;

public class Base64Encoder {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final char[] ALPHABET;
    private static final byte[] DECODE_TABLE = new byte[128];

    // Static initialiser for alphabet & reverse alphabet lookup table
    static {
        int nextIndex = 0;
        ALPHABET = new char[64];
        for (char charA = 'A'; charA <= 'Z'; charA++)
            ALPHABET[nextIndex++] = charA;
        for (char ch_a = 'a'; ch_a <= 'z'; ch_a++)
            ALPHABET[nextIndex++] = ch_a;
        for (char char0 = '0'; char0 <= '9'; char0++)
            ALPHABET[nextIndex++] = char0;
        ALPHABET[nextIndex++] = '+';
        ALPHABET[nextIndex++] = '/';
        // Characters outside the alphabet map to -1. Each alphabet character then maps to its
        // 6-bit index, so 'A' gives 0 and '/' gives 63.
        for (int i = 0; i < DECODE_TABLE.length; i++)
            DECODE_TABLE[i] = -1;
        for (int i = 0; i < ALPHABET.length; i++)
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
    }

    public static char[] encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    public static char[] encode(byte[] data, int offset, int len) {
        // Number of output characters that are not '=' padding
        int outputSize = (len * 4 + 2) / 3;
        // The output is rounded up to whole 4-character groups. For example, a length of 4 gives
        // (6/3)*4 = 8 characters.
        char[] out = new char[((len + 2) / 3) * 4];
        int i = offset;
        int end = offset + len;
        int op = 0;
        while (i < end) {
            int i0 = data[i++] & 0xff;
            // Bytes past the end count as zero, so o1 to o3 can still be computed for a short
            // final group. The '=' check below then replaces the characters that come from missing
            // input.
            int i1 = i < end ? data[i++] & 0xff : 0;
            int i2 = i < end ? data[i++] & 0xff : 0;

            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;

            out[op++] = ALPHABET[o0];
            out[op++] = ALPHABET[o1];
            // outputSize counts the characters that carry real bits. For len 1 it is (4+2)/3 = 2,
            // giving "XX=="; for len 2 it is 3, giving "XXX=".
            out[op] = op < outputSize ? ALPHABET[o2] : '=';
            op++;
            out[op] = op < outputSize ? ALPHABET[o3] : '=';
            op++;
        }
        return out;
    }
}
