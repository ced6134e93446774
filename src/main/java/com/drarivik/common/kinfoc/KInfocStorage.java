/*
 * Reads small files in full, and writes byte arrays into a subdirectory of the app's internal
 * files directory. Each write happens while an exclusive lock on the target file is held.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class KInfocStorage {
    private Context context = null;

    public KInfocStorage(Context context) {
        this.context = context;
    }

    /**
     * Reads to end of file in chunks of at most 1024 bytes, sized from available(). For example, a
     * 300-byte file uses a 300-byte buffer and a 5000-byte file uses 1024-byte chunks. Returns
     * null when available() reports 0, which includes an empty file.
     */
    public static byte[] readFileBytes(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            int user_size = in.available();
            if (user_size > 1024)
                user_size = 1024;
            if (user_size > 0) {
                byte[] read_buf = new byte[user_size];
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                int n;
                while (true) {
                    n = in.read(read_buf);
                    if (n == -1)
                        break;
                    stream.write(read_buf, 0, n);
                }
                byte[] result = stream.toByteArray();
                stream.close();
                return result;
            } else {
                return null;
            }
        } finally {
            // Closes the file on every path, a read error included.
            in.close();
        }
    }

    /**
     * Writes to files/subDir/fileName, replacing earlier content because the stream opens without
     * append; opening already truncates the file before the lock is tried. The subdirectory must
     * exist, or the FileOutputStream constructor throws FileNotFoundException.
     */
    public boolean writeFile(String subDir, String fileName, byte[] data)
            throws IOException {
        boolean result = false;
        String filePath = context.getFilesDir().getAbsolutePath();
        filePath = filePath + File.separatorChar + subDir;

        File file = new File(filePath, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            FileChannel channel = out.getChannel();
            FileLock lock = channel.tryLock();

            // tryLock returns null when another process holds a lock, and then false is returned
            // with nothing written. If this JVM already holds an overlapping lock, it throws
            // OverlappingFileLockException instead.
            if (lock != null) {
                out.write(data);
                lock.release();
                result = true;
            }
        } finally {
            // Closing the stream also releases the lock when the write fails.
            out.close();
        }
        return result;
    }

}
