/*
 * Wraps Gzip so callers get null instead of an IOException; null also comes back when Gzip rejects
 * the range. Other exceptions still propagate.
 */
package com.veltevia.toptenz.util.gzip;

import java.io.IOException;

public class SafeGzip {

    public static byte[] compress(byte[] arr, int offset, int length) {
        byte[] data = null;

        try {
            data = Gzip.compress(arr, offset, length);
        } catch (IOException e) {
        }

        return data;
    }

    public static byte[] decompress(byte[] arr, int offset, int length) {
        byte[] data = null;

        try {
            data = Gzip.decompress(arr, offset, length);
        } catch (IOException e) {
        }

        return data;
    }
}
