/*
 * Compresses and decompresses byte ranges in gzip format entirely in memory with java.util.zip.
 * Both methods return null when the range arguments fail their checks and pass any IOException to
 * the caller.
 */
package com.veltevia.toptenz.util.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class Gzip {

    public static byte[] compress(byte[] arr, int offset, int length)
            throws IOException {
        byte[] data = null;
        // Offset must be non-negative and offset plus length must fit in arr; for example, a
        // 10-byte array with offset 4 accepts lengths up to 6.
        if (arr != null && offset >= 0 && arr.length >= offset + length) {
            ByteArrayOutputStream byteArrayOs = new ByteArrayOutputStream();
            // The default deflater buffer size is used, so an empty input compresses too.
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
                    byteArrayOs);
            gzipOutputStream.write(arr, offset, length);
            // finish and close write the gzip trailer before the buffer is read, so the returned
            // bytes form a complete stream.
            gzipOutputStream.finish();
            gzipOutputStream.close();
            data = byteArrayOs.toByteArray();
            byteArrayOs.close();
        }

        return data;
    }

    public static byte[] decompress(byte[] arr, int offset, int length)
            throws IOException {
        byte[] data = null;
        // Offset must lie strictly inside arr, so an empty array, or an offset equal to its
        // length, returns null; a 10-byte array allows offsets up to 9.
        if (arr != null && arr.length > offset && arr.length >= offset + length) {
            ByteArrayInputStream byteArrayIs = new ByteArrayInputStream(arr,
                    offset, length);
            // The constructor reads the gzip header at once, so input that is not gzip throws
            // IOException here.
            GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayIs);
            DataInputStream dataStream = new DataInputStream(gzipInputStream);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int size = 1024;
            byte[] tmpArr = new byte[size];
            try {
                while (true) {
                    // Reads in 1024-byte chunks until end of stream and copies exactly the count
                    // read each time.
                    int result = dataStream.read(tmpArr, 0, size);
                    if (result == -1) {
                        break;
                    } else {
                        outputStream.write(tmpArr, 0, result);
                    }
                }
            } finally {
                // A corrupt body throws from read; the inflater is released either way.
                gzipInputStream.close();
            }

            outputStream.flush();
            data = outputStream.toByteArray();

            outputStream.close();
            dataStream.close();
            byteArrayIs.close();

            System.gc();
        }

        return data;
    }
}
